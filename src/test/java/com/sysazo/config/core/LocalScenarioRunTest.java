/*
 * Runs the scenarios folder of a LocalRepoFixture repository through ScenariosRunner and checks
 * the outcome from three sides: the result counts, the progress messages passed to the callback,
 * and the fixture's EnginesGround, which must hold no engine once the run is over.
 */
package com.sysazo.config.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysazo.config.core.local.LocalRepoFixture;
import com.sysazo.config.core.scenario.ScenariosResult;
import com.sysazo.config.core.scenario.ScenariosRunner;
import com.sysazo.config.core.virtual.VirtualConfigItemRecord;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledOnOs;
import org.junit.jupiter.api.condition.OS;
import org.junit.jupiter.api.io.TempDir;

/**
 * ScenariosRunner runs the local repository's scenario: it deploys and starts an engine (the
 * stand-in) from the scenario, sends the scenario.xml step to it through DirectEngineExecutor and
 * the engine's /handleStepRequest, then stops and deletes the engine.
 */
@EnabledOnOs({OS.LINUX, OS.MAC})
class LocalScenarioRunTest {

    @Test
    void scenarioRunsAgainstEngine(@TempDir Path tmp) throws Exception {
        LocalRepoFixture fixture = new LocalRepoFixture(tmp.toFile());
        List<VirtualConfigItemRecord> scenarios = fixture.core.followPath(LocalRepoFixture.SCENARIOS_PATH).getItems();
        // Synchronised so the callback can add messages from whichever thread the runner uses;
        // only the message text is kept and the type is dropped.
        List<String> messages = Collections.synchronizedList(new ArrayList<>());

        ScenariosResult result = new ScenariosRunner(false).runScenarios(fixture.core, scenarios, new HashMap<>(),
                (message, type) -> messages.add(message));

        // Each assertion prints the collected messages when it fails, so a broken run shows the
        // runner's own log.
        assertEquals(1, result.getAll(), messages.toString());
        assertEquals(List.of(), result.getErrorScenarios(), messages.toString());
        assertTrue(messages.stream().anyMatch(m -> m.endsWith("Executing step: 1. Ping core")), messages.toString());
        assertTrue(messages.stream().anyMatch(m -> m.contains("OK in")), messages.toString());
        assertTrue(fixture.enginesGround.getEngines().isEmpty());
    }
}
