/*
 * Starts the team repository server on an emptied database and signs in as admin to check the two
 * root folders it creates. It also checks that a wrong password or unknown user is refused, and
 * that a restart on the same database leaves the roots as they were.
 */
package com.sysazo.config.teamrepository;

import static com.sysazo.config.teamrepository.TeamRepositoryFixture.assertRefused;
import static com.sysazo.config.teamrepository.TeamRepositoryFixture.named;
import static com.sysazo.config.teamrepository.TeamRepositoryFixture.names;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.core.repositories.TeamConfigRepository;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** First start on an empty database makes the Configurations and Users folders; admin logs in. */
class TeamRepositoryFirstStartTest {

    @Test
    void firstStartCreatesRootFoldersAndChecksAdminPassword(@TempDir Path tmp) throws Exception {
        try (TeamRepositoryFixture server = TeamRepositoryFixture.start(tmp)) {
            TeamConfigRepository admin = server.connect("admin", "admin");
            assertEquals("team", admin.getRepositoryId());
            // An empty path list reads the top level.
            List<ConfigItemRecord> roots = admin.getItems(new ArrayList<>(), "");
            // names keeps the server's order, so Configurations must also come before Users.
            assertEquals(List.of("Configurations", "Users"), names(roots));
            assertEquals(ConfigItemRecordType.CONFIGURATOR_FOLDER, named(roots, "Configurations").getType());
            assertEquals(ConfigItemRecordType.CONFIGURATOR_USERS_FOLDER, named(roots, "Users").getType());
            // The server runs with the temp folder as its working directory, and this folder must
            // now exist there.
            assertTrue(new File(tmp.toFile(), "teamrepository-files").isDirectory());

            // connect and the first read are both inside the lambda, so a refusal at either step
            // passes, as long as the exception text holds Access Denied.
            assertRefused(assertThrows(Exception.class,
                    () -> server.connect("admin", "wrong").getItems(new ArrayList<>(), "")));
            assertRefused(assertThrows(Exception.class,
                    () -> server.connect("nobody", "admin").getItems(new ArrayList<>(), "")));

            // a second start on the same database adds no second pair of folders
            server.stopServer();
            server.startServer();
            assertEquals(List.of("Configurations", "Users"),
                    names(server.connect("admin", "admin").getItems(new ArrayList<>(), "")));
        }
    }
}
