/*
 * Windows variant: writes ".bat" scripts with a REM header, uses ";" as the class path separator,
 * stops engines with forced taskkill, and runs jstack.exe from the configured Java directory.
 */
package com.sysazo.config.api.system;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;

public class WindowsOperatingSystem extends OperatingSystem {

    @Override
    protected String[] getCommandForKill(String pid) {
        return new String[]{"taskkill", "/pid", pid, "/f"};
    }

    @Override
    protected String getClassPathSeparator() {
        return ";";
    }

    @Override
    protected String getExtensionForBatch() {
        return "bat";
    }

    @Override
    protected String getArgumentPrefix() {
        return "%";
    }

    /**
     * The "./" prefix of the base version is dropped here, and the script is located relative to
     * root.
     */
    @Override
    public String runEngine(File root, List<Consumer<Process>> consumerList) throws Exception {
        return runScript(root, "run." + getExtensionForBatch(), null, consumerList);
    }

    @Override
    protected String[] generateJstackCommand(String pid) {
        // Uses the ".exe" name, since the path is built from the configured java directory rather
        // than looked up on PATH.
        File jstack = new File(settingsProvider.getSettings().getJavaPath(), "jstack.exe");
        return new String[]{jstack.getAbsolutePath(), pid};
    }

    @Override
    protected String getScriptStart() {
        return WINDOWS_SCRIPT_START;
    }

    /**
     * %~dp0 is the batch file's drive and directory. The for loop turns it into a full path, and
     * cd /d also switches drive. setlocal keeps these variables out of the caller's session until
     * endlocal in the end snippet.
     */
    @Override
    protected String getStartScriptWithLocationCheck() {
        return "@echo off\n" +
                "setlocal\n" +
                "set \"batchDir=%~dp0\"\n" +
                "for %%I in (\"%batchDir%\") do set \"absolutePath=%%~fI\"\n" +
                "echo %absolutePath%\n" +
                "set previousCd=%CD%\n" +
                "cd /d %absolutePath%\n";
    }

    @Override
    protected String getEndScriptWithLocationCheck() {
        return "\n" +
                "cd /d %previousCd%\n" +
                "endlocal\n" +
                "@echo on";
    }
}
