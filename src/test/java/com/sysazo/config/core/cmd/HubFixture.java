package com.sysazo.config.core.cmd;

import com.sysazo.config.api.EngineFolders;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sysazo.config.stubs.hub.ReleaseHubServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

/**
 * A release hub replacement on a free port of 127.0.0.1 over a folder made here: the hub folders
 * "snapshots" (id 1) and "releases" (id 2) and the releases written by addRelease.
 */
final class HubFixture {

    /**
     * The same credentials go to the hub server in start and to the tools through hubOptions.
     */
    static final String USER = "admin";
    static final String PASSWORD = "secret";

    final File hubRoot;
    /**
     * One RELEASE line per added release, prefixed with "<!--folderId-->". start sorts these lines
     * into the folders, so releases added after start are not served.
     */
    final StringBuilder model = new StringBuilder();
    ReleaseHubServer server;
    int port;

    HubFixture(File dir) {
        this.hubRoot = new File(dir, "hub");
    }

    String url() {
        return "http://127.0.0.1:" + port;
    }

    /** Hub connection options of ConfigCoreCommandLineProvider, with root folder root. */
    String[] hubOptions(File root) {
        return new String[] {"-H", url(), "-U", USER, "-P", PASSWORD, "-R", root.getAbsolutePath()};
    }

    /**
     * Writes a release into the hub folder: jars engine.jar and lib.jar, a model with the folder
     * Configurations holding the scenario Smoke and a deployment, and one module per id in modules.
     */
    void addRelease(String folderId, String id, String name, String date, String... modules) throws Exception {
        // Content always lives under hub/releases/<id>, whatever folderId is.
        File dir = new File(new File(hubRoot, "releases"), id);
        writeReleaseContent(dir, modules);
        // The marker must open the line, because start matches it with startsWith.
        model.append("<!--").append(folderId).append("--><RELEASE name=\"").append(name).append("\" id=\"").append(id)
                .append("\" type=\"develop\" user=\"admin\" date=\"").append(date).append("\"/>\n");
    }

    static void writeReleaseContent(File dir, String... modules) throws Exception {
        new File(dir, "jars").mkdirs();
        // The jar content names the modules, so releases with different module lists also have
        // different engine.jar files.
        jar(new File(dir, "jars/engine.jar"), "engine.txt", "engine " + String.join(",", modules));
        jar(new File(dir, "jars/lib.jar"), "lib.txt", "lib");
        write(new File(dir, "new_model.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<model>\n"
                + "  <CONFIGURATOR_FOLDER name=\"Configurations\" id=\"Configurations\">\n"
                + "    <CONFIGURATOR_FOLDER name=\"Scenarios\" id=\"f1\"><SCENARIO name=\"Smoke\" id=\"sc1\" type=\"scenarios\"/></CONFIGURATOR_FOLDER>\n"
                + "    <DEPLOYMENT name=\"Dev\" id=\"dep1\"><PROPERTY name=\"db.url\" value=\"jdbc:test\"/></DEPLOYMENT>\n"
                + "  </CONFIGURATOR_FOLDER>\n</model>\n");
        // The folder sc1 matches the SCENARIO id sc1 in the model.
        write(new File(dir, "dirs/scenarios/sc1/scenario.xml"), "<scenario/>\n");
        for (String m : modules)
            write(new File(dir, "configs/" + m + ".xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<config>\n"
                    + "  <moduleInfo type=\"singleton\"><shortDescription>Module " + m + "</shortDescription><description/></moduleInfo>\n</config>\n");
    }

    /**
     * Writes a release that runs on the engine stand-in: jars/engine-standin.jar (see EngineFolders.writeStandInJar) named in release.xml, the module "core" (item
     * "Core" with configs/core.xml and settings/core.xml), and the model Configurations/deployments/Standard
     * and Configurations/scenarios holding one scenario per entry of scenarios (name to the children of
     * its steps element); the deployment and each scenario link core and set its property greeting.
     */
    void addEngineRelease(String folderId, String id, String name, String date, Map<String, String> scenarios) throws Exception {
        File dir = new File(new File(hubRoot, "releases"), id);
        write(new File(dir, "release.xml"), "<release id=\"" + id + "\" name=\"" + name + "\"><jar>engine-standin.jar</jar></release>\n");
        EngineFolders.writeStandInJar(new File(dir, "jars/engine-standin.jar"));
        write(new File(dir, "configs/core.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<config>\n"
                + "  <moduleInfo type=\"singleton\"><shortDescription>Core</shortDescription><description>Core module</description></moduleInfo>\n"
                + "  <box id=\"coreBox\" greeting=\"$$greeting$$\"/>\n</config>\n");
        write(new File(dir, "settings/core.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<settings>\n  <string id=\"greeting\" default=\"hi\"/>\n</settings>\n");
        // The same module link and property are used in the deployment and in every scenario.
        String uses = "<MODULE link=\"core\"/><PROPERTY name=\"greeting\" value=\"hello\"/>";
        StringBuilder m = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<model>\n"
                + "  <MODULE name=\"Core\" id=\"core\"/>\n"
                + "  <CONFIGURATOR_FOLDER name=\"Configurations\" id=\"Configurations\">\n"
                + "    <CONFIGURATOR_FOLDER name=\"deployments\" id=\"deployments\">\n"
                + "      <DEPLOYMENT name=\"Standard\" id=\"standard\">" + uses + "</DEPLOYMENT>\n"
                + "    </CONFIGURATOR_FOLDER>\n"
                + "    <CONFIGURATOR_FOLDER name=\"scenarios\" id=\"scenarios\">\n");
        int n = 0;
        for (Map.Entry<String, String> scenario : scenarios.entrySet()) {
            // Ids sc1, sc2, ... follow the map's iteration order. Each scenario folder
            // dirs/scenarios/scN matches its SCENARIO id.
            String local = "sc" + (++n);
            m.append("      <SCENARIO name=\"").append(scenario.getKey()).append("\" id=\"").append(local)
                    .append("\" type=\"scenarios\">").append(uses).append("</SCENARIO>\n");
            write(new File(dir, "dirs/scenarios/" + local + "/scenario.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<scenario>\n"
                    + "  <description>" + scenario.getKey() + "</description>\n  <steps>\n    " + scenario.getValue() + "\n  </steps>\n</scenario>\n");
        }
        m.append("    </CONFIGURATOR_FOLDER>\n  </CONFIGURATOR_FOLDER>\n</model>\n");
        write(new File(dir, "new_model.xml"), m.toString());
        model.append("<!--").append(folderId).append("--><RELEASE name=\"").append(name).append("\" id=\"").append(id)
                .append("\" type=\"develop\" user=\"admin\" date=\"").append(date).append("\"/>\n");
    }

    /** Writes hub_model.xml (folders snapshots and releases with the releases added) and starts the hub. */
    void start() throws Exception {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<model>\n");
        // Each entry is "id:name". A release whose folderId is neither 1 nor 2 appears in no
        // folder.
        for (String folder : new String[] {"1:snapshots", "2:releases"}) {
            String id = folder.split(":")[0];
            b.append("<RELEASEHUB_FOLDER name=\"").append(folder.split(":")[1]).append("\" id=\"").append(id).append("\">\n");
            // E.g. "<!--2--><RELEASE name=\"rel-1.0\" .../>" becomes "<RELEASE name=\"rel-1.0\"
            // .../>" inside the releases folder.
            for (String line : model.toString().split("\n"))
                if (line.startsWith("<!--" + id + "-->"))
                    b.append(line.substring(("<!--" + id + "-->").length())).append('\n');
            b.append("</RELEASEHUB_FOLDER>\n");
        }
        b.append("</model>\n");
        write(new File(hubRoot, "hub_model.xml"), b.toString());
        // Binding port 0 yields a free port. The socket is closed so the server can bind that port
        // itself.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        server = new ReleaseHubServer(hubRoot, USER, PASSWORD);
        server.start(port);
    }

    void stop() {
        if (server != null)
            server.stop();
    }

    /**
     * A git repository whose tags "v1" (module m1) and "v2" (modules m1, m2) hold release content,
     * and the hub build command "git-archive" that exports a tag of it.
     */
    void gitBuildCommand(File dir) throws Exception {
        File repo = new File(dir, "git");
        writeReleaseContent(repo, "m1");
        git(repo, "init", "-q");
        git(repo, "add", "-A");
        // The identity is passed per command, so committing needs no git user configured on the
        // machine.
        git(repo, "-c", "user.email=t@t", "-c", "user.name=t", "commit", "-qm", "v1");
        git(repo, "tag", "v1");
        writeReleaseContent(repo, "m1", "m2");
        git(repo, "add", "-A");
        git(repo, "-c", "user.email=t@t", "-c", "user.name=t", "commit", "-qm", "v2");
        git(repo, "tag", "v2");
        File cmd = new File(hubRoot, "build-commands/git-archive");
        // $1 is the tag to export and $2 the folder to unpack it into.
        write(cmd, "#!/bin/sh\nset -e\necho \"Exporting $1\"\ngit -C '" + repo.getAbsolutePath() + "' archive \"$1\" | tar -x -C \"$2\"\n");
        // The script is run as a file, so it needs the executable bit.
        cmd.setExecutable(true);
    }

    static void git(File dir, String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = "git";
        System.arraycopy(args, 0, cmd, 1, args.length);
        // stderr is merged into stdout and read to the end before waitFor, so a full pipe cannot
        // stall git.
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0)
            throw new Exception("git " + String.join(" ", args) + " failed: " + out);
    }

    static boolean gitAvailable() {
        try {
            // Any failure to start git, such as git missing from PATH, counts as not available.
            return new ProcessBuilder("git", "--version").start().waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }

    static void jar(File file, String entry, String content) throws Exception {
        file.getParentFile().mkdirs();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new JarEntry(entry));
            out.write(content.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
    }

    static void write(File file, String content) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The engine runners take the engine control port from the tool's fixed range 8311-8399: the first
     * port that no engine in the root folder uses. So that runs of these tests at the same moment (or
     * anything else on 8311) do not meet on one port, this picks at random a port P of the range that
     * is free together with P + 1 and writes, for each lower port of the range, a placeholder engine
     * folder (engine.xml only) into root; the runner's engines then get P, P + 1, ...
     */
    static int reserveEnginePorts(File root) throws Exception {
        java.util.Random random = new java.util.Random();
        for (int attempt = 0; attempt < 200; attempt++) {
            // nextInt(87) gives 8311 to 8397, so port + 1 is at most 8398 and stays in the range.
            int port = 8311 + random.nextInt(8398 - 8311);
            if (!bindable(port) || !bindable(port + 1))
                continue;
            // E.g. P = 8315 writes placeholders for 8311 to 8314, so the first unused port the
            // runner finds is P.
            for (int p = 8311; p < port; p++)
                write(new File(root, "placeholder_" + p + "/engine.xml"), "<engine port=\"" + p + "\" name=\"placeholder\" engineId=\"placeholder-" + p + "\"/>\n");
            return port;
        }
        // Reached only after 200 random picks found no free pair.
        throw new Exception("No free engine control port pair in 8311-8399");
    }

    private static boolean bindable(int port) {
        // Bound on loopback with a backlog of 1 and closed at once. Success only means the port
        // was free at that moment.
        try (ServerSocket s = new ServerSocket(port, 1, java.net.InetAddress.getLoopbackAddress())) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Exit code and output (stdout and stderr) of a main run in a child JVM. */
    record Run(int exitCode, String output) {
    }

    /**
     * Runs main in a child JVM on this JVM's class path, in workDir, and waits up to two minutes.
     * The output goes through a file, so engines the child starts cannot hold a pipe open.
     */
    static Run runMain(Class<?> main, File workDir, List<String> args) throws Exception {
        // The same java binary and class path, so the child sees the test classes and all
        // dependencies.
        List<String> cmd = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), main.getName()));
        cmd.addAll(args);
        workDir.mkdirs();
        File out = File.createTempFile("main-", ".out", workDir);
        Process p = new ProcessBuilder(cmd).directory(workDir).redirectErrorStream(true).redirectOutput(out).start();
        // On timeout the child is killed and awaited before the throw, so it does not outlive the
        // test.
        if (!p.waitFor(2, TimeUnit.MINUTES)) {
            p.destroyForcibly().waitFor();
            throw new Exception(main.getSimpleName() + " did not end within 2 minutes:\n" + Files.readString(out.toPath()));
        }
        String text = Files.readString(out.toPath(), StandardCharsets.UTF_8);
        // Echoes the child's output into the test log.
        System.out.println(text);
        return new Run(p.exitValue(), text);
    }

    /** GreenMail SMTP on a free port of 127.0.0.1, started. */
    static GreenMail startMail() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        GreenMail mail = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
        mail.start();
        return mail;
    }

    /** The -mail* options of MailerCommandLineProvider for an SMTP server on 127.0.0.1. */
    static List<String> mailOptions(int smtpPort) {
        return List.of("-mailSmtpHostname", "127.0.0.1", "-mailSmtpPort", String.valueOf(smtpPort),
                "-mailFrom", "runner@test.local", "-mailTo", "dev@test.local");
    }

    interface Body {
        void run() throws Exception;
    }

    /** Runs body and returns what it printed to System.out (still echoed). */
    static String captureOut(Body body) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Every byte goes both to buf and to the old stream, so output stays visible while it is
        // captured.
        PrintStream tee = new PrintStream(new java.io.OutputStream() {
            public void write(int b) {
                buf.write(b);
                old.write(b);
            }
        }, true, StandardCharsets.UTF_8);
        System.setOut(tee);
        try {
            body.run();
        } finally {
            System.out.flush();
            System.setOut(old);
        }
        // Decoded as UTF-8, the charset the tee was written with.
        return buf.toString(StandardCharsets.UTF_8);
    }
}
