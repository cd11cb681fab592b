/*
 * Runs SnapshotsManager in a child JVM against a hub that holds an expired snapshot, a regular
 * release and a git build command. The first test checks that a snapshot built from tag v2 appears
 * and that only the expired one is deleted from the model and the disk. The second test checks the
 * usage text and exit code when no arguments are given.
 */
package com.sysazo.config.core.cmd;

import static org.junit.jupiter.api.Assertions.*;

import com.sysazo.config.core.snapshots.SnapshotsManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** snapshots.SnapshotsManager: builds a new snapshot release from git on the hub and deletes the expired ones. */
class SnapshotsManagerTest {

    @TempDir
    File dir;
    HubFixture hub;

    @AfterEach
    void stop() {
        if (hub != null)
            hub.stop();
    }

    @Test
    void buildsNewSnapshotAndDeletesExpiredOne() throws Exception {
        // The test is skipped, not failed, where git cannot be started.
        Assumptions.assumeTrue(HubFixture.gitAvailable(), "git is needed by the build command");
        hub = new HubFixture(dir);
        // Folder "1" is snapshots, and this release's 2020 date is far older than the "-t 7d"
        // limit, so it is the one to expire.
        hub.addRelease("1", "3", "snap-20200101000000", "01/01/2020 00:00", "m1");
        hub.addRelease("2", "4", "rel-1.0", "01/02/2024 10:00", "m1");
        hub.gitBuildCommand(dir);
        hub.start();

        // the manager's root folder is ".": run it in a work folder of its own
        String out = HubFixture.runMain(SnapshotsManager.class, new File(dir, "work"), List.of("-H", hub.url(), "-U", HubFixture.USER,
                "-P", HubFixture.PASSWORD, "-n", "snap-", "-s", "yyyyMMddHHmmss", "-p", "snapshots", "-t", "7d", "-i", "v2")).output();

        assertTrue(out.contains("Expired releases:\n\n - [3] snap-20200101000000"), out);
        assertTrue(out.contains("Deleting release snap-20200101000000"), out);
        assertTrue(out.contains("Done!"), out);
        String model = Files.readString(new File(hub.hubRoot, "hub_model.xml").toPath(), StandardCharsets.UTF_8);
        assertFalse(model.contains("snap-20200101000000"), model);
        // The new release takes id 5, after ids 3 and 4. Its name is the "-n" prefix followed by a
        // timestamp in the 14-digit "-s" pattern, and its type is the "-i" tag.
        assertTrue(model.matches("(?s).*<RELEASE name=\"snap-\\d{14}\" id=\"5\" type=\"v2\".*"), model);
        assertFalse(new File(hub.hubRoot, "releases/3").exists());
        // configs/m2.xml exists only at tag v2, so its presence proves that v2 rather than v1 was
        // exported.
        assertTrue(new File(hub.hubRoot, "releases/5/configs/m2.xml").isFile());
        assertTrue(new File(hub.hubRoot, "releases/4").isDirectory());
    }

    @Test
    void printsHelpAndExits1WithoutArguments() throws Exception {
        String java = new File(System.getProperty("java.home"), "bin/java").getAbsolutePath();
        // This test calls ProcessBuilder directly instead of runMain and gives no working
        // directory, because no hub or files are involved.
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), SnapshotsManager.class.getName())
                .redirectErrorStream(true).start();
        // The output is read to the end before waitFor, so the child cannot block on a full pipe.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(1, p.waitFor(), out);
        assertTrue(out.contains("usage: SnapshotsManager"), out);
        assertTrue(out.contains("-i,--gitIdentifier <arg>"), out);
    }
}
