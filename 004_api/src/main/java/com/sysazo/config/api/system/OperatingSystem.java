/*
 * Builds and runs the platform scripts that start an engine JVM and its control process, and finds
 * or stops running engines by id. Subclasses supply the platform pieces: script header, class path
 * separator, file extension, directory-change snippets, and the kill and jstack commands. This
 * class assembles run.<ext> with the java path, JVM options and class path. It also writes
 * hieengine.<ext>, which launches ControlProcess from the engine_control folder, and copies the
 * jars listed in api.xml into that folder. init must be called first, because most methods read
 * settings through the stored provider and process lookup goes through JpsManager.
 */
package com.sysazo.config.api.system;

import com.sysazo.config.api.appinfo.Jar;
import com.sysazo.config.api.deployment.RunScriptMacroReplacer;
import com.sysazo.config.api.hub.JarRecord;
import com.sysazo.config.api.release.ReleaseVerificationException;
import com.sysazo.config.api.release.ReleaseVerifier;
import com.sysazo.config.settings.Settings;
import com.sysazo.config.settings.SettingsProvider;
import com.sysazo.config.utils.FileUtils;
import com.sysazo.config.utils.HashException;
import com.sysazo.config.utils.RuntimeUtils;
import com.sysazo.config.utils.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.CertificateException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import org.xml.sax.SAXException;

public abstract class OperatingSystem {

    /**
     * Set by init. Every method that reads settings depends on init having been called first.
     */
    protected SettingsProvider settingsProvider;

    /**
     * These header lines mark a file as a generated script. runScript uses them to decide whether
     * to run the file by its path or to use its contents as the command.
     */
    protected static final String WINDOWS_SCRIPT_START = "REM windows_script";
    protected static final String UNIX_SCRIPT_START = "#!/bin/sh";

    protected abstract String[] getCommandForKill(String pid);

    protected abstract String getClassPathSeparator();

    protected abstract String getExtensionForBatch();

    protected abstract String getArgumentPrefix();

    protected abstract String[] generateJstackCommand(String pid);

    public void init(SettingsProvider settingsProvider) {
        this.settingsProvider = settingsProvider;
        JpsManager.init(this.settingsProvider);
    }

    protected abstract String getStartScriptWithLocationCheck();

    protected abstract String getEndScriptWithLocationCheck();

    protected abstract String getScriptStart();

    public String getPid(String engineId) throws Exception {
        return findOutProcessId(engineId);
    }

    /**
     * When JpsManager finds no pid, nothing is run. Otherwise the platform kill command runs
     * synchronously from the current directory.
     */
    public void killEngine(String engineId) throws Exception {
        String processId = findOutProcessId(engineId);
        if (processId != null) {
            String[] command = getCommandForKill(processId);
            RuntimeUtils.runCmdSync(command, null, new File("."));
        }
    }

    public boolean isEngineRunning(String engineId) throws Exception {
        return findOutProcessId(engineId) != null;
    }

    /**
     * A null id counts as "no process", so isEngineRunning returns false and killEngine does
     * nothing, without asking JpsManager.
     */
    private String findOutProcessId(String engineId) throws Exception {
        if (engineId == null) {
            return null;
        }

        return JpsManager.findEnginePid(engineId);
    }

    /**
     * The platform is decided by the batch extension, so only a subclass returning "sh" counts as
     * Unix here.
     */
    public boolean isUnix() {
        return getExtensionForBatch().equals("sh");
    }

    /**
     * Writes the run script, then the hieengine script, then copies the engine_control jars that
     * the hieengine script's class path points at.
     */
    public void createScripts(String engineId, File destination, String root, String persistentRoot,
                              List<String> files, boolean relative, String javaOpts, String programArgs) throws Exception {
        Settings settings = settingsProvider.getSettings();
        createRunScript(settings, destination, root, persistentRoot, engineId, javaOpts, files, programArgs);
        createHieEngineScript(settings, destination, persistentRoot);
        createEngineControl(destination);
    }

    /**
     * Produces one command line after the header. On Unix with opts "-Xmx1g" and no Oracle
     * directory, the result is: exec java -Xmx1g -XX:ErrorFile="<persistentRoot>/crash.log"
     * -Duser.timezone=UTC -Djava.awt.headless=true -cp <cp>
     * com.sysazo.medicalflow.MedicalBoxManager "<root>" "<persistentRoot>" "<engineId>" $@
     */
    protected void createRunScript(Settings settings, File destination, String root, String persistentRoot,
                                   String engineId, String additionalJavaOpts, List<String> files, String programArgs) throws Exception {
        String oracleLibraryDir = settings.getOracleLibraryPath();
        boolean crashEngineOnOutOfMemory = settings.getCrashEngineOnOutOfMemory();
        String javaPath = buildJavaPath(settings);
        String javaOpts = buildJavaOpts(settings, additionalJavaOpts);
        String crashLogPath = persistentRoot + File.separator + "crash.log";

        StringBuilder stringBuilder = new StringBuilder();

        boolean isUnix = isUnix();
        stringBuilder.append(getScriptStart()).append("\n");

        if (isUnix) {
            // exec replaces the shell with the JVM, so the process started from the script is the
            // JVM itself.
            stringBuilder.append("exec ");
        }
        stringBuilder.append(javaPath).append(" ");
        if (!javaOpts.isEmpty()) {
            stringBuilder.append(javaOpts).append(" ");
        }

        if (crashEngineOnOutOfMemory) {
            stringBuilder.append("-XX:+CrashOnOutOfMemoryError").append(" ");
        }
        stringBuilder.append("-XX:ErrorFile=\"").append(crashLogPath).append("\"").append(" ");

        // UTC is the default unless the combined options already set a timezone. The check is a
        // plain substring match.
        if (!javaOpts.contains("-Duser.timezone=")) {
            stringBuilder.append("-Duser.timezone=UTC").append(" ");
        }
        stringBuilder.append("-Djava.awt.headless=true");
        if (oracleLibraryDir != null) {
            stringBuilder.append(" -Djava.library.path=").append("\"").append(oracleLibraryDir).append("\"");
        }
        // BatchClassPathExtractor finds the class path by the first "-cp" and by "
        // com.sysazo.medicalflow.MedicalBoxManager" right after it. Changing this layout breaks
        // verifyRelease.
        stringBuilder.append(" ").append("-cp").append(" ").append(createRelativeClassPath(destination, files)).append(" ")
                .append("com.sysazo.medicalflow.MedicalBoxManager").append(" ")
                .append("\"").append(root).append("\"").append(" ")
                .append("\"").append(persistentRoot).append("\"").append(" ")
                .append("\"").append(engineId).append("\"");

        if (programArgs != null) {
            stringBuilder.append(" ").append(programArgs).append(" ");
        }

        // Forwards any extra arguments given to the script to the engine. executeEngineCommand
        // relies on this.
        if (isUnix) {
            stringBuilder.append(" $@");
        } else {
            stringBuilder.append(" %*");
        }

        String result = stringBuilder.toString();
        // Macros are replaced only after the whole text is assembled, so %ROOT% and
        // %PERSISTENCE_ROOT% also expand inside java opts and program args.
        result = RunScriptMacroReplacer.replaceMacros(result, Map.of("%ROOT%", root, "%PERSISTENCE_ROOT%", persistentRoot));

        FileUtils.saveBytesToFile(new File(destination, "run." + getExtensionForBatch()),
                result.getBytes());
    }

    public String createEngineControlCommand(String persistentRoot) throws IOException, SAXException {
        return createEngineControlCommand(settingsProvider.getSettings(), persistentRoot);
    }

    /**
     * The header comes first, then a change into the script's directory, then "java -cp
     * engine_control/<jar>... ControlProcess <script args> -p "<persistentRoot>"", and finally a
     * return to the caller's directory. The relative engine_control/ entries resolve only because
     * of that directory change.
     */
    protected String createEngineControlCommand(Settings settings, String persistentRoot) throws IOException, SAXException {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getScriptStart()).append("\n");
        stringBuilder.append(getStartScriptWithLocationCheck());
        String javaPath = buildJavaPath(settings);
        stringBuilder.append(javaPath).append(" ").append("-cp").append(" ");

        Collection<Jar> apiJars = getApiJars();
        Iterator<Jar> iterator = apiJars.iterator();
        // The separator goes only between entries, so two jars give
        // "engine_control/a.jar:engine_control/b.jar" on Unix.
        while (iterator.hasNext()) {
            Jar jar = iterator.next();
            stringBuilder.append("engine_control/").append(jar.getName());
            if (iterator.hasNext()) {
                stringBuilder.append(getClassPathSeparator());
            }
        }

        stringBuilder.append(" ").append("com.sysazo.config.api.control.ControlProcess").append(" ");
        boolean isUnix = isUnix();
        if (isUnix) {
            stringBuilder.append("$@");
        } else {
            stringBuilder.append("%*");
        }

        stringBuilder.append(" -p \"").append(persistentRoot).append("\"");
        stringBuilder.append(getEndScriptWithLocationCheck());

        return stringBuilder.toString();
    }

    protected void createHieEngineScript(Settings settings, File destination, String persistentRoot) throws IOException, SAXException {
        String content = createEngineControlCommand(settings, persistentRoot);
        FileUtils.saveBytesToFile(new File(destination, "hieengine." + getExtensionForBatch()),
                content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * With a configured directory such as "/opt/jdk/bin", the result is the quoted absolute
     * "/opt/jdk/bin/java". A null or empty setting leaves plain "java", which is looked up on
     * PATH.
     */
    protected String buildJavaPath(Settings settings) {
        String javaBinDir = settings.getJavaPath();
        String javaPath = "java";

        if (javaBinDir != null && !javaBinDir.equals("")) {
            javaPath = "\"" + new File(javaBinDir, "java").getAbsolutePath() + "\"";
        }
        return javaPath;
    }

    /**
     * Joins the settings options with spaces, then appends the extra options. For example,
     * ["-Xmx1g","-Xms256m"] plus "-Dx=1" gives "-Xmx1g -Xms256m -Dx=1". The result is never null,
     * so callers can test isEmpty directly.
     */
    protected String buildJavaOpts(Settings settings, String additionalJavaOpts) {
        String[] javaOptsArr;
        if (settings != null) {
            javaOptsArr = settings.getJavaOpts();
        } else {
            javaOptsArr = new String[0];
        }
        String newJavaOpts = argumentsToString(javaOptsArr);
        if (newJavaOpts == null) {
            newJavaOpts = "";
        }
        if (additionalJavaOpts != null && !additionalJavaOpts.isEmpty()) {
            if (!newJavaOpts.isEmpty()) {
                newJavaOpts += " ";
            }
            newJavaOpts += additionalJavaOpts;
        }
        return newJavaOpts;
    }

    /**
     * mkdir creates only the last directory level, so destination must already exist. An existing
     * engine_control folder is reused, and its jars are overwritten.
     */
    public void createEngineControl(File destination) throws IOException, SAXException {
        File dir = new File(destination, "engine_control");
        if (!dir.exists() && !dir.mkdir()) {
            throw new IOException("Unable to create directory '" + destination.getAbsolutePath() + "'");
        }
        Collection<Jar> apiJars = getApiJars();
        for (Jar jar : apiJars) {
            copyJar(dir, jar.getName());
        }
    }

    /**
     * The jar list comes from the api.xml resource on this class's class path. The module's map
     * values give one Jar per entry.
     */
    public Collection<Jar> getApiJars() throws IOException, SAXException {
        com.sysazo.config.api.appinfo.Module module;
        try (InputStream in = getClass().getResourceAsStream("/com/sysazo/config/api/jars/api.xml")) {
            module = com.sysazo.config.api.appinfo.Module.fromXml(in);
        }
        return module.get().values();
    }

    /**
     * The jar is read from the same resource folder as api.xml. Both streams are closed in
     * finally, and close errors are ignored so they cannot hide an earlier exception.
     */
    public void copyJar(File root, String jarName) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            inputStream = OperatingSystem.class.getResourceAsStream("/com/sysazo/config/api/jars/" + jarName);

            if (inputStream == null) {
                throw new IOException("Can`t find jar " + jarName + " in the /com/sysazo/config/api/jars/ path." +
                        "Try to run publish-all ant task.");
            }

            outputStream = new FileOutputStream(new File(root, jarName));

            StreamUtils.inputStreamToOutputStream(inputStream, outputStream);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignore) {
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignore) {
                }
            }
        }
    }


    public String runScript(File root, String name) throws Exception {
        return runScript(root, name, null);
    }

    public String runScript(File root, String name, String appendCmd) throws Exception {
        return runScript(root, name, appendCmd, null);
    }

    public String runScript(File root, String name, String appendCmd, List<Consumer<Process>> startConsumers) throws Exception {
        File file = new File(root, name);
        String script = new String(FileUtils.loadFileToBytes(file), "UTF-8");

        // A generated script is run by its quoted absolute path. Any other file's contents are
        // used as the command line itself.
        if (script.startsWith(UNIX_SCRIPT_START) || script.startsWith(WINDOWS_SCRIPT_START)) {
            script = "\"" + file.getAbsolutePath() + "\"";
        }
        // The environment is copied, so the changes below apply only to the child process.
        Map<String, String> env = new HashMap<>(System.getenv());
        Settings settings = settingsProvider.getSettings();
        String oracleLibraryDir = settings.getOracleLibraryPath();
        String oracleDriverTimezone = settings.getOracleDriverTimezone();

        // On Unix, the Oracle library directory is added to LD_LIBRARY_PATH. It is skipped when
        // the current value already contains it, checked as a substring.
        if (this instanceof UnixOperatingSystem && (oracleLibraryDir != null) && !oracleLibraryDir.isEmpty()) {
            String ldPath = env.getOrDefault("LD_LIBRARY_PATH", "");
            if (ldPath.isEmpty()) {
                env.put("LD_LIBRARY_PATH", oracleLibraryDir);
            } else if (!ldPath.contains(oracleLibraryDir)) {
                env.put("LD_LIBRARY_PATH", ldPath + ":" + oracleLibraryDir);
            }
        }
        if (this instanceof UnixOperatingSystem && (oracleDriverTimezone != null) && !oracleDriverTimezone.isEmpty()) {
            env.put("ORA_SDTZ", oracleDriverTimezone);
        }

        // executeEngineCommand passes " " + command, so the text becomes extra arguments after the
        // script path.
        if (appendCmd != null && !appendCmd.isEmpty()) {
            script = script + appendCmd;
        }

        return RuntimeUtils.runCmdSync(script, env, root, startConsumers);
    }

    /**
     * Runs "./name" in root directly, with the inherited environment and without the Oracle
     * environment changes of runScript.
     */
    public String runScriptNatively(File root, String name) throws Exception {
        String[] command = {"./" + name};
        return RuntimeUtils.runCmdSync(command, null, root);
    }

    /**
     * The "./" prefix suits Unix shells; the Windows subclass overrides this without it.
     */
    public String runEngine(File root, List<Consumer<Process>> consumers) throws Exception {
        return runScript(root, "./run." + getExtensionForBatch(), null, consumers);
    }

    public String executeEngineCommand(File root, String command) throws Exception {
        return runScript(root, "./run." + getExtensionForBatch(), " " + command);
    }

    /**
     * Each entry is quoted and joined with the platform separator, following three cases. First,
     * ojdbc jars are replaced by the configured driver path. Second, files that share a root and
     * first path element with root are relativized, with forward slashes. Third, other files stay
     * absolute. For example, with root /opt/deploy/e1, /opt/lib/a.jar becomes "../../lib/a.jar"
     * and /usr/lib/b.jar stays "/usr/lib/b.jar".
     */
    public String createRelativeClassPath(File root, List<String> files) throws Exception {
        String oracleDriverPath = settingsProvider.getSettings().getOracleDriverPath();
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<String> iterator = files.iterator();

        Path rootPath = Paths.get(root.getAbsolutePath());

        while (iterator.hasNext()) {
            String file = iterator.next();
            Path filepath = Paths.get(file);
            String filename = filepath.getFileName().toString();
            // Matches file names that start with "ojdbc" followed by a digit, such as
            // "ojdbc8.jar", but not "ojdbc.jar".
            if (oracleDriverPath != null && !oracleDriverPath.equals("") && filename.matches("^ojdbc\\d+.*$")) {
                stringBuilder.append("\"").append(oracleDriverPath).append("\"");
            } else if (haveAnyCommonAncestor(filepath, rootPath)) {
                String path = rootPath.relativize(filepath).toString();
                stringBuilder.append("\"").append(path.replace('\\', '/')).append("\"");
            } else {
                stringBuilder.append("\"").append(filepath.toFile().getAbsolutePath().replace('\\', '/')).append("\"");
            }


            if (iterator.hasNext()) {
                stringBuilder.append(getClassPathSeparator());
            }
        }

        return stringBuilder.toString();
    }

    private boolean haveAnyCommonAncestor(Path file1, Path file2) {
        if (file1.equals(file2)) {
            return true;
        }
        // Compare root (disk partition like c:\ or /)
        if (!Objects.equals(file1.getRoot(), file2.getRoot())) {
            return false;
        }
        // Only the first element is compared. C:\a\x and C:\a\y count as related, while C:\a and
        // C:\b do not.
        return Objects.equals(file1.getName(0), file2.getName(0));
    }

    /**
     * Checks the jars named in the written run script, so the script's class path layout must
     * match what BatchClassPathExtractor expects.
     */
    public void verifyRelease(File root) throws IOException, HashException, ReleaseVerificationException, SAXException, CertificateException {
        File batchFile = new File(root, "run." + getExtensionForBatch());
        List<JarRecord> jars = BatchClassPathExtractor.getJars(batchFile);
        ReleaseVerifier.verify(jars);
    }

    /**
     * Returns null rather than "" for null or empty input; buildJavaOpts maps that to "". For
     * example, ["-Xmx1g","-Dy=2"] gives "-Xmx1g -Dy=2".
     */
    public static String argumentsToString(String[] args) {
        if (args == null || args.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            sb.append(args[i]);
            if (i < args.length - 1) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    /**
     * Runs in the deployments directory and returns the tool's output text as UTF-8 bytes.
     */
    public byte[] generateJstack(String pid) throws IOException {
        String[] command = generateJstackCommand(pid);
        return RuntimeUtils.runCmdSync(command,
                new File(settingsProvider.getSettings().getDeploymentsDir())).getBytes(StandardCharsets.UTF_8);
    }
}
