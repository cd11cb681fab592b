package com.sysazo.config.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysazo.config.api.system.OperatingSystem;
import com.sysazo.config.api.system.UnixOperatingSystem;
import com.sysazo.config.settings.SettingsProvider;
import com.sysazo.config.utils.FileUtils;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledOnOs;
import org.junit.jupiter.api.condition.OS;
import org.junit.jupiter.api.io.TempDir;

/**
 * EnginesGround.newEngine makes the engine folder, OperatingSystem.createScripts its scripts, and
 * the engine stand-in starts and stops through AsyncEngineProcess / LocalEngineRun.
 */
@EnabledOnOs({OS.LINUX, OS.MAC})
class EngineLifecycleTest {

    @Test
    void engineStartsAndStops(@TempDir Path tmp) throws Exception {
        SettingsProvider provider = EngineFolders.settings(tmp.toFile());
        OperatingSystem os = new UnixOperatingSystem();
        os.init(provider);
        EnginesGround grounds = new EnginesGround(provider);

        EngineGround engine = EngineFolders.newEngine(grounds, os, "lifecycle");
        File dir = engine.getFile();
        assertEquals(engine.getEngineId(), grounds.getEngineByExternalId("lifecycle").getEngineId());
        assertTrue(new File(dir, "engine.xml").isFile());
        assertTrue(new File(dir, "run.sh").canExecute());
        assertTrue(new File(dir, "hieengine.sh").canExecute());
        assertTrue(FileUtils.loadFileToString(new File(dir, "run.sh")).contains("-cp @classpath.txt com.sysazo.medicalflow.MedicalBoxManager"));
        assertEquals("\"jars/engine-standin.jar\"", FileUtils.loadFileToString(new File(dir, "classpath.txt")));
        assertTrue(new File(dir, "engine_control/engine-control.jar").isFile());

        LocalEngineRun run = new LocalEngineRun(os, engine);
        AsyncEngineProcess process = new AsyncEngineProcess(run);
        try {
            assertEquals(EngineProcessState.STOPPED, process.getState());
            process.startProcess(null, 60_000);
            assertEquals(EngineProcessState.STARTED, process.getState());
            assertEquals("Started", run.getProgress().getPhase());
            assertTrue(process.getConsole().contains("started"), process.getConsole());
            assertTrue(new File(dir, "engine.pid").isFile());

            process.stopProcess(null);
            long end = System.currentTimeMillis() + 30_000;
            while (process.getState() != EngineProcessState.STOPPED && System.currentTimeMillis() < end) {
                Thread.sleep(200);
            }
            assertEquals(EngineProcessState.STOPPED, process.getState());
            assertTrue(process.getConsole().contains("Stop requested"), process.getConsole());
        } finally {
            run.killEngine();
        }
    }
}
