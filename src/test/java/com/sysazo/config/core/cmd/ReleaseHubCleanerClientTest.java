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
        // The hub holds no releases. The clean needs only the hub folder.
        hub.start();

        String out = HubFixture.captureOut(() -> ReleaseHubCleanerClient.main(hub.hubOptions(new File(dir, "root"))));

        // the hub prints its log with "[hub] " in front; the client prints it as it comes back
        assertTrue(out.lines().anyMatch(("Release hub clean of " + hub.hubRoot)::equals), out);
    }
}
