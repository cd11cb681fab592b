package com.sysazo.config.teamrepository;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysazo.config.api.team.TeamRepositoryServerProxy;
import com.sysazo.config.utils.streams.SizedInputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Self-update: start, upload of a new jar into &lt;upgrade root&gt;/deploy/libs, skip, stop (redeploy.sh and exit). */
class TeamRepositorySelfUpdateTest {

    @Test
    void uploadSkipAndStopUpdate(@TempDir Path tmp) throws Exception {
        try (TeamRepositoryFixture server = TeamRepositoryFixture.start(tmp)) {
            TeamRepositoryServerProxy proxy = server.connect("admin", "admin").getProxy();
            // The server reports version "31" both before and after a skipped update.
            assertEquals("31", proxy.getVersion());
            // The upgrade root is the server's working folder, the test's temp dir.
            File deploy = new File(tmp.toFile(), "deploy");
            File libs = new File(deploy, "libs");

            proxy.startUpdateVersion();
            assertTrue(libs.isDirectory());
            // 100,000 bytes of a varying pattern, i * 31 cut to a byte, so a reordered or cut
            // upload fails the compare.
            byte[] jar = new byte[100_000];
            for (int i = 0; i < jar.length; i++) {
                jar[i] = (byte) (i * 31);
            }
            proxy.uploadNodeVersionJar("teamrepository-new.jar",
                    new SizedInputStream(new ByteArrayInputStream(jar), jar.length), null);
            assertArrayEquals(jar, Files.readAllBytes(new File(libs, "teamrepository-new.jar").toPath()));
            // A name leading out of libs is refused and writes nothing into deploy.
            assertThrows(Exception.class, () -> proxy.uploadNodeVersionJar("../outside.jar",
                    new SizedInputStream(new ByteArrayInputStream(jar), jar.length), null));
            assertFalse(new File(deploy, "outside.jar").exists());

            // Skip removes libs but keeps deploy, and the server keeps running.
            proxy.skipUpdateVersion();
            assertTrue(deploy.isDirectory());
            assertFalse(libs.exists());
            assertEquals("31", server.connect("admin", "admin").getProxy().getVersion());

            // stop runs <upgrade root>/redeploy.sh, then the server exits with 1
            File redeploy = new File(tmp.toFile(), "redeploy.sh");
            // The script writes a relative path, so redeployed.txt shows that it ran in the
            // upgrade root.
            Files.writeString(redeploy.toPath(), "#!/bin/sh\necho redeployed > redeployed.txt\n");
            assertTrue(redeploy.setExecutable(true));
            // The server may exit before it answers, so an error from this call is ignored; the
            // exit code and the script output are the checks.
            try {
                proxy.stopUpdateVersion();
            } catch (Exception connectionClosedByExit) {
            }
            assertTrue(server.server.waitFor(30, TimeUnit.SECONDS));
            assertEquals(1, server.server.exitValue());
            assertEquals("redeployed", Files.readString(new File(tmp.toFile(), "redeployed.txt").toPath()).trim());
        }
    }
}
