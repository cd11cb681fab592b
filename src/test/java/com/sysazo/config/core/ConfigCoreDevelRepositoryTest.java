package com.sysazo.config.core;

import com.sysazo.config.api.EngineFolders;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysazo.config.api.EngineProcessState;
import com.sysazo.config.api.EngineRun;
import com.sysazo.config.api.EnginesGround;
import com.sysazo.config.api.SyncLocalEngineRun;
import com.sysazo.config.api.hub.ConfigRepository;
import com.sysazo.config.core.repositories.LocalConfigRepository;
import com.sysazo.config.core.scenario.ScenariosResult;
import com.sysazo.config.core.scenario.ScenariosRunner;
import com.sysazo.config.settings.InMemorySettings;
import com.sysazo.config.settings.SettingsProvider;

import java.io.File;

import java.net.ServerSocket;
import java.nio.file.Files;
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
 * The sequences of the developer mains ConfigCoreTest and ConfigCoreScenarioTest (which read the fixed
 * folders /Users/devuser/projects/{test,hieengine,testrepo}), on the same layout in a temp folder: a
 * devel project (hieengine_config/src/com/sysazo/config/modules with module "core", and
 * build/libraries/idea-classpath.xml naming a jar of the engine stand-in), so the release is the
 * DevelRelease, plus a plain local repository as the other repository.
 */
@EnabledOnOs({OS.LINUX, OS.MAC})
class ConfigCoreDevelRepositoryTest {

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    private static ConfigCore core(File tmp) throws Exception {
        File project = new File(tmp, "hieengine");
        File modules = new File(project, "hieengine_config/src/com/sysazo/config/modules");
        write(new File(modules, "new_model.xml"), "<model><CONFIGURATOR_FOLDER name=\"Configurations\" id=\"Configurations\">"
                + "<MODULE name=\"Core\" id=\"core\"/>"
                + "<CONFIGURATOR_FOLDER name=\"deployments\" id=\"deployments\"><DEPLOYMENT name=\"Standard\" id=\"standard\">"
                + "<MODULE link=\"core\"/><PROPERTY name=\"greeting\" value=\"hello\"/></DEPLOYMENT></CONFIGURATOR_FOLDER>"
                + "<CONFIGURATOR_FOLDER name=\"scenarios\" id=\"scenarios\"><SCENARIO name=\"Smoke\" id=\"smoke\" type=\"scenarios\">"
                + "<MODULE link=\"core\"/><PROPERTY name=\"greeting\" value=\"hello\"/></SCENARIO></CONFIGURATOR_FOLDER>"
                + "</CONFIGURATOR_FOLDER></model>");
        write(new File(modules, "configs/config_core.xml"), "<config><moduleInfo type=\"singleton\"><shortDescription>Core</shortDescription>"
                + "<description>Core module</description></moduleInfo><box id=\"coreBox\" greeting=\"$$greeting(hi)$$\"/></config>");
        write(new File(modules, "settings/settings_core.xml"), "<settings><string id=\"greeting\" default=\"hi\"/></settings>");
        write(new File(modules, "macros/macros.txt"), "@@LOG_FILE(engine.log)@@\n");
        write(new File(modules, "dirs/scenarios/smoke/scenario.xml"), "<scenario><description>Ping</description><steps>"
                + "<send label=\"Ping core\" box=\"coreBox\">ping</send></steps></scenario>");
        write(new File(project, "build/libraries/idea-classpath.xml"), "<classpath><item>build/libraries/engine-standin.jar</item></classpath>");
        EngineFolders.writeStandInJar(new File(project, "build/libraries/engine-standin.jar"));
        File testRepo = new File(tmp, "testrepo");
        write(new File(testRepo, "new_model.xml"), "<model><CONFIGURATOR_FOLDER name=\"Configurations\" id=\"Configurations\"/></model>");

        File root = new File(tmp, "test");
        String javaPath = new File(System.getProperty("java.home"), "bin").getAbsolutePath();
        InMemorySettings settings = new InMemorySettings();
        settings.setDeploymentsDir(root.getAbsolutePath());
        settings.setJavaPath(javaPath);
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        settings.setMinEngineControlPort(port);
        settings.setMaxEngineControlPort(port);
        List<ConfigRepository> others = new ArrayList<>();
        others.add(new LocalConfigRepository(testRepo));
        return new ConfigCore(new LocalConfigRepository(modules, project), others, root,
                new EnginesGround(new SettingsProvider(settings)), javaPath, null, null, false);
    }

    @Test
    void configCoreTestSequence(@TempDir Path tmp) throws Exception {
        ConfigCore configCore = core(tmp.toFile());
        EngineRun engineRun = new SyncLocalEngineRun(configCore.createEngine("Configurations/deployments/Standard/Installation"));
        File engineRoot = engineRun.getRoot();
        try {
            assertEquals("devel", configCore.followPath("Configurations/deployments/Standard").getConfigContext().getRelease().getId());
            engineRun.runEngine();
            assertEquals(EngineProcessState.STARTED, engineRun.getState());
            engineRun.stopEngine(null);
            assertEquals(EngineProcessState.STOPPED, engineRun.getState());
        } finally {
            try {
                engineRun.killEngine();
            } catch (Exception ignored) {
            }
            engineRun.deleteEngine();
        }
        assertFalse(engineRoot.exists());
    }

    @Test
    void configCoreScenarioTestSequence(@TempDir Path tmp) throws Exception {
        ConfigCore configCore = core(tmp.toFile());
        List<String> messages = Collections.synchronizedList(new ArrayList<>());

        ScenariosResult result = new ScenariosRunner(false).runScenarios(configCore, configCore.followPath("Configurations/scenarios").getItems(),
                new HashMap<String, String>(), (message, type) -> messages.add(message));

        assertEquals(1, result.getAll(), messages.toString());
        assertEquals(List.of(), result.getErrorScenarios(), messages.toString());
        assertTrue(messages.stream().anyMatch(m -> m.contains("OK in")), messages.toString());
    }
}
