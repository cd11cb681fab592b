/*
 * Drives the generated control script end to end on Unix-like systems. Each test builds an engine
 * folder or a set of scripts in a JUnit temp directory, runs a script as a separate process with
 * all output sent to one file, and asserts on that file's text. The fields script and out are
 * shared state: newEngine sets them, and run, rc, text and waitForStatus read them, so newEngine
 * must run before those helpers. Each command replaces the output file's content, so text() only
 * ever holds the latest command's output. Two tests call the OperatingSystem implementations
 * directly to check how run scripts are launched and quoted.
 */
package com.sysazo.config.api.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysazo.config.api.EngineFolders;
import com.sysazo.config.api.EngineGround;
import com.sysazo.config.api.EnginesGround;
import com.sysazo.config.api.system.OperatingSystem;
import com.sysazo.config.api.system.UnixOperatingSystem;
import com.sysazo.config.api.system.WindowsOperatingSystem;
import com.sysazo.config.settings.SettingsProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledOnOs;
import org.junit.jupiter.api.condition.OS;
import org.junit.jupiter.api.io.TempDir;

/**
 * ControlProcess run the way it is used: through the hieengine.sh that createScripts writes
 * (its own JVM with the engine_control jars), on one engine folder with the engine stand-in.
 */
@EnabledOnOs({OS.LINUX, OS.MAC})
class ControlProcessTest {

    // Absolute location of hieengine.sh in the current engine folder; it is null until newEngine
    // runs, and rc uses it as the command to start.
    private File script;
    // The single file every command writes to; redirecting to a File truncates it, so text() never
    // mixes the output of two commands.
    private File out;

    @Test
    void controlsOneEngine(@TempDir Path tmp) throws Exception {
        OperatingSystem os = new UnixOperatingSystem();
        // The engine folder returned here holds the hieengine.sh that every command below runs
        // through.
        EngineGround engine = newEngine(tmp, os, "control");
        // The finally block kills the engine through the script, so a failed assertion does not
        // leave the engine process running after the test ends.
        try {
            assertTrue(run(60, "status").contains("STOPPED"), text());
            assertTrue(run(120, "start").contains("ok"), text());
            assertTrue(run(30, "status").contains("STARTED"), text());
            assertFalse(os.isEngineRunning(engine.getEngineId().substring(1)));
            // The getProgress reply must begin with the phase Started and the value 100, separated
            // by ###.
            assertTrue(run(30, "getProgress").startsWith("Started###100###"), text());
            assertTrue(run(30, "loggerReset").contains("ok"), text());

            // The console command keeps streaming until rc's four-second limit destroys it, so rc
            // returns -1 here and the check uses only what reached the file before then.
            String console = run(4, "console");
            assertTrue(console.contains("started") && console.contains("Logger reset"), console);

            // Entries in the list reply have fields separated by #&&#: engine.xml must carry the
            // flag N, and jars must carry the flag Y with 0 in the next field.
            String list = run(30, "list", engine.getFile().getAbsolutePath());
            assertTrue(list.matches("(?s).*N#&&#\\d+#&&#\\d+#&&#engine\\.xml.*"), list);
            assertTrue(list.matches("(?s).*Y#&&#0#&&#\\d+#&&#jars.*"), list);

            // The JVM's thread dump text begins with "Full thread dump", so this shows that jstack
            // reached a running JVM.
            assertTrue(run(60, "jstack").contains("Full thread dump"), text());

            assertTrue(run(120, "restart").contains("ok"), text());
            assertTrue(run(30, "status").contains("STARTED"), text());

            assertTrue(run(60, "stop").contains("ok"), text());
            // The stop command can answer ok before the engine is down, so the status is polled
            // rather than checked once.
            waitForStatus("STOPPED");
            // The engine writes the stop request to console1.out in its folder, which readFile
            // reads.
            assertTrue(new String(engine.readFile("console1.out"), StandardCharsets.UTF_8).contains("Stop requested"));

            assertTrue(run(120, "start").contains("ok"), text());
            // The engine is started again so that kill is tested on a running engine and not only
            // on a stopped one.
            assertTrue(run(60, "kill").contains("ok"), text());
            waitForStatus("STOPPED");

            // An unknown command makes the script print the usage text; the next line checks the
            // start of its command list.
            assertTrue(run(30, "unknownCommand").contains("usage: ControlProcess"), text());
            assertTrue(text().contains("<start|stop|kill|status|restart|runCommand|console|l"), text());
        } finally {
            // The process is started directly instead of through rc, so cleanup neither rewrites
            // out nor returns early; it is bounded at 60 seconds.
            new ProcessBuilder(script.getAbsolutePath(), "kill").start().waitFor(60, TimeUnit.SECONDS);
        }
    }

    @Test
    void startFailsWhenTheEngineEndsAtOnce(@TempDir Path tmp) throws Exception {
        EngineGround engine = newEngine(tmp, new UnixOperatingSystem(), "crash");
        Path run = new File(engine.getFile(), "run.sh").toPath();
        // replaceFirst puts "exit 1" after the first line of run.sh, so the engine process ends as
        // soon as it is launched.
        Files.writeString(run, Files.readString(run).replaceFirst("\n", "\nexit 1\n"));
        // The start command must notice the early exit and report that the engine did not start,
        // within 90 seconds.
        assertTrue(run(90, "start").contains("Engine did not start"), text());
    }

    @Test
    void windowsRunEngineHandsTheProcessToTheConsumers(@TempDir Path tmp) throws Exception {
        // The class only runs on Linux or Mac, so this drives WindowsOperatingSystem's runEngine
        // without a Windows host; run.bat just contains "true".
        OperatingSystem os = new WindowsOperatingSystem();
        os.init(EngineFolders.settings(tmp.toFile()));
        Files.writeString(tmp.resolve("run.bat"), "true");
        List<Process> started = new ArrayList<>();
        // The single consumer collects every Process handed to it; exactly one must arrive for one
        // engine start.
        os.runEngine(tmp.toFile(), List.of(started::add));
        assertEquals(1, started.size());
    }

    @Test
    void runScriptKeepsAQuotedJavaOptionWhole(@TempDir Path tmp) throws Exception {
        OperatingSystem os = new UnixOperatingSystem();
        os.init(EngineFolders.settings(tmp.toFile()));
        // The Java options string contains a double-quoted value with a space;
        // -XshowSettings:properties together with -version prints the system properties and then
        // exits.
        os.createScripts("id", tmp.toFile(), ".", ".", List.of(), false,
                "-Dengine.title=\"Test engine\" -XshowSettings:properties -version", "");
        out = tmp.resolve("out.txt").toFile();
        // The error stream is merged into out because the JVM prints -XshowSettings output on its
        // error stream.
        Process process = new ProcessBuilder("sh", "run.sh").directory(tmp.toFile()).redirectErrorStream(true)
                .redirectOutput(out).start();
        // A run.sh that hangs is destroyed after 60 seconds, so the test fails on its assertion
        // instead of blocking.
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
        // The property reads "Test engine" only if the quoted option reached the JVM as a single
        // argument; split at the space, this value would not appear.
        assertTrue(text().contains("engine.title = Test engine"), text());
    }

    /** An engine folder with the stand-in under tmp/deployments; script and out point at its hieengine.sh and tmp/out.txt. */
    private EngineGround newEngine(Path tmp, OperatingSystem os, String externalId) throws Exception {
        // Settings are rooted at tmp/deployments, so the engine folder, and with it script, lie
        // under that folder.
        SettingsProvider provider = EngineFolders.settings(tmp.resolve("deployments").toFile());
        os.init(provider);
        EngineGround engine = EngineFolders.newEngine(new EnginesGround(provider), os, externalId);
        script = new File(engine.getFile(), "hieengine.sh");
        out = tmp.resolve("out.txt").toFile();
        return engine;
    }

    // Polls status every 500 ms for about 30 seconds, then asserts once more so that a timeout
    // fails with the last output as its message.
    private void waitForStatus(String state) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (!run(30, "status").contains(state) && System.currentTimeMillis() < end) {
            Thread.sleep(500);
        }
        assertTrue(run(30, "status").contains(state), text());
    }

    // Ignores rc's exit code, including -1 after a timeout, and returns whatever text the command
    // wrote.
    private String run(int seconds, String... args) throws Exception {
        rc(seconds, args);
        return text();
    }

    /** Runs hieengine.sh with args; after the given seconds the script is ended (console runs until then). */
    private int rc(int seconds, String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(script.getAbsolutePath());
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out).start();
        // On timeout the child processes are destroyed before the script, because destroying only
        // the script could leave a JVM it started running; -1 marks the timeout.
        if (!process.waitFor(seconds, TimeUnit.SECONDS)) {
            process.descendants().forEach(ProcessHandle::destroy);
            process.destroy();
            process.waitFor(30, TimeUnit.SECONDS);
            return -1;
        }
        return process.exitValue();
    }

    private String text() throws Exception {
        return Files.readString(out.toPath());
    }
}
