/*
 * Runs a ReleaseNode in a child JVM and gives tests a proxy, a release to upload and deploy, and
 * polling helpers. start() writes node.xml into the temp folder and launches the node with this
 * JVM's java binary and classpath, logging to node.out. awaitPort() returns only once the node has
 * logged its startup line and its port accepts a connection. The inner Release class builds a jar
 * from EngineFolders.writeStandInJar and a one-file settings folder, sends only what the node
 * reports missing, and deploys it.
 */
package com.sysazo.config.node;

import com.sysazo.config.api.EngineFolders;
import com.sysazo.config.api.Deployment;
import com.sysazo.config.api.EngineFeatures;
import com.sysazo.config.api.EngineProcessState;
import com.sysazo.config.api.ReleaseNodeProxy;
import com.sysazo.config.api.ReleaseNodeProxyFactory;
import com.sysazo.config.api.UserInfo;
import com.sysazo.config.api.hub.ConfigDir;
import com.sysazo.config.api.hub.JarRecord;
import com.sysazo.config.utils.ZipUtil;
import com.sysazo.config.utils.streams.SizedInputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test support: a release node (011 ReleaseNode) started in a child JVM from a config file written
 * into a temporary folder, a client for it (ReleaseNodeProxyFactory) and a release made of a jar
 * of the engine stand-in (stubs MedicalBoxManager) plus one config dir. close() kills the engines
 * the node started (the processes whose arguments name the folder) and then the node.
 */
final class NodeFixture implements AutoCloseable {

    /**
     * Written into the config's access element; proxy() with no arguments logs in with them.
     */
    static final String USER = "admin";
    static final String PASSWORD = "secret";

    final File dir;
    final File configFile;
    /**
     * dir/root, the same path config() writes into the repository element.
     */
    final File root;
    final int port;
    /**
     * Child JVM running ReleaseNode; it is null until start() sets it, and engineProcesses() and
     * close() check for that.
     */
    Process node;

    private NodeFixture(File dir, File configFile, int port) {
        this.dir = dir;
        this.configFile = configFile;
        this.root = new File(dir, "root");
        this.port = port;
    }

    /** Config with the given auditor URL (null: auditor disabled) and keep-alive interval in ms. */
    static String config(File dir, int port, String auditorUrl, int keepAliveMs) throws IOException {
        // Each config picks its own engine port range, with maxPort 20 above minPort: for example,
        // minPort 50000 gives maxPort 50020.
        int enginePort = freePort();
        return "<node>\n"
                + "    <upgrade nodeRoot=\"" + dir.getAbsolutePath() + "\"/>\n"
                + "    <repository root=\"" + new File(dir, "root").getAbsolutePath() + "\"/>\n"
                + "    <server port=\"" + port + "\"/>\n"
                + "    <engine javaBinDir=\"" + javaBinDir() + "\" minPort=\"" + enginePort + "\" maxPort=\"" + (enginePort + 20)
                + "\" keepAliveCheckInterval=\"" + keepAliveMs + "\" javaOpts=\"-Xmx64m\"/>\n"
                + "    <access user=\"" + USER + "\" password=\"" + PASSWORD + "\"/>\n"
                + "    <auditor enabled=\"" + (auditorUrl != null) + "\" url=\"" + (auditorUrl != null ? auditorUrl : "")
                + "\" token=\"test-token\" nodeId=\"test-node\" timeout=\"5000\" skipCertificateCheck=\"false\"/>\n"
                + "    <logger level=\"info\" stdout=\"true\"/>\n"
                + "</node>\n";
    }

    static NodeFixture start(Path tmp, String auditorUrl, int keepAliveMs) throws Exception {
        File dir = tmp.toFile();
        int port = freePort();
        // The same port goes into the config and into the fixture, so awaitPort() polls the port
        // the node was told to use.
        return start(dir, config(dir, port, auditorUrl, keepAliveMs), port);
    }

    /** Writes the config as dir/node.xml and starts the node on it, working dir = dir. */
    static NodeFixture start(File dir, String config, int port) throws Exception {
        File configFile = new File(dir, "node.xml");
        // Overwrites any earlier node.xml in the folder.
        Files.writeString(configFile.toPath(), config);
        NodeFixture fixture = new NodeFixture(dir, configFile, port);
        fixture.node = java(dir, new File(dir, "node.out"), "com.sysazo.config.node.ReleaseNode", configFile.getAbsolutePath());
        fixture.awaitPort();
        return fixture;
    }

    /** Starts a child JVM on this JVM's classpath. */
    static Process java(File workDir, File out, String... mainAndArgs) throws IOException {
        // javaBinDir() is the bin folder of this JVM, so the child runs the same Java as the test.
        List<String> cmd = new ArrayList<>(List.of(new File(javaBinDir(), "java").getAbsolutePath(),
                "-cp", System.getProperty("java.class.path")));
        cmd.addAll(List.of(mainAndArgs));
        // Stderr is merged into stdout and appended to the given file; awaitPort() reads that file
        // for the startup line.
        return new ProcessBuilder(cmd).directory(workDir).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(out)).start();
    }

    private void awaitPort() throws Exception {
        // Polls every 100 ms for up to 30 s and fails at once with the node's output if the
        // process has exited.
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            if (!node.isAlive()) {
                throw new IllegalStateException("node exited with " + node.exitValue() + ": " + nodeOutput());
            }
            // the port opens before the service is registered; the node logs this line after it
            if (nodeOutput().contains("Release Node 2.0 started")) {
                // Only after the startup line has appeared does a successful connect end the wait;
                // a refused connect falls through to the sleep.
                try (Socket ignored = new Socket(InetAddress.getLoopbackAddress(), port)) {
                    return;
                } catch (IOException e) {
                    // not yet
                }
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("node did not open port " + port + ": " + nodeOutput());
    }

    String nodeOutput() throws IOException {
        File out = new File(dir, "node.out");
        return out.exists() ? Files.readString(out.toPath()) : "";
    }

    ReleaseNodeProxy proxy() throws Exception {
        return proxy(USER, PASSWORD);
    }

    ReleaseNodeProxy proxy(String user, String password) throws Exception {
        // Builds a new proxy on each call, so tests can pass other credentials.
        return new ReleaseNodeProxyFactory("http://localhost:" + port, user, password, null).createProxy();
    }

    /**
     * Hub and system user names that Release.deploy sends with deployDeployment.
     */
    static UserInfo user() {
        UserInfo userInfo = new UserInfo();
        userInfo.setConfiguratorHubUser("tester");
        userInfo.setConfiguratorSystemUser("tester-sys");
        return userInfo;
    }

    /** Release jar, config dir and deployment; upload() sends what the node lacks. */
    final class Release {
        /**
         * A single JarRecord shared by upload() and deployment(); the constructor sets its file.
         */
        final JarRecord jar = new JarRecord();
        final ConfigDir configDir;
        final File jarFile;
        /**
         * Zip of the settings folder, built once and sent from memory by each upload.
         */
        final byte[] dirZip;

        Release() throws Exception {
            // Release files live under dir/release, next to the node's own folders; mkdirs leaves
            // an existing folder as it is.
            File work = new File(dir, "release");
            work.mkdirs();
            jarFile = new File(work, "engine-standin.jar");
            EngineFolders.writeStandInJar(jarFile);
            jar.setJarFile(jarFile);
            File source = new File(work, "settings");
            source.mkdirs();
            Files.writeString(new File(source, "engine.properties").toPath(), "mode=test\n");
            dirZip = ZipUtil.zipDir(source.getAbsolutePath());
            configDir = new ConfigDir(source, "settings", "config", false);
            configDir.setIdInDeployment("settings");
            configDir.beforeSerialization();
        }

        void upload(ReleaseNodeProxy proxy) throws Exception {
            // Sends only the jars the node returns as missing; each upload opens a new stream on
            // jarFile and passes its length.
            for (JarRecord missing : proxy.getMissingJars(List.of(jar))) {
                try (InputStream in = new FileInputStream(jarFile)) {
                    proxy.uploadJar(missing, new SizedInputStream(in, jarFile.length()), null);
                }
            }
            for (ConfigDir missing : proxy.getMissingFolders(List.of(configDir))) {
                // Each missing folder is sent as the same in-memory zip with its byte length.
                proxy.uploadDir(missing, new SizedInputStream(new ByteArrayInputStream(dirZip), dirZip.length), null);
            }
        }

        /**
         * The name also goes unescaped into the profile XML; the release name, Java options and
         * empty supported version are fixed.
         */
        Deployment deployment(String id, String name) {
            Deployment deployment = new Deployment();
            deployment.setId(id);
            deployment.setName(name);
            deployment.setReleaseName("test-release-1");
            deployment.setProfile("<profile name=\"" + name + "\"/>");
            deployment.setConfig("<config/>");
            deployment.setJavaOpts("-Xmx64m");
            deployment.setJavaSupportedVersion("");
            deployment.setReleaseFeatures(new EngineFeatures());
            deployment.setJars(List.of(jar));
            deployment.setDirs(List.of(configDir));
            return deployment;
        }

        /** Uploads, deploys and returns the node's engine id. */
        String deploy(ReleaseNodeProxy proxy, String id, String name) throws Exception {
            // Upload runs before deploy so the jar and the folder the deployment names are already
            // on the node. The id passed in is the external id, and the node's own engine id is
            // looked up from it afterwards.
            upload(proxy);
            proxy.deployDeployment(id, deployment(id, name), user());
            return proxy.getEngineIdByExternalId(id);
        }
    }

    static void awaitState(ReleaseNodeProxy proxy, String engineId, EngineProcessState state) throws Exception {
        // Polls getState every 200 ms for up to 30 s. A failing call is rethrown as
        // IllegalStateException, which ends the wait at once instead of retrying.
        await(() -> {
            try {
                return proxy.getState(engineId) == state;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 30_000, "engine " + engineId + " to become " + state);
    }

    /**
     * The deadline is checked only after a false result, so a condition that is true at once
     * returns even with timeout 0.
     */
    static void await(BooleanSupplier condition, long timeoutMillis, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(200);
        }
    }

    static String javaBinDir() {
        return new File(System.getProperty("java.home"), "bin").getAbsolutePath();
    }

    static int freePort() throws IOException {
        // Binds port 0 on all addresses and closes the socket before the number is returned.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Pids of the engines the node started: java processes whose arguments name this folder. */
    List<ProcessHandle> engineProcesses() {
        String path = dir.getAbsolutePath();
        List<ProcessHandle> ret = new ArrayList<>();
        // Scans every process on the machine. A process whose arguments cannot be read is treated
        // as having an empty command line and so never matches.
        ProcessHandle.allProcesses().forEach(p -> {
            String args = String.join(" ", p.info().arguments().orElse(new String[0]));
            // A process matches only if it is not the node itself and its arguments contain both
            // this folder's path and the MedicalBoxManager class name; with node null nothing
            // matches.
            if (node != null && p.pid() != node.pid() && args.contains(path) && args.contains("com.sysazo.medicalflow.MedicalBoxManager")) {
                ret.add(p);
            }
        });
        return ret;
    }

    @Override
    public void close() throws Exception {
        // Engines are killed forcibly and not waited for; the node then gets 10 s to stop before
        // it is killed forcibly.
        for (ProcessHandle engine : engineProcesses()) {
            engine.destroyForcibly();
        }
        if (node != null && node.isAlive()) {
            node.destroy();
            if (!node.waitFor(10, TimeUnit.SECONDS)) {
                node.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
            }
        }
    }

    static String read(SizedInputStream in) throws IOException {
        // Reads the whole stream into memory and decodes it as UTF-8.
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
