/*
 * Walks one admin session through the item lifecycle on a fresh server. Folders and a snippet are
 * added, edited and renamed. A dir receives a file by stream and is read back as items, content,
 * hash and zip, and a standalone file is imported. The snippet is then linked into a second folder
 * to check that the linked original cannot be deleted while the link can, and the test ends by
 * deleting the first folder with everything in it. Paths passed for ADD, IMPORT and LINK end at
 * the parent, while the paths for UPDATE and DELETE end at the item itself.
 */
package com.sysazo.config.teamrepository;

import static com.sysazo.config.api.hub.ConfigItemOperationType.ADD;
import static com.sysazo.config.api.hub.ConfigItemOperationType.DELETE;
import static com.sysazo.config.api.hub.ConfigItemOperationType.IMPORT;
import static com.sysazo.config.api.hub.ConfigItemOperationType.LINK;
import static com.sysazo.config.api.hub.ConfigItemOperationType.UPDATE;
import static com.sysazo.config.api.hub.ConfigItemRecordType.CONFIGURATOR_FOLDER;
import static com.sysazo.config.api.hub.ConfigItemRecordType.DIR;
import static com.sysazo.config.api.hub.ConfigItemRecordType.FILE_IN_DIR;
import static com.sysazo.config.api.hub.ConfigItemRecordType.GENERIC_SNIPPET;
import static com.sysazo.config.api.hub.ConfigItemRecordType.PROPERTY;
import static com.sysazo.config.api.hub.ConfigItemRecordType.STANDALONE_FILE;
import static com.sysazo.config.core.utils.ItemsStorageUtils.createPath;
import static com.sysazo.config.core.utils.ItemsStorageUtils.extendPath;
import static com.sysazo.config.teamrepository.TeamRepositoryFixture.named;
import static com.sysazo.config.teamrepository.TeamRepositoryFixture.names;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysazo.config.api.hub.ConfigDir;
import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.api.hub.ConfigItemsBulk;
import com.sysazo.config.api.hub.GetMultipleItemsType;
import com.sysazo.config.core.repositories.TeamConfigRepository;
import com.sysazo.config.core.utils.ItemsStorageUtils;
import com.sysazo.config.utils.streams.SizedInputStream;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Config items and folders added, edited, renamed, linked and deleted by admin through TeamConfigRepository. */
class TeamRepositoryItemsTest {

    @Test
    void itemsAndFolders(@TempDir Path tmp) throws Exception {
        try (TeamRepositoryFixture server = TeamRepositoryFixture.start(tmp)) {
            TeamConfigRepository repo = server.connect("admin", "admin");
            // The root folder that every path in the test starts from.
            ConfigItemRecord conf = named(repo.getItems(new ArrayList<>(), ""), "Configurations");
            List<ConfigItemRecord> confPath = createPath(conf);

            // add a folder and a snippet in it
            ConfigItemRecord folder = add(repo, confPath, "Items folder", CONFIGURATOR_FOLDER);
            List<ConfigItemRecord> folderPath = extendPath(confPath, folder);
            // No id yet; the parent is the folder's server id, and doOperation returns the new id.
            ConfigItemRecord snippet = new ConfigItemRecord(null, "Snippet", GENERIC_SNIPPET, folder.getItemId(), false);
            snippet.setValue("first value");
            assertTrue(repo.checkOperation(ADD, snippet, folderPath));
            String snippetId = repo.doOperation(ADD, snippet, folderPath);
            // getItem looks an item up by type and id alone.
            assertEquals("first value", repo.getItem(new ConfigItemRecord(GENERIC_SNIPPET, snippetId), "").getValue());
            // A property is refused inside a configurator folder, and checkOperation reports this
            // as false rather than throwing.
            assertFalse(repo.checkOperation(ADD, new ConfigItemRecord(null, "p", PROPERTY, folder.getItemId(), false), folderPath));

            // edit and rename (UPDATE keeps the item id)
            snippet = repo.getItem(new ConfigItemRecord(GENERIC_SNIPPET, snippetId), "");
            snippet.setValue("second value");
            snippet.setName("Renamed snippet");
            assertTrue(repo.checkOperation(UPDATE, snippet, extendPath(folderPath, snippet)));
            // Renaming through UPDATE keeps snippetId valid, as the re-read by the same id shows.
            repo.doOperation(UPDATE, snippet, extendPath(folderPath, snippet));
            ConfigItemRecord edited = repo.getItem(new ConfigItemRecord(GENERIC_SNIPPET, snippetId), "");
            assertEquals("Renamed snippet", edited.getName());
            assertEquals("second value", edited.getValue());
            folder.setName("Renamed folder");
            // For a folder UPDATE the path is folderPath, which already ends at the folder.
            repo.doOperation(UPDATE, folder, folderPath);
            assertNotNull(named(repo.getItems(confPath, ""), "Renamed folder"));

            // a dir with a file imported through a stream
            ConfigItemRecord dir = add(repo, folderPath, "files", DIR);
            List<ConfigItemRecord> dirPath = extendPath(folderPath, dir);
            byte[] content = "hello team".getBytes(StandardCharsets.UTF_8);
            // For a file in a dir, the id is given up front as the file name, with the dir as
            // parent.
            ConfigItemRecord file = new ConfigItemRecord("hello.txt", "hello.txt", FILE_IN_DIR, dir.getItemId(), true);
            assertTrue(repo.checkOperation(IMPORT, file, dirPath));
            // The stream is given with its length, here the 10 bytes of hello team.
            repo.importOperationWithStream(IMPORT, file, dirPath,
                    new SizedInputStream(new ByteArrayInputStream(content), content.length), null);
            assertEquals(List.of("hello.txt"), names(repo.getItems(dirPath, "")));
            // The path for reading content ends at the file record.
            try (SizedInputStream in = repo.readItemWithContent(extendPath(dirPath, file), "")) {
                assertEquals("hello team", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // One dir is found, with a hash set by the server.
            List<ConfigDir> dirs = repo.getDirs(createPath(dir), "");
            assertEquals(1, dirs.size());
            assertNotNull(dirs.get(0).getHash());
            // The dir zip holds the file at its root, named without the dir.
            try (ZipInputStream zip = new ZipInputStream(repo.downloadDir(dir, ""))) {
                ZipEntry entry = zip.getNextEntry();
                assertEquals("hello.txt", entry.getName());
                assertEquals("hello team", new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }

            // A SINGLE request on one path; the returned bulk is then asked for the items under
            // that path.
            ConfigItemsBulk bulk = repo.getMultipleItems(ItemsStorageUtils.createListOfOnePath(folderPath), "",
                    GetMultipleItemsType.SINGLE);
            // Compared as a set because the order is not checked; the standalone file is not
            // imported yet.
            assertEquals(Set.of("files", "Renamed snippet"), new HashSet<>(names(bulk.getItems(folderPath))));

            // a standalone file imported through a stream is stored once, with its content
            ConfigItemRecord standalone = new ConfigItemRecord("notes.txt", "notes.txt", STANDALONE_FILE, folder.getItemId(), true);
            repo.importOperationWithStream(IMPORT, standalone, folderPath,
                    new SizedInputStream(new ByteArrayInputStream(content), content.length), null);
            // The import returns no record, so the stored item is found by name under the folder.
            ConfigItemRecord stored = named(repo.getItems(folderPath, ""), "notes.txt");
            try (SizedInputStream in = repo.readItemWithContent(extendPath(folderPath, stored), "")) {
                assertEquals("hello team", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }

            // a linked item may not be deleted, an unlinked one may
            ConfigItemRecord other = add(repo, confPath, "Other folder", CONFIGURATOR_FOLDER);
            List<ConfigItemRecord> otherPath = extendPath(confPath, other);
            // The edited snippet is linked into Other folder, whose only item is then the link.
            assertTrue(repo.checkOperation(LINK, edited, otherPath));
            repo.doOperation(LINK, edited, otherPath);
            ConfigItemRecord link = repo.getItems(otherPath, "").get(0);
            // The link points back to the snippet through its original item id.
            assertEquals(snippetId, link.getOriginalItemId());
            // The original cannot be deleted while the link exists, but the unlinked dir can be.
            assertFalse(repo.checkOperation(DELETE, edited, extendPath(folderPath, edited)));
            assertTrue(repo.checkOperation(DELETE, dir, dirPath));
            assertTrue(repo.checkOperation(DELETE, link, extendPath(otherPath, link)));
            // Deleting the link empties Other folder.
            repo.doOperation(DELETE, link, extendPath(otherPath, link));
            assertTrue(repo.getItems(otherPath, "").isEmpty());

            // deleting the folder deletes what is inside
            assertTrue(repo.checkOperation(DELETE, folder, folderPath));
            repo.doOperation(DELETE, folder, folderPath);
            assertNull(named(repo.getItems(confPath, ""), "Renamed folder"));
            // The snippet went with its folder, so looking it up by id now throws.
            assertThrows(Exception.class, () -> repo.getItem(new ConfigItemRecord(GENERIC_SNIPPET, snippetId), ""));
        }
    }

    /**
     * Adds one item under the last record of path once checkOperation approves it. It then
     * re-reads the item by the returned id, so the caller gets the server's record with its id,
     * and checks that the name was kept.
     */
    private static ConfigItemRecord add(TeamConfigRepository repo, List<ConfigItemRecord> path, String name,
            ConfigItemRecordType type) throws Exception {
        ConfigItemRecord record = new ConfigItemRecord(null, name, type, ItemsStorageUtils.getLast(path).getItemId(), false);
        assertTrue(repo.checkOperation(ADD, record, path));
        String id = repo.doOperation(ADD, record, path);
        ConfigItemRecord added = repo.getItem(new ConfigItemRecord(type, id), "");
        assertEquals(name, added.getName());
        return added;
    }
}
