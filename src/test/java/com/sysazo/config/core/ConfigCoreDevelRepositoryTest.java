/*
 * Builds a minimal devel project under a temporary folder, opens it through a
 * LocalConfigRepository given both the modules folder and the project folder, and asks ConfigCore
 * to create the engine of the Standard deployment. The model, config, settings and macros files
 * give one module, core, whose box reads the deployment property greeting. The classpath file and
 * the engine features file sit at the project level. The assertions check that the deployment's
 * release id is devel and that the created engine's root holds an engine_features.xml carrying the
 * project's feature attribute.
 */
package com.sysazo.config.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysazo.config.api.EngineRun;
import com.sysazo.config.api.EnginesGround;
import com.sysazo.config.api.WorldsBindingConstants;
import com.sysazo.config.core.repositories.LocalConfigRepository;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledOnOs;
import org.junit.jupiter.api.condition.OS;
import org.junit.jupiter.api.io.TempDir;

/**
 * ConfigCore over a devel project in a temp folder, the layout the developer main ConfigCoreTest reads from
 * /Users/devuser/projects/hieengine (hieengine_config/src/com/sysazo/config/modules with module "core",
 * build/libraries/idea-classpath.xml, medicalflow/src/com/sysazo/medicalflow/engine_features.xml), so the
 * release is the DevelRelease: the engine created from it gets the project's engine features. It is not run.
 */
@EnabledOnOs({OS.LINUX, OS.MAC})
class ConfigCoreDevelRepositoryTest {

    // Creates the missing parent folders first, because every file written here sits several
    // folders below the temporary root; Files.writeString then creates or replaces the file.
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    @Test
    void createsTheEngineOfADevelProject(@TempDir Path tmpPath) throws Exception {
        File tmp = tmpPath.toFile();
        File project = new File(tmp, "hieengine");
        File modules = new File(project, "hieengine_config/src/com/sysazo/config/modules");
        write(new File(modules, "new_model.xml"), "<model><CONFIGURATOR_FOLDER name=\"Configurations\" id=\"Configurations\">"
                + "<MODULE name=\"Core\" id=\"core\"/>"
                + "<CONFIGURATOR_FOLDER name=\"deployments\" id=\"deployments\"><DEPLOYMENT name=\"Standard\" id=\"standard\">"
                + "<MODULE link=\"core\"/><PROPERTY name=\"greeting\" value=\"hello\"/></DEPLOYMENT></CONFIGURATOR_FOLDER>"
                + "</CONFIGURATOR_FOLDER></model>");
        // The box refers to greeting with a default in parentheses, hi, which matches the default
        // declared in the settings file below.
        write(new File(modules, "configs/config_core.xml"), "<config><moduleInfo type=\"singleton\"><shortDescription>Core</shortDescription>"
                + "<description>Core module</description></moduleInfo><box id=\"coreBox\" greeting=\"$$greeting(hi)$$\"/></config>");
        write(new File(modules, "settings/settings_core.xml"), "<settings><string id=\"greeting\" default=\"hi\"/></settings>");
        write(new File(modules, "macros/macros.txt"), "@@LOG_FILE(engine.log)@@\n");
        write(new File(project, "build/libraries/idea-classpath.xml"), "<classpath><item>build/libraries/engine.jar</item></classpath>");
        // Written at the path the api constant names, relative to the project folder; its
        // jstackToCss attribute is what the final assertion looks for in the engine's copy.
        write(new File(project, WorldsBindingConstants.ENGINE_FEATURES_XML_PATH), "<releaseFeatures jstackToCss=\"1\"/>");
        File root = new File(tmp, "test");
        // The bin folder of the JVM running the test serves as the Java path for both the settings
        // provider and ConfigCore.
        String javaPath = new File(System.getProperty("java.home"), "bin").getAbsolutePath();
        ConfigCore configCore = new ConfigCore(new LocalConfigRepository(modules, project), new ArrayList<>(), root,
                new EnginesGround(ConfigCore.settingsProvider(root, javaPath, null, null)), javaPath, null, null, false);

        // The engine path ends in Installation, one level below the Standard deployment whose
        // release is checked next.
        EngineRun engine = configCore.createEngine("Configurations/deployments/Standard/Installation");

        assertEquals("devel", configCore.followPath("Configurations/deployments/Standard").getConfigContext().getRelease().getId());
        String features = Files.readString(new File(engine.getRoot(), "engine_features.xml").toPath());
        assertTrue(features.contains("jstackToCss=\"1\""), features);
    }
}
