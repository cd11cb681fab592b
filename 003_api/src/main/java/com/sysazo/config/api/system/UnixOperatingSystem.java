/*
 * Unix variant of the launcher: .sh scripts starting with #!/bin/sh, a colon classpath separator,
 * kill -9 to stop engines, jstack from the configured java directory, and a sh prologue that runs
 * the script from its own folder.
 */
package com.sysazo.config.api.system;

import java.io.File;
import java.util.List;

public class UnixOperatingSystem extends OperatingSystem {

    @Override
    protected String[] getCommandForKill(String pid) {
        // -9 sends SIGKILL, so the engine is stopped without running its shutdown hooks.
        return new String[] {"kill", "-9", pid};
    }

    @Override
    protected String getClassPathSeparator() {
        return ":";
    }

    @Override
    protected String getExtensionForBatch() {
        return "sh";
    }

    @Override
    public void createScripts(String engineId, File destination, String root, String persistentRoot, List<String> files,
                              boolean relative, String javaOpts, String programArgs) throws Exception {

        // The base class writes the scripts first; only then can they be marked executable, which
        // starting them by path through runScript or runScriptNatively needs.
        super.createScripts(engineId, destination, root, persistentRoot, files, relative, javaOpts, programArgs);

        new File(destination, "run.sh").setExecutable(true);
        new File(destination, "hieengine.sh").setExecutable(true);
    }

    @Override
    protected String[] generateJstackCommand(String pid) {
        // A null java path leaves just "jstack", which getAbsolutePath resolves against the
        // current directory.
        File jstack = new File(settingsProvider.getSettings().getJavaPath(), "jstack");
        return new String[]{ jstack.getAbsolutePath(), pid };
    }

    @Override
    protected String getScriptStart() {
        // Same text as UNIX_SCRIPT_START, so runScript runs hieengine.sh by its path.
        return "#!/bin/sh";
    }

    @Override
    protected String getStartScriptWithLocationCheck() {
        // Resolves the script's physical directory, saves the caller's directory in PREVIOUS_PATH
        // and then changes into the script directory; the end part changes back.
        return  "SCRIPT_PATH=$( cd -P -- \"$(dirname -- \"$0\")\" && pwd -P )\n" +
                "PREVIOUS_PATH=$(pwd)\n" +
                "cd \"$SCRIPT_PATH\"\n";

    }

    @Override
    protected String getEndScriptWithLocationCheck() {
        return  "\ncd \"$PREVIOUS_PATH\"";

    }

    @Override
    protected String getArgumentPrefix() {
        return "$";
    }

    @Override
    protected String getRunScriptTemplateName() {
        return "unix.run.gsp";
    }
}
