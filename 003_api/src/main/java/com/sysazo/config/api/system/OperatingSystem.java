/*
 * Generates and runs the per-engine launch scripts for one platform and controls running engine
 * processes. createScripts renders run.<ext> from a GSP template, writes classpath.txt beside it,
 * builds hieengine.<ext> to start ControlProcess with the jars listed in api-base.xml, and copies
 * those jars into engine_control. Subclasses supply the kill command, classpath separator, script
 * extension, script header and footer, and template name. init must run first, because the script
 * builders and runScript read settingsProvider and the pid lookups go through JpsManager.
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
import com.sysazo.config.utils.gsp.GspTemplate;

import groovy.lang.Binding;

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
     * Set only by init and null until then, so the script builders, runScript and generateJstack
     * would throw NullPointerException on an instance that was never initialised.
     */
    protected SettingsProvider settingsProvider;

    /**
     * The Unix and Windows getScriptStart return these same texts, so runScript can tell a
     * generated script from a file holding a plain command line.
     */
    protected static final String WINDOWS_SCRIPT_START = "REM windows_script";
    protected static final String UNIX_SCRIPT_START = "#!/bin/sh";

    protected abstract String[] getCommandForKill(String pid);
    protected abstract String getClassPathSeparator();
    protected abstract String getExtensionForBatch();
    protected abstract String getArgumentPrefix();
    protected abstract String[] generateJstackCommand(String pid);
    protected abstract String getRunScriptTemplateName();

    /**
     * Also initialises JpsManager with the same provider, which the pid lookups below depend on.
     */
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
     * When no pid is found for the engine, nothing is run and no error is raised; otherwise the
     * platform kill command runs synchronously with the current directory as working directory.
     */
    public void killEngine(String engineId) throws Exception {
        String processId = findOutProcessId(engineId);
        if(processId != null) {
            String[] command = getCommandForKill(processId);
            RuntimeUtils.runCmdSync(command, null, new File("."));
        }
    }

    public boolean isEngineRunning(String engineId) throws Exception {
        return findOutProcessId(engineId) != null;
    }

    /**
     * A null id returns null without a lookup, which isEngineRunning reports as not running.
     */
    private String findOutProcessId(String engineId) throws Exception{
        if(engineId == null)
            return null;
        return JpsManager.findEnginePid(engineId);
    }

    /**
     * Check if operating system is unix.
     *
     * @return {@code true} if operating system is unix, {@code false} otherwise.
     */
    public boolean isUnix() {
        // Derived from the subclass's script extension, not from the host, so a
        // UnixOperatingSystem gives true even when created on Windows through the factory.
        boolean isUnix = getExtensionForBatch().equals("sh");
        return isUnix;
    }

    /**
     * Check if running in Unix system.
     *
     * @return {@code true} if running in Unix system, {@code false} otherwise.
     */
    public static boolean isUnixSystem() {
        // Looks at the host's os.name instead; e.g. "Mac OS X" lowercases to contain "mac" and
        // gives true, while "Windows 10" matches none of the substrings and gives false.
        String os = System.getProperty("os.name").toLowerCase();
        return os.contains("nix") || os.contains("nux") || os.contains("mac") || os.contains("aix");
    }

    /**
     * The order is run script and classpath.txt, then hieengine, then the engine_control jars;
     * UnixOperatingSystem relies on run.sh and hieengine.sh existing when this returns, because it
     * marks them executable afterwards.
     */
    public void createScripts(String engineId, File destination, String root, String persistentRoot, List<String> files,
                              boolean relative, String javaOpts, String programArgs) throws Exception {
        final Settings settings = settingsProvider.getSettings();

        createRunScript(settings, destination, root, persistentRoot, engineId, javaOpts, files, programArgs);
        createHieEngineScript(settings, destination, persistentRoot);
        createEngineControl(destination);
    }

    protected void createRunScript(Settings settings, File destination, String root, String persistentRoot,
                                   String engineId, String additionalJavaOpts, List<String> files, String programArgs)
            throws Exception {

        // An absent Oracle library path and absent programArgs both become empty strings below, so
        // every binding the template reads is set.
        String oracleLibraryDir = settings.getOracleLibraryPath();
        boolean crashEngineOnOutOfMemory = settings.getCrashEngineOnOutOfMemory();
        String javaCommand = buildJavaPath(settings);
        String javaOpts = buildJavaOpts(settings, additionalJavaOpts);
        String debugJavaOpts = "";
        // Both crash logs live directly under persistentRoot, e.g. "/data" gives "/data/crash.log"
        // and "/data/crash.external.log".
        String crashLogPath = persistentRoot + File.separator + "crash.log";
        String crashLogExternalPath = persistentRoot+File.separator+"crash.external.log";

        GspTemplate runTemplate = getTemplate(getRunScriptTemplateName());
        Binding binding = new Binding();

        binding.setProperty("javaPath", javaCommand.trim());
        // The options go into the script as they are, so the shell or cmd keeps a quoted value one
        // argument, e.g. -Dx="a b" reaches java as -Dx=a b.
        binding.setProperty("javaOpts", javaOpts.trim());
        binding.setProperty("debugJavaOpts", debugJavaOpts.trim());

        // The JVM flag makes an OutOfMemoryError abort the process with a crash log instead of
        // letting the engine keep running.
        if (crashEngineOnOutOfMemory) {
            binding.setProperty("crashEngine", "-XX:+CrashOnOutOfMemoryError");
        } else {
            binding.setProperty("crashEngine", "");
        }

        binding.setProperty("errorFile", crashLogPath.trim());
        binding.setProperty("errorFileExternal", crashLogExternalPath.trim());

        // UTC is added only when no user.timezone option is present; e.g. javaOpts "-Xmx2g" gets
        // "-Duser.timezone=UTC", while "-Xmx2g -Duser.timezone=GMT" leaves the timezone binding
        // empty.
        if (!javaOpts.contains("-Duser.timezone=") && !debugJavaOpts.contains("-Duser.timezone=") ) {
            binding.setProperty("timezone", "-Duser.timezone=UTC");
        } else {
            binding.setProperty("timezone", "");
        }

        if (oracleLibraryDir != null) {
            binding.setProperty("javaLibraryPath", oracleLibraryDir.trim());
        } else {
            binding.setProperty("javaLibraryPath", "");
        }

        binding.setProperty("mainClass", "com.sysazo.medicalflow.MedicalBoxManager");
        binding.setProperty("root", root);
        binding.setProperty("persistenceRoot", persistentRoot);
        binding.setProperty("engineId", engineId);

        if (programArgs == null) {
            programArgs = "";
        }

        binding.setProperty("programArgs", programArgs);

        String runScript = runTemplate.run(binding);

        // classpath.txt holds the classpath built by createRelativeClassPath relative to
        // destination, trimmed and encoded as UTF-8.
        FileUtils.saveBytesToFile(new File(destination, "classpath.txt"),
                createRelativeClassPath(destination, files).trim().getBytes(StandardCharsets.UTF_8));

        // Replacement runs on the already rendered script, so %ROOT% and %PERSISTENCE_ROOT% are
        // expanded wherever they appear, including inside javaOpts or programArgs values.
        runScript = RunScriptMacroReplacer.replaceMacros(runScript, Map.of(
                "%ROOT%", root,
                "%PERSISTENCE_ROOT%", persistentRoot
        ));

        FileUtils.saveBytesToFile(new File(destination, "run." + getExtensionForBatch()),
                runScript.getBytes());

    }

    public String createEngineControlCommand(String persistentRoot) throws IOException, SAXException {

        final Settings settings = settingsProvider.getSettings();
        return createEngineControlCommand(settings, persistentRoot);
    }

    /**
     * Builds the hieengine text. E.g. on Unix with jars a.jar and b.jar and root /data the middle
     * line reads: java -cp engine_control/a.jar:engine_control/b.jar
     * com.sysazo.config.api.control.ControlProcess $@ -p "/data".
     */
    protected  String createEngineControlCommand(Settings settings, String persistentRoot) throws IOException, SAXException {

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(getScriptStart()).append("\n");
        // The prologue changes into the script's own directory, which makes the relative
        // engine_control/ classpath entries resolve wherever the script is called from.
        stringBuilder.append(getStartScriptWithLocationCheck());

        String javaCommand = buildJavaPath(settings);
        stringBuilder
                .append(javaCommand)
                .append(" ")
                .append("-cp")
                .append(" ");

        Collection<Jar> apiJars = getApiJars();
        // An explicit iterator is used so the separator goes only between entries, never after the
        // last one.
        for (Iterator<Jar> iterator = apiJars.iterator(); iterator.hasNext();) {
            Jar jar = iterator.next();
            stringBuilder.append("engine_control/").append(jar.getName());
            if(iterator.hasNext()){
                stringBuilder.append(getClassPathSeparator());
            }
        }
        stringBuilder.append(" ").append("com.sysazo.config.api.control.ControlProcess").append(" ");

        // "$@" or "%*" forwards every argument given to the script; they land before -p, so the
        // persistent root is always the last option.
        boolean isUnix = isUnix();
        if(isUnix){
            stringBuilder.append("$@");
        }
        else{
            stringBuilder.append("%*");
        }

        stringBuilder
                .append(" -p ")
                .append("\"")
                .append(persistentRoot).append("\"");

        stringBuilder.append(getEndScriptWithLocationCheck());
        return stringBuilder.toString();
    }

    protected void createHieEngineScript(Settings settings, File destination, String persistentRoot) throws IOException, SAXException {
        String content = createEngineControlCommand(settings, persistentRoot);
        FileUtils.saveBytesToFile(new File(destination, "hieengine." + getExtensionForBatch()),
                content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A null or empty java path falls back to "java" on the PATH; otherwise the absolute path is
     * quoted so directories with spaces survive, e.g. "/opt/jdk/bin" gives "/opt/jdk/bin/java" in
     * quotes.
     */
    protected String buildJavaPath(Settings settings) {
        String javaBinDir = settings.getJavaPath();
        String javaCommand = "java";

        if (javaBinDir != null) {
            if (!javaBinDir.equals("")) {
                javaCommand = "\"" + new File(javaBinDir, "java").getAbsolutePath() + "\"";
            }
        }

        return javaCommand;
    }

    /**
     * Settings options come first, joined by spaces, then the caller's options after one space;
     * e.g. settings {"-Xmx1g", "-Dfoo=1"} plus "-Dbar=2" gives "-Xmx1g -Dfoo=1 -Dbar=2". Null
     * settings contribute nothing.
     */
    protected String buildJavaOpts(Settings settings, String additionalJavaOpts) {

        String[] javaOptsArr;
        if (settings != null) {
            javaOptsArr = settings.getJavaOpts();
        } else {
            javaOptsArr = new String[] {};
        }

        String newJavaOpts = argumentsToString(javaOptsArr);

        // argumentsToString returns null for a null or empty array, so this turns "no settings
        // options" into an empty string.
        if (newJavaOpts == null)
            newJavaOpts = "";

        if (additionalJavaOpts != null && !additionalJavaOpts.isEmpty()) {
            if (!newJavaOpts.isEmpty())
                newJavaOpts = newJavaOpts + " ";
            newJavaOpts = newJavaOpts + additionalJavaOpts;
        }

        return newJavaOpts;
    }

    /**
     * mkdir creates only the last level, so destination must already exist; an existing
     * engine_control is reused and each jar in it is overwritten.
     */
    public void createEngineControl(File destination) throws IOException, SAXException {

        File dir = new File(destination, "engine_control");
        if (!dir.exists()) {
            boolean result = dir.mkdir();
            if (!result) {
                throw new IOException("Unable to create directory '" + dir.getAbsolutePath() + "'");
            }
        }

        Collection<Jar> apiJars = getApiJars();

        for (Jar jar : apiJars) {
            copyJar(dir, jar.getName());
        }
    }

    /**
     * The list is read from the classpath resource on every call; hieengine's classpath and the
     * copied jars both come from here, so they name the same files.
     */
    public Collection<Jar> getApiJars() throws IOException, SAXException {
        com.sysazo.config.api.appinfo.Module module;
        try (InputStream in = getClass().getResourceAsStream("/com/sysazo/config/api/jars/api-base.xml")) {
            module = com.sysazo.config.api.appinfo.Module.fromXml(in);
        }

        return module.get().values();
    }

    /**
     * A missing resource raises IOException before the target file is opened. Close failures in
     * finally are caught, so they never replace an exception thrown by the copy itself.
     */
    public void copyJarToFile(File jarFile, String jarName) throws IOException {
       
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {

            inputStream = OperatingSystem.class.getResourceAsStream("/com/sysazo/config/api/jars/" + jarName);
            if (inputStream == null)
                throw new IOException("Can`t find jar " + jarName + " in the /com/sysazo/config/api/jars/ path." +
                    "Try to run publish-all ant task.");

            outputStream = new FileOutputStream(jarFile);
            StreamUtils.inputStreamToOutputStream(inputStream, outputStream);
        } finally {
            if(inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {

                }
            if(outputStream != null)
                try {
                    outputStream.close();
                } catch (IOException e) {

                }
        }
    }

    public void copyJar(File root, String jarName) throws IOException {
        copyJarToFile(new File(root, jarName), jarName);
    }

    public String runScript(File root, String name) throws Exception {
        return runScript(root, name, null);
    }

    public String runScript(File root, String name, String appendCmd) throws Exception {
        return runScript(root, name, appendCmd, null);
    }

    /**
     * The command is the quoted absolute path when the file starts with a script marker, otherwise
     * the file's own text; appendCmd is added as is, so callers supply any separating space. Runs
     * synchronously with root as working directory and a copy of this process's environment.
     */
    public String runScript(File root, String name, String appendCmd, List<Consumer<Process>> startConsumers) throws Exception {
        File file = new File(root, name);
        String s = new String(FileUtils.loadFileToBytes(file), "UTF-8");
        if(s.startsWith(UNIX_SCRIPT_START) || s.startsWith(WINDOWS_SCRIPT_START)){
            s = "\"" + file.getAbsolutePath() + "\"";
        }
        Map<String,String> env = new HashMap<>(System.getenv());
        Settings settings = settingsProvider.getSettings();
        String oracleLibraryDir = settings.getOracleLibraryPath();
        String oracleDriverTimezone = settings.getOracleDriverTimezone();
        // Both Oracle variables are set only for the Unix subclass; the Windows instance passes
        // the environment unchanged.
        if(this instanceof UnixOperatingSystem &&  oracleLibraryDir != null && !oracleLibraryDir.isEmpty()) {
            // E.g. LD_LIBRARY_PATH "/usr/lib" and library dir "/opt/oracle" give
            // "/usr/lib:/opt/oracle"; a value that already contains the dir as a substring is left
            // alone.
            String ldPath = env.getOrDefault("LD_LIBRARY_PATH", "");
            if(ldPath.isEmpty())
                env.put("LD_LIBRARY_PATH", oracleLibraryDir);
            else if(!ldPath.contains(oracleLibraryDir))
                env.put("LD_LIBRARY_PATH", ldPath + ":"+ oracleLibraryDir);
        }
        if(this instanceof UnixOperatingSystem && oracleDriverTimezone != null && !oracleDriverTimezone.isEmpty()) {
            env.put("ORA_SDTZ",oracleDriverTimezone);
        }

        if(appendCmd != null && !appendCmd.isEmpty()) {
            s += appendCmd;
        }

        return RuntimeUtils.runCmdSync(s, env, root, startConsumers);
    }

    /**
     * Runs ./name as a single-element command with root as working directory and passes null for
     * the environment.
     */
    public String runScriptNatively(File root, String name) throws Exception {
        String[] command = { "./"+ name };
        return RuntimeUtils.runCmdSync(command, null, root);

    }

    /**
     * The relative name is resolved against root by runScript's new File(root, name).
     */
    public String runEngine(File root, List<Consumer<Process>> consumers) throws Exception {
        return runScript(root, "./run." + getExtensionForBatch(), null, consumers);
    }

    public String executeEngineCommand(File root, String command) throws Exception {

        // The leading space keeps the command apart from the script path that runScript builds.
        return runScript(root, "./run." + getExtensionForBatch(), " " + command);
    }

    /**
     * Each entry is quoted and joined with the platform separator. Files named like the Oracle
     * JDBC driver are replaced by the configured driver path when one is set; files sharing root
     * and first path element with root become relative to root; all others stay absolute. E.g.
     * root /srv/app: /srv/lib/x.jar gives "../lib/x.jar", /opt/y.jar stays "/opt/y.jar".
     */
    public String createRelativeClassPath(File root, List<String> files) throws Exception {
        final String oracleDriverPath = settingsProvider.getSettings().getOracleDriverPath();

        StringBuilder stringBuilder = new StringBuilder();

        Iterator<String> iterator = files.iterator();
        Path rootPath = Paths.get(root.getAbsolutePath());

        while(iterator.hasNext()) {
            String file = iterator.next();
            Path filepath = Paths.get(file);

            String filename = filepath.getFileName().toString();

            // The regex needs a digit right after "ojdbc": "ojdbc8.jar" and "ojdbc11-x.jar" match,
            // "ojdbc.jar" does not.
            if (oracleDriverPath != null && !oracleDriverPath.equals("") && filename.matches("^ojdbc\\d+.*$")) {
                stringBuilder.append("\"").append(oracleDriverPath).append("\"");
            } else if (haveAnyCommonAncestor(filepath, rootPath)) {
                String path = rootPath.relativize(filepath).toString();
                stringBuilder.append("\"").append(path.replace('\\', '/')).append("\"");
            } else {
                stringBuilder.append("\"").append(filepath.toFile().getAbsolutePath().replace('\\', '/')).append("\"");
            }

            if(iterator.hasNext()){
                stringBuilder.append(getClassPathSeparator());
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Paths count as related when equal, or when they share both root and first name element; e.g.
     * C:\a\x and C:\b\y share a root but differ in the first element, so the result is false.
     */
    private boolean haveAnyCommonAncestor(Path path1, Path path2) {
        if (path1.equals(path2)) {
            return true;
        }

        if (!Objects.equals(path1.getRoot(), path2.getRoot())) {
            return false;
        }

        return Objects.equals(path1.getName(0), path2.getName(0));
    }

    public void verifyRelease(File root) throws IOException, HashException, ReleaseVerificationException,
            SAXException, CertificateException {
        File batchFile = new File(root, "run." + getExtensionForBatch());
        // The jar records are extracted from run.<ext> in root and handed to ReleaseVerifier,
        // whose exceptions reach the caller.
        List<JarRecord> jars = BatchClassPathExtractor.getJars(batchFile);
        ReleaseVerifier.verify(jars);
    }

    /**
     * Returns null, not an empty string, for null or empty input; otherwise joins with single
     * spaces, e.g. {"-a", "-b"} gives "-a -b".
     */
    public static String argumentsToString(String[] args) {
        if (args == null || args.length == 0)
            return null;

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            sb.append(args[i]);
            if (i < args.length - 1) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    private static byte[] getScriptAsResource(String file) throws IOException {
        try (InputStream in = OperatingSystem.class.getResourceAsStream("/com/sysazo/config/api/system/templates/" + file)) {
            return StreamUtils.loadInputStreamToBytes(in);
        }
    }

    /**
     * Every call reloads the template resource and builds a new GspTemplate, decoding the bytes
     * with the platform default charset.
     */
    private GspTemplate getTemplate(String file) throws Exception {
        byte[] scriptAsResource = getScriptAsResource(file);
        return new GspTemplate(new String(scriptAsResource), OperatingSystem.class.getClassLoader());
    }

    /**
     * Runs the platform jstack for the pid with the deployments directory as working directory and
     * returns its output encoded as UTF-8.
     */
    public byte[] generateJstack(String pid) throws IOException {
        String[] command = generateJstackCommand(pid);

        return RuntimeUtils.runCmdSync(command, new File(settingsProvider.getSettings().getDeploymentsDir())).getBytes(StandardCharsets.UTF_8);
    }
}
