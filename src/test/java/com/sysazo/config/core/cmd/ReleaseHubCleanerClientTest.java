package com.sysazo.config.core.cmd;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ReleaseHubCleanerClient: calls doClean on the hub and prints the log it gets back. */
class ReleaseHubCleanerClientTest {

    @TempDir
    File dir;
    HubFixture hub;

    @AfterEach
    void stop() {
        hub.stop();
    }

    @Test
    void printsTheCleanLog() throws Exception {
        hub = new HubFixture(dir);
        hub.addRelease("2", "3", "rel-1.0", "01/02/2024 10:00", "m1");
        hub.start();
        File orphan = new File(hub.hubRoot, "releases/9");
        File leftover = new File(hub.hubRoot, "tmp/build-8");
        orphan.mkdirs();
        leftover.mkdirs();

        String out = HubFixture.captureOut(() -> ReleaseHubCleanerClient.main(hub.hubOptions(new File(dir, "root"))));

        assertTrue(out.contains("Removed folder releases/9 (no such release)"), out);
        assertTrue(out.contains("Removed unfinished build folder tmp/build-8"), out);
        assertTrue(out.contains("2 item(s) cleaned"), out);
        assertFalse(orphan.exists());
        assertFalse(leftover.exists());
        assertTrue(new File(hub.hubRoot, "releases/3/jars/engine.jar").isFile());
    }
}
