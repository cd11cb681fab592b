/*
 * Windows variant of the launcher: .bat scripts, a semicolon classpath separator, forced taskkill
 * by pid, jstack.exe from the configured java directory, and a cmd prologue and epilogue that run
 * the script from its own folder.
 */
package com.sysazo.config.api.system;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;

public class WindowsOperatingSystem extends OperatingSystem {

    @Override
    protected String[] getCommandForKill(String pid) {
        // /f forces the process to end instead of asking it to close.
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

    @Override
    public String runEngine(final File root, final List<Consumer<Process>> consumerList) throws Exception {
        // Omits the "./" prefix used by the base version.
        return runScript(root, "run." + getExtensionForBatch(), null, consumerList);
    }

    @Override
    protected String[] generateJstackCommand(String pid) {
        // The .exe suffix is given explicitly; a null java path leaves just "jstack.exe" resolved
        // against the current directory.
        File jstack = new File(settingsProvider.getSettings().getJavaPath(), "jstack.exe");
        return new String[]{ jstack.getAbsolutePath(), pid };
    }

    @Override
    protected String getScriptStart() {
        // Same text as WINDOWS_SCRIPT_START so runScript recognises the file, and REM makes cmd
        // treat the line as a comment.
        return "REM windows_script";
    }

    @Override
    protected String getStartScriptWithLocationCheck() {
        // %~dp0 is the batch file's drive and folder, and the for loop with %%~fI turns it into a
        // full path; the path is echoed, the caller's directory is saved, and cd /d switches the
        // drive too. setlocal keeps these variables from reaching the caller.
        return  "@echo off\n" +
                "setlocal\n" +
                "set \"batchDir=%~dp0\"\n" +
                "for %%I in (\"%batchDir%\") do set \"absolutePath=%%~fI\"\n" +
                "echo %absolutePath%\n" +
                "set previousCd=%CD%\n" +
                "cd /d %absolutePath%\n";
    }

    @Override
    protected String getEndScriptWithLocationCheck() {
        // endlocal drops the variables set after setlocal, and @echo on undoes the @echo off from
        // the prologue.
        return  "\ncd /d %previousCd%\n" +
                "endlocal\n" +
                "@echo on";
    }

    @Override
    protected String getRunScriptTemplateName() {
        return "windows.run.gsp";
    }


}
