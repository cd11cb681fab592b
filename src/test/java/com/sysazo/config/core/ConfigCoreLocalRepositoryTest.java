/*
 * Exercises ConfigCore over a local repository plus an offline release folder, both set up in a
 * temp directory by LocalRepoFixture. One test walks the item tree by path, creates an engine from
 * the Installation item, drives it through SyncLocalEngineRun, and checks that deleting it removes
 * the folder and leaves the engines ground empty. The other two tests rewrite the fixture's
 * new_model.xml, and in one case the release's settings/core.xml, and only then build a new
 * ConfigCore, so that instance reads the edited files. They check that a module reached both
 * directly and through an architecture is listed once, and that a folder named inside an XML
 * snippet property is deployed into the engine.
 */
package com.sysazo.config.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysazo.config.api.EngineProcessState;
import com.sysazo.config.api.EngineRun;
import com.sysazo.config.api.Message;
import com.sysazo.config.api.SyncLocalEngineRun;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.core.local.LocalRepoFixture;
import com.sysazo.config.core.repositories.LocalConfigRepository;
import com.sysazo.config.core.repositories.OfflineHubConfigRepository;
import com.sysazo.config.core.virtual.VirtualConfigItemRecord;
import com.sysazo.config.utils.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledOnOs;
import org.junit.jupiter.api.condition.OS;
import org.junit.jupiter.api.io.TempDir;

/**
 * ConfigCore over a LocalConfigRepository (with the release from an offline release folder):
 * browse by path, create an engine from the deployment, start the engine stand-in, read its
 * console and state, stop and delete it.
 */
@EnabledOnOs({OS.LINUX, OS.MAC})
class ConfigCoreLocalRepositoryTest {

    // Keeps the response's item order, so comparing against a List also checks the order.
    private static List<String> names(ConfigCoreResponse response) {
        return response.getItems().stream().map(VirtualConfigItemRecord::getName).collect(Collectors.toList());
    }

    @Test
    void browseCreateStartStopDelete(@TempDir Path tmp) throws Exception {
        LocalRepoFixture fixture = new LocalRepoFixture(tmp.toFile());
        ConfigCore core = fixture.core;

        List<String> top = names(core.followPath("Configurations"));
        // containsAll is used so that other top-level entries do not fail the test.
        assertTrue(top.containsAll(List.of("deployments", "scenarios", "hub@Release 1")), top.toString());
        assertEquals(ConfigItemRecordType.DEPLOYMENT,
                core.findItemByPath(LocalRepoFixture.DEPLOYMENT_PATH).getLastConfigRecord().getType());
        assertTrue(names(core.followPath(LocalRepoFixture.DEPLOYMENT_PATH)).containsAll(List.of("hub@Core", "greeting", "Installation")));
        String installation = LocalRepoFixture.DEPLOYMENT_PATH + "/Installation";
        // An exact list: the Installation item must hold only these two files, in this order.
        assertEquals(List.of("config.xml", "profile.xml"), names(core.followPath(installation)));

        // The asserts below expect createEngine to produce an engine whose root holds the
        // Installation item's config.xml and profile.xml.
        EngineRun run = new SyncLocalEngineRun(core.createEngine(installation));
        // root is kept outside the try block so that after deleteEngine the test can check the
        // folder is gone.
        File root = run.getRoot();
        try {
            // The created engine is registered under the item's full path as its name.
            assertEquals(installation, fixture.engineByName(installation).getName());
            assertTrue(FileUtils.loadFileToString(new File(root, "config.xml")).contains("<box id=\"coreBox\""));
            assertTrue(FileUtils.loadFileToString(new File(root, "profile.xml")).contains("<greeting>hello</greeting>"));
            assertEquals(EngineProcessState.STOPPED, run.getState());

            // The state is read right after this call with no polling, so runEngine must return
            // only once the engine has started.
            run.runEngine();
            assertEquals(EngineProcessState.STARTED, run.getState());
            assertEquals("Started", run.getProgress().getPhase());
            // The console is fetched with a null argument; it must contain a line naming this
            // engine's id.
            List<String> console = run.getConsole(null).stream().map(Message::getValue).collect(Collectors.toList());
            assertTrue(console.contains("Engine " + run.getEngineId() + " started"), console.toString());

            // As with start, the stop call must have completed before it returns, because STOPPED
            // is asserted immediately.
            run.stopEngine(null);
            assertEquals(EngineProcessState.STOPPED, run.getState());
        } finally {
            // Any failure from kill is swallowed, so deleteEngine still runs when the engine is
            // already stopped.
            try {
                run.killEngine();
            } catch (Exception ignored) {
            }
            run.deleteEngine();
        }
        assertFalse(root.exists());
        // After deletion the engines list must be present but empty, not null.
        assertNotNull(fixture.enginesGround.getEngines());
        assertTrue(fixture.enginesGround.getEngines().isEmpty());
    }

    @Test
    void moduleOfTheDeploymentAndOfItsArchitectureIsListedOnce(@TempDir Path tmp) throws Exception {
        LocalRepoFixture fixture = new LocalRepoFixture(tmp.toFile());
        File model = new File(fixture.repoDir, "new_model.xml");
        // The group captures the DEPLOYMENT opening tag. The replacement puts an ARCHITECTURE with
        // a MODULE link to hub@core in front of it, and through $1 re-emits the tag followed by a
        // link to that architecture, so the core module is reached by two routes.
        Files.writeString(model.toPath(), Files.readString(model.toPath()).replaceFirst("(<DEPLOYMENT name=\"Standard\" id=\"standard\">)",
                "<ARCHITECTURE name=\"Arch\" id=\"arch\"><MODULE link=\"hub@core\"/></ARCHITECTURE>$1<ARCHITECTURE link=\"arch\"/>"));
        // Built after the model edit so that this ConfigCore reads the changed new_model.xml.
        ConfigCore core = new ConfigCore(new LocalConfigRepository(fixture.repoDir), new ArrayList<>(List.of(new OfflineHubConfigRepository(fixture.releaseDir))),
                fixture.root, fixture.enginesGround, LocalRepoFixture.javaBinDir(), null, null, false);

        List<String> names = names(core.followPath(LocalRepoFixture.DEPLOYMENT_PATH));
        // Exactly one name ending in Core means the module reached through both routes is listed
        // once.
        assertEquals(1, names.stream().filter(name -> name.endsWith("Core")).count(), names.toString());
    }

    @Test
    void xmlSnippetNamingALinkedFolderDeploys(@TempDir Path tmp) throws Exception {
        LocalRepoFixture fixture = new LocalRepoFixture(tmp.toFile());
        Path settings = new File(fixture.releaseDir, "settings/core.xml").toPath();
        // Adds an xmlSnippet setting with id mapping and canContainFolders="yes" just before the
        // closing settings tag of the release's core.xml.
        Files.writeString(settings, Files.readString(settings).replace("</settings>", "<xmlSnippet id=\"mapping\" canContainFolders=\"yes\"/></settings>"));
        File model = new File(fixture.repoDir, "new_model.xml");
        // The deployment gets a DIR named conf and a mapping PROPERTY whose CDATA snippet names
        // that folder through folderName.
        Files.writeString(model.toPath(), Files.readString(model.toPath()).replaceFirst("(<DEPLOYMENT name=\"Standard\" id=\"standard\">)",
                "$1<DIR name=\"conf\" id=\"conf\" type=\"conf\"/><PROPERTY name=\"mapping\"><![CDATA[<map folderName=\"conf\"/>]]></PROPERTY>"));
        // The DIR's content lives under dirs/conf/conf in the repository; a.txt holding "a" is the
        // file expected in the engine.
        new File(fixture.repoDir, "dirs/conf/conf").mkdirs();
        Files.writeString(new File(fixture.repoDir, "dirs/conf/conf/a.txt").toPath(), "a");
        ConfigCore core = new ConfigCore(new LocalConfigRepository(fixture.repoDir), new ArrayList<>(List.of(new OfflineHubConfigRepository(fixture.releaseDir))),
                fixture.root, fixture.enginesGround, LocalRepoFixture.javaBinDir(), null, null, false);

        EngineRun run = new SyncLocalEngineRun(core.createEngine(LocalRepoFixture.DEPLOYMENT_PATH + "/Installation"));
        try {
            // conf/a.txt with content "a" in the engine root shows that the folder named by the
            // snippet was copied in.
            assertEquals("a", FileUtils.loadFileToString(new File(run.getRoot(), "conf/a.txt")));
        } finally {
            run.deleteEngine();
        }
    }
}
