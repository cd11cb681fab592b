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

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Self-update: start, upload of a new jar into &lt;upgrade root&gt;/deploy/libs, skip. */
class TeamRepositorySelfUpdateTest {

    @Test
    void uploadThenSkipUpdate(@TempDir Path tmp) throws Exception {
        try (TeamRepositoryFixture server = TeamRepositoryFixture.start(tmp)) {
            TeamRepositoryServerProxy proxy = server.connect("admin", "admin").getProxy();
            assertEquals("31", proxy.getVersion());
            File deploy = new File(tmp.toFile(), "deploy");
            File libs = new File(deploy, "libs");

            proxy.startUpdateVersion();
            assertTrue(libs.isDirectory());
            byte[] jar = new byte[100_000];
            for (int i = 0; i < jar.length; i++) {
                jar[i] = (byte) (i * 31);
            }
            proxy.uploadNodeVersionJar("teamrepository-new.jar",
                    new SizedInputStream(new ByteArrayInputStream(jar), jar.length), null);
            assertArrayEquals(jar, Files.readAllBytes(new File(libs, "teamrepository-new.jar").toPath()));
            assertThrows(Exception.class, () -> proxy.uploadNodeVersionJar("../outside.jar",
                    new SizedInputStream(new ByteArrayInputStream(jar), jar.length), null));
            assertFalse(new File(deploy, "outside.jar").exists());

            proxy.skipUpdateVersion();
            assertTrue(deploy.isDirectory());
            assertFalse(libs.exists());
            assertEquals("31", server.connect("admin", "admin").getProxy().getVersion());
        }
    }
}
