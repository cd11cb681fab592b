/*
 * Runs a team repository server through TeamRepositoryFixture in a temp directory and checks where
 * a user may edit. The admin connection builds the tree: two configurator folders under
 * Configurations, a GROUP under Users, a USER in that group whose password is in additionalInfo3,
 * and a LINK from the first folder to the group's path. The user's own connection may then edit
 * and add items only in the linked folder. It is refused in the sibling folder, at the
 * Configurations root and for startUpdateVersion, and a wrong password is refused too. The add
 * helper checks that an operation is allowed before doing it and re-reads the stored record.
 */
package com.sysazo.config.teamrepository;

import static com.sysazo.config.api.hub.ConfigItemOperationType.ADD;
import static com.sysazo.config.api.hub.ConfigItemOperationType.LINK;
import static com.sysazo.config.api.hub.ConfigItemRecordType.CONFIGURATOR_FOLDER;
import static com.sysazo.config.api.hub.ConfigItemRecordType.GENERIC_SNIPPET;
import static com.sysazo.config.api.hub.ConfigItemRecordType.GROUP;
import static com.sysazo.config.api.hub.ConfigItemRecordType.USER;
import static com.sysazo.config.core.utils.ItemsStorageUtils.createPath;
import static com.sysazo.config.core.utils.ItemsStorageUtils.extendPath;
import static com.sysazo.config.teamrepository.TeamRepositoryFixture.assertRefused;
import static com.sysazo.config.teamrepository.TeamRepositoryFixture.named;
import static com.sysazo.config.teamrepository.TeamRepositoryFixture.names;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.core.repositories.TeamConfigRepository;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A USER item logs in with its password; its group's linked folders are where it may edit. */
class TeamRepositoryUsersTest {

    @Test
    void userRightsComeFromItsGroup(@TempDir Path tmp) throws Exception {
        // try-with-resources shuts the server down even when an assertion fails.
        try (TeamRepositoryFixture server = TeamRepositoryFixture.start(tmp)) {
            TeamConfigRepository admin = server.connect("admin", "admin");
            // An empty path with an empty second argument lists the root items.
            List<ConfigItemRecord> roots = admin.getItems(new ArrayList<>(), "");
            ConfigItemRecord conf = named(roots, "Configurations");
            ConfigItemRecord users = named(roots, "Users");
            // createPath turns a root record into the path passed for items placed under it;
            // extendPath appends one more level.
            List<ConfigItemRecord> confPath = createPath(conf);
            List<ConfigItemRecord> usersPath = createPath(users);

            // The null first argument leaves the id to the server; the parent is given as
            // Configurations' item id.
            ConfigItemRecord teamA = add(admin, confPath, new ConfigItemRecord(null, "Team A", CONFIGURATOR_FOLDER, conf.getItemId(), false));
            ConfigItemRecord teamB = add(admin, confPath, new ConfigItemRecord(null, "Team B", CONFIGURATOR_FOLDER, conf.getItemId(), false));
            ConfigItemRecord group = add(admin, usersPath, new ConfigItemRecord(null, "Developers", GROUP, users.getItemId(), false));
            List<ConfigItemRecord> groupPath = extendPath(usersPath, group);
            ConfigItemRecord user = new ConfigItemRecord(null, "alice", USER, group.getItemId(), false);
            // additionalInfo3 carries the password that connect checks later for this user.
            user.setAdditionalInfo3("alice-password");
            add(admin, groupPath, user);
            assertTrue(admin.checkOperation(LINK, teamA, groupPath));
            // Linking the first folder into the group's path is what grants the group's members
            // edit rights there; nothing links the second folder.
            admin.doOperation(LINK, teamA, groupPath);

            TeamConfigRepository alice = server.connect("alice", "alice-password");
            assertEquals(List.of("Configurations", "Users"), names(alice.getItems(new ArrayList<>(), "")));
            List<ConfigItemRecord> aPath = extendPath(confPath, teamA);
            List<ConfigItemRecord> bPath = extendPath(confPath, teamB);
            // Edit rights hold only on the linked folder's own path, not on its sibling and not on
            // the parent Configurations path.
            assertTrue(alice.getProxy().canUserEditOnPath(aPath));
            assertFalse(alice.getProxy().canUserEditOnPath(bPath));
            assertFalse(alice.getProxy().canUserEditOnPath(confPath));

            ConfigItemRecord inA = new ConfigItemRecord(null, "Snippet A", GENERIC_SNIPPET, teamA.getItemId(), false);
            assertTrue(alice.checkOperation(ADD, inA, aPath));
            alice.doOperation(ADD, inA, aPath);
            // Read back through the admin connection, so the item was really stored and not just
            // accepted.
            assertEquals(List.of("Snippet A"), names(admin.getItems(aPath, "")));

            ConfigItemRecord inB = new ConfigItemRecord(null, "Snippet B", GENERIC_SNIPPET, teamB.getItemId(), false);
            // The check reports false and the operation itself is refused; the admin then sees the
            // folder still empty.
            assertFalse(alice.checkOperation(ADD, inB, bPath));
            assertRefused(assertThrows(Exception.class, () -> alice.doOperation(ADD, inB, bPath)));
            assertTrue(admin.getItems(bPath, "").isEmpty());
            assertRefused(assertThrows(Exception.class, () -> alice.getProxy().startUpdateVersion()));

            // connect with a wrong password does not fail by itself; the refusal surfaces on the
            // first getItems.
            assertRefused(assertThrows(Exception.class,
                    () -> server.connect("alice", "wrong").getItems(new ArrayList<>(), "")));
        }
    }

    /**
     * Asserts that ADD is allowed, performs it to get the new id, then fetches the record by type
     * and id, so callers receive the stored item with its id, which later records use as their
     * parent id.
     */
    private static ConfigItemRecord add(TeamConfigRepository repo, List<ConfigItemRecord> path, ConfigItemRecord record)
            throws Exception {
        assertTrue(repo.checkOperation(ADD, record, path));
        String id = repo.doOperation(ADD, record, path);
        ConfigItemRecordType type = record.getType();
        return repo.getItem(new ConfigItemRecord(type, id), "");
    }
}
