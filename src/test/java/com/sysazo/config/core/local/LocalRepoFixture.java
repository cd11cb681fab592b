package com.sysazo.config.core.local;

import com.sysazo.config.api.EngineFolders;
import com.sysazo.config.api.EngineGround;
import com.sysazo.config.api.EnginesGround;
import com.sysazo.config.api.hub.ConfigRepository;
import com.sysazo.config.core.ConfigCore;
import com.sysazo.config.core.repositories.LocalConfigRepository;
import com.sysazo.config.core.repositories.OfflineHubConfigRepository;
import com.sysazo.config.settings.InMemorySettings;
import com.sysazo.config.settings.SettingsProvider;

import java.io.File;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.List;

/**
 * Test support: a local repository folder (new_model.xml with a release link, a deployment and a
 * scenario that link the release's module) next to an offline release folder ("hub": release.xml,
 * jars/ with a jar of the engine stand-in, new_model.xml with the release and its module), and a
 * ConfigCore over both whose engines go to root/engines on one free port.
 */
public final class LocalRepoFixture {

    /**
     * The folder names and the deployment name from the local model, joined by slashes:
     * Configurations, deployments, Standard.
     */
    public static final String DEPLOYMENT_PATH = "Configurations/deployments/Standard";
    public static final String SCENARIOS_PATH = "Configurations/scenarios";

    public final File releaseDir;
    public final File repoDir;
    public final File root;
    public final int enginePort;
    public final EnginesGround enginesGround;
    public final ConfigCore core;

    /**
     * tmp must exist and be writable. Only root is made up front; release and repo are created by
     * write when their first file goes in.
     */
    public LocalRepoFixture(File tmp) throws Exception {
        releaseDir = new File(tmp, "release");
        repoDir = new File(tmp, "repo");
        root = new File(tmp, "root");
        root.mkdirs();
        writeRelease(releaseDir);
        writeLocalRepository(repoDir);

        InMemorySettings settings = new InMemorySettings();
        settings.setDeploymentsDir(new File(root, "engines").getAbsolutePath());
        settings.setJavaPath(javaBinDir());
        enginePort = freePort();
        // Min and max are the same port, so the engines have exactly that one control port to use.
        settings.setMinEngineControlPort(enginePort);
        settings.setMaxEngineControlPort(enginePort);
        enginesGround = new EnginesGround(new SettingsProvider(settings));

        List<ConfigRepository> others = new ArrayList<>();
        others.add(new OfflineHubConfigRepository(releaseDir));
        // The release folder enters only as the single OfflineHubConfigRepository in others; the
        // trailing null, null and false are the same for every fixture.
        core = new ConfigCore(new LocalConfigRepository(repoDir), others, root, enginesGround, javaBinDir(), null, null, false);
    }

    /** Offline release R1 with module "core" (a box whose greeting comes from the profile). */
    static void writeRelease(File dir) throws IOException {
        // release.xml names the jar that the next lines place in jars/, so the two file names must
        // stay the same.
        write(new File(dir, "release.xml"), "<release id=\"R1\" name=\"Release 1\"><jar>engine-standin.jar</jar></release>");
        File jars = new File(dir, "jars");
        jars.mkdirs();
        EngineFolders.writeStandInJar(new File(jars, "engine-standin.jar"));
        write(new File(dir, "new_model.xml"), """
                <?xml version="1.0" encoding="UTF-8"?>
                <model>
                    <RELEASE name="Release 1" id="R1">
                        <MODULE name="Core" id="R1*core"/>
                    </RELEASE>
                </model>
                """);
        // The box greeting is the placeholder $$greeting$$. settings/core.xml below declares
        // greeting with the default hi, and the local deployment and scenario both set it to
        // hello.
        write(new File(dir, "configs/core.xml"), """
                <?xml version="1.0" encoding="UTF-8"?>
                <config>
                    <moduleInfo type="singleton">
                        <shortDescription>Core</shortDescription>
                        <description>Core module</description>
                    </moduleInfo>
                    <box id="coreBox" greeting="$$greeting$$"/>
                </config>
                """);
        write(new File(dir, "settings/core.xml"), """
                <?xml version="1.0" encoding="UTF-8"?>
                <settings>
                    <string id="greeting" default="hi"/>
                </settings>
                """);
    }

    /** Local repository: release link, deployment "Standard" and scenario "Smoke". */
    static void writeLocalRepository(File dir) throws IOException {
        write(new File(dir, "new_model.xml"), """
                <?xml version="1.0" encoding="UTF-8"?>
                <model>
                    <CONFIGURATOR_FOLDER name="Configurations" id="Configurations">
                        <RELEASE link="hub@R1"/>
                        <CONFIGURATOR_FOLDER name="deployments" id="deployments">
                            <DEPLOYMENT name="Standard" id="standard">
                                <MODULE link="hub@core"/>
                                <PROPERTY name="greeting" value="hello"/>
                            </DEPLOYMENT>
                        </CONFIGURATOR_FOLDER>
                        <CONFIGURATOR_FOLDER name="scenarios" id="scenarios">
                            <SCENARIO name="Smoke" id="smoke" type="scenarios">
                                <MODULE link="hub@core"/>
                                <PROPERTY name="greeting" value="hello"/>
                            </SCENARIO>
                        </CONFIGURATOR_FOLDER>
                    </CONFIGURATOR_FOLDER>
                </model>
                """);
        // Scenario body for Smoke. Its path repeats the folder id scenarios and the scenario id
        // smoke from the model above, and its one step sends ping to coreBox, the box id in
        // configs/core.xml.
        write(new File(dir, "dirs/scenarios/smoke/scenario.xml"), """
                <?xml version="1.0" encoding="UTF-8"?>
                <scenario>
                    <description>Sends one step to the core box</description>
                    <steps>
                        <send label="Ping core" box="coreBox">ping</send>
                    </steps>
                </scenario>
                """);
    }

    static void write(File file, String text) throws IOException {
        // Parent folders are made first, so nested paths such as configs/core.xml can be written
        // into a fresh folder; Files.writeString overwrites an existing file.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
    }

    /**
     * The bin folder of the JVM running the tests, taken from the java.home property.
     */
    public static String javaBinDir() {
        return new File(System.getProperty("java.home"), "bin").getAbsolutePath();
    }

    static int freePort() throws IOException {
        // Port 0 lets the system pick a free port; the socket is closed on return and only the
        // number is kept.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public EngineGround engineByName(String name) throws Exception {
        // Linear search over the engines. It returns null when no engine has that name, and a null
        // name throws NullPointerException at equals.
        for (EngineGround engine : enginesGround.getEngines()) {
            if (name.equals(engine.getName())) {
                return engine;
            }
        }
        return null;
    }
}
