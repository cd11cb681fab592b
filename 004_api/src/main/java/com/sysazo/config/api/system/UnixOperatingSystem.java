/*
 * Unix variant: writes ".sh" scripts with a "#!/bin/sh" header, uses ":" as the class path
 * separator, stops engines with kill -9, and takes jstack from the configured Java directory.
 */
package com.sysazo.config.api.system;

import java.io.File;
import java.util.List;

public class UnixOperatingSystem extends OperatingSystem {

    @Override
    protected String[] getCommandForKill(String pid) {
        return new String[]{"kill", "-9", pid};
    }

    @Override
    protected String getClassPathSeparator() {
        return ":";
    }

    @Override
    protected String getExtensionForBatch() {
        return "sh";
    }

    /**
     * After the base class writes the scripts, both are marked executable so runScript can start
     * them by path.
     */
    @Override
    public void createScripts(String engineId, File destination, String root, String persistentRoot,
                              List<String> files, boolean relative, String javaOpts, String programArgs) throws Exception {
        super.createScripts(engineId, destination, root, persistentRoot, files, relative, javaOpts, programArgs);
        new File(destination, "run.sh").setExecutable(true);
        new File(destination, "hieengine.sh").setExecutable(true);
    }

    @Override
    protected String[] generateJstackCommand(String pid) {
        // Takes jstack from the configured java directory; a null setting makes the path relative
        // to the working directory.
        File jstack = new File(settingsProvider.getSettings().getJavaPath(), "jstack");
        return new String[]{jstack.getAbsolutePath(), pid};
    }

    @Override
    protected String getScriptStart() {
        return UNIX_SCRIPT_START;
    }

    /**
     * Resolves the script's own directory with symlinks followed (-P), saves the caller's
     * directory, and changes into the script's directory. The end snippet changes back.
     */
    @Override
    protected String getStartScriptWithLocationCheck() {
        return "SCRIPT_PATH=$( cd -P -- \"$(dirname -- \"$0\")\" && pwd -P )\n" +
                "PREVIOUS_PATH=$(pwd)\n" +
                "cd \"$SCRIPT_PATH\"\n";
    }

    @Override
    protected String getEndScriptWithLocationCheck() {
        return "\n" +
                "cd \"$PREVIOUS_PATH\"";
    }

    @Override
    protected String getArgumentPrefix() {
        return "$";
    }

}
