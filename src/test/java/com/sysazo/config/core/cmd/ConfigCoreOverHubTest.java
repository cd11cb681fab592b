/*
 * Starts a HubFixture hub holding one release, turns the fixture's hub options plus -J and the
 * JVM's bin folder into a parsed command line, and lets ConfigCoreCommandLineProvider build a
 * ConfigCore from it. The test then browses the hub tree by path, reads the release's module list,
 * downloads its jars and checks they land under the root's jars folder. A second hub with a
 * release of the same name, opened through the same provider with a different root, must yield
 * that hub's module.
 */
package com.sysazo.config.core.cmd;

import static org.junit.jupiter.api.Assertions.*;

import com.sysazo.config.api.hub.Release;
import com.sysazo.config.core.ConfigCore;
import com.sysazo.config.core.ConfigCoreResponse;
import com.sysazo.config.core.cmd.utilproviders.ConfigCoreCommandLineProvider;
import com.sysazo.config.core.release.SimpleMultipleDownloaderHandler;
import com.sysazo.config.core.virtual.VirtualConfigItemRecord;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.cli.DefaultParser;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ConfigCore built by ConfigCoreCommandLineProvider (-H -U -P -R -J) over the hub: browse a release, download its jars. */
class ConfigCoreOverHubTest {

    @TempDir
    File dir;
    HubFixture hub;

    @AfterEach
    void stop() {
        hub.stop();
    }

    @Test
    void browsesReleaseAndDownloadsItsJars() throws Exception {
        hub = new HubFixture(dir);
        hub.addRelease("2", "3", "rel-1.0", "01/02/2024 10:00", "m1");
        hub.start();
        File root = new File(dir, "root");
        String javaBin = new File(System.getProperty("java.home"), "bin").getAbsolutePath();
        ConfigCoreCommandLineProvider provider = new ConfigCoreCommandLineProvider();
        // Arrays.copyOf pads the copy with two nulls, which the next two lines fill with -J and
        // its value.
        String[] args = hub.hubOptions(root);
        String[] all = java.util.Arrays.copyOf(args, args.length + 2);
        all[args.length] = "-J";
        all[args.length + 1] = javaBin;
        // The parsed command line has to be set before get(), which builds the core from it.
        provider.setCmd(new DefaultParser().parse(provider.createOptions(), all));
        ConfigCore core = provider.get();

        assertEquals("hub", core.getPrimaryRepository().getRepositoryId());
        // goInside(null) lists the hub's top level.
        assertEquals(List.of("releases", "snapshots"), names(core.goInside(null)));
        ConfigCoreResponse release = core.followPath("releases/rel-1.0");
        assertEquals(List.of("Configurations"), names(release));
        assertTrue(names(core.followPath("releases/rel-1.0/Configurations")).containsAll(List.of("Scenarios", "Dev")));
        assertNotNull(core.findItemByPath("releases/rel-1.0/Configurations/Scenarios/Smoke"));

        Release r = release.getConfigContext().getRelease();
        assertEquals("rel-1.0", r.getName());
        assertEquals("m1", r.getModules().get(0).getId());
        // needDownload is true before ensureRelease and false after it, so ensureRelease is what
        // fetches the release's files here.
        assertTrue(r.needDownload());
        assertTrue(r.ensureRelease(new SimpleMultipleDownloaderHandler()));
        assertFalse(r.needDownload());
        List<String> classPath = r.getClassPath(new SimpleMultipleDownloaderHandler());
        // The fixture's release yields two jars, each an existing file under root/jars, the root
        // given to hubOptions.
        assertEquals(2, classPath.size());
        for (String jar : classPath) {
            assertTrue(jar.startsWith(new File(root, "jars").getAbsolutePath()), jar);
            assertTrue(new File(jar).isFile(), jar);
        }

        // a second hub holding a release of the same id gives its own release
        HubFixture other = new HubFixture(new File(dir, "other"));
        other.addRelease("2", "3", "rel-1.0", "01/02/2024 10:00", "m2");
        other.start();
        try {
            // Only the hub options are passed this time, without -J, and with root2 as the root.
            provider.setCmd(new DefaultParser().parse(provider.createOptions(), other.hubOptions(new File(dir, "root2"))));
            assertEquals("m2", provider.get().followPath("releases/rel-1.0").getConfigContext().getRelease().getModules().get(0).getId());
        } finally {
            other.stop();
        }
    }

    /**
     * Keeps the order in which the response lists the items, so the equality checks also check
     * order.
     */
    private static List<String> names(ConfigCoreResponse response) {
        return response.getItems().stream().map(VirtualConfigItemRecord::getName).collect(Collectors.toList());
    }
}
