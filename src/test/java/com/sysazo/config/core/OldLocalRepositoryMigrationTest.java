/*
 * Checks two ways a local repository opens from older on-disk layouts. The first test writes an
 * old layout, opens it with LocalConfigRepository, and checks both the files left on disk and the
 * tree the repository then returns, walking it by record paths built with path() and flattened to
 * text by describe(). The second writes a layout split into roots.xml and per-folder files, adds a
 * property through one XmlFileConfigItemsStorage and reads it back through a fresh one.
 */
package com.sysazo.config.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.core.repositories.LocalConfigRepository;
import com.sysazo.config.core.xmlstorage.XmlFileConfigItemsStorage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A local repository folder in the old layout (deployments/*.xml, snippets/*.xml,
 * dirs/&lt;type&gt;/&lt;dir&gt;/) is migrated by OldLocalRepoLoader when it is opened: new_model.xml is
 * written, deployments/ and snippets/ are removed, dirs/ stays.
 */
class OldLocalRepositoryMigrationTest {

    /**
     * Creates the parent folders first, because each file sits below folders that do not exist yet
     * in the temporary directory.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    /**
     * Returns a mutable copy, since List.of alone gives an immutable list; path() with no records
     * asks for the repository's top level.
     */
    private static List<ConfigItemRecord> path(ConfigItemRecord... records) {
        return new ArrayList<>(List.of(records));
    }

    /**
     * Each record becomes TYPE:name, or TYPE:->originalId when linked, followed by =value when it
     * has one, and the strings are sorted so the expected text does not depend on listing order;
     * for example a MODULE linked to hub@core gives MODULE:->hub@core and a property greeting with
     * value hello gives PROPERTY:greeting=hello.
     */
    private static String describe(List<ConfigItemRecord> items) {
        return items.stream().map(r -> r.getType() + ":" + (r.isLinked() ? "->" + r.getOriginalItemId() : r.getName())
                + (r.getValue() == null ? "" : "=" + r.getValue())).sorted().collect(Collectors.joining(", "));
    }

    @Test
    void oldLayoutIsMigratedOnOpen(@TempDir Path tmp) throws Exception {
        File dir = tmp.toFile();
        write(new File(dir, "dirs/scripts/common/run.txt"), "echo hi\n");
        write(new File(dir, "dirs/scenarios/smoke/scenario.xml"), "<scenario><steps/></scenario>\n");
        write(new File(dir, "dirs/templates/mail/html/parts/header.html"), "<h1/>");
        // Two snippets each carry a dbUrl; db also has dbUser, which the deployment does not
        // override.
        write(new File(dir, "snippets/db.xml"), "<snippet name=\"Database\"><properties><dbUrl>jdbc:x</dbUrl>"
                + "<dbUser>sa</dbUser></properties></snippet>");
        write(new File(dir, "snippets/db2.xml"), "<snippet name=\"Second\"><properties><dbUrl>jdbc:z</dbUrl></properties></snippet>");
        // The deployment links core, both local snippets and a snippet log with no local@ prefix
        // and no file, which does not show up among its items below; its local__db_dbUrl and
        // local__db2_dbUrl properties match the snippet values jdbc:y and jdbc:w expected later.
        write(new File(dir, "deployments/standard.xml"), "<deployment name=\"Standard\"><description>std</description>"
                + "<module id=\"core\"/><snippet id=\"local@db\"/><snippet id=\"local@db2\"/><snippet id=\"log\"/><properties><greeting>hello</greeting>"
                + "<logLevel>debug</logLevel><local__db_dbUrl>jdbc:y</local__db_dbUrl><local__db2_dbUrl>jdbc:w</local__db2_dbUrl></properties></deployment>");

        // Constructing the repository is what runs the migration, so the disk checks come right
        // after it.
        LocalConfigRepository repository = new LocalConfigRepository(dir);

        assertTrue(new File(dir, "new_model.xml").isFile());
        assertFalse(new File(dir, "deployments").exists());
        assertFalse(new File(dir, "snippets").exists());
        assertTrue(new File(dir, "dirs/scripts/common/run.txt").isFile());

        ConfigItemRecord configurations = repository.getItems(path(), null).get(0);
        assertEquals("Configurations", configurations.getName());
        // Sorting puts both folders before the release link; the link id is compared as it stands.
        assertEquals("CONFIGURATOR_FOLDER:deployments, CONFIGURATOR_FOLDER:dirs, RELEASE:->hub@572989",
                describe(repository.getItems(path(configurations), null)));
        // A record built from just type and id is enough to address the deployment as a
        // one-element path.
        ConfigItemRecord deployment = new ConfigItemRecord(ConfigItemRecordType.DEPLOYMENT, "standard");
        // The local__db_dbUrl and local__db2_dbUrl properties are no longer among the deployment's
        // items; their values show up in the snippets below.
        assertEquals("GENERIC_SNIPPET:db, GENERIC_SNIPPET:db2, MODULE:->hub@core, PROPERTY:greeting=hello, PROPERTY:logLevel=debug",
                describe(repository.getItems(path(deployment), null)));
        ConfigItemRecord snippet = new ConfigItemRecord(ConfigItemRecordType.GENERIC_SNIPPET, "db");
        // dbUrl shows the deployment's value jdbc:y rather than the snippet's own jdbc:x, while
        // dbUser keeps sa.
        assertEquals("PROPERTY:dbUrl=jdbc:y, PROPERTY:dbUser=sa", describe(repository.getItems(path(snippet), null)));
        ConfigItemRecord snippet2 = new ConfigItemRecord(ConfigItemRecordType.GENERIC_SNIPPET, "db2");
        assertEquals("PROPERTY:dbUrl=jdbc:w", describe(repository.getItems(path(snippet2), null)));
        ConfigItemRecord scripts = new ConfigItemRecord(ConfigItemRecordType.CONFIGURATOR_FOLDER, "scripts");
        // Each type folder under dirs/ appears as a CONFIGURATOR_FOLDER of that name, and each dir
        // inside it as a DIR record.
        assertEquals("DIR:common", describe(repository.getItems(path(scripts), null)));
        // The returned record is reused as the next path element, so it carries the subtype the
        // storage set.
        ConfigItemRecord common = repository.getItems(path(scripts), null).get(0);
        assertEquals("scripts", common.getSubType());
        // The value of a FILE_IN_DIR record is the file size: "echo hi" plus the newline is 8
        // bytes.
        assertEquals("FILE_IN_DIR:run.txt=8", describe(repository.getItems(path(scripts, common), null)));
        // a folder two levels inside a dir is listed by its path in the dir
        ConfigItemRecord templates = new ConfigItemRecord(ConfigItemRecordType.CONFIGURATOR_FOLDER, "templates");
        ConfigItemRecord mail = repository.getItems(path(templates), null).get(0);
        ConfigItemRecord html = repository.getItems(path(templates, mail), null).get(0);
        ConfigItemRecord parts = repository.getItems(path(templates, mail, html), null).get(0);
        // header.html holds "<h1/>", which is 5 bytes.
        assertEquals("FILE_IN_DIR:header.html=5", describe(repository.getItems(path(templates, mail, html, parts), null)));

        // opened again, the migrated repository loads from new_model.xml as it is
        String model = Files.readString(new File(dir, "new_model.xml").toPath());
        // Opening again must leave the model as it was, which the comparison with the content read
        // before checks.
        new LocalConfigRepository(dir);
        assertEquals(model, Files.readString(new File(dir, "new_model.xml").toPath()));
    }

    @Test
    void rootsLayoutOpensAgainAfterAPropertyIsAdded(@TempDir Path tmp) throws Exception {
        File dir = tmp.toFile();
        // roots.xml holds the top level and deployments.xml the content of the deployments folder;
        // an empty model named 1.xml is also present.
        write(new File(dir, "roots.xml"), "<model><CONFIGURATOR_FOLDER name=\"deployments\" id=\"deployments\"/><RELEASE link=\"hub@R1\"/></model>");
        write(new File(dir, "deployments.xml"), "<model><DEPLOYMENT name=\"Standard\" id=\"standard\"><PROPERTY name=\"a\" value=\"1\"/></DEPLOYMENT></model>");
        write(new File(dir, "1.xml"), "<model/>");
        // The property is given only its parent id, standard, not a full path, and is added
        // through a storage that is then dropped.
        ConfigItemRecord property = new ConfigItemRecord(ConfigItemRecordType.PROPERTY);
        property.setName("b");
        property.setValue("2");
        property.setParent("standard");
        new XmlFileConfigItemsStorage(dir).addGenericConfigItemRecord(property);

        // A new storage reads the files from disk, so the result shows what the add wrote: both
        // the existing a and the new b.
        XmlFileConfigItemsStorage reopened = new XmlFileConfigItemsStorage(dir);
        assertEquals("PROPERTY:a=1, PROPERTY:b=2",
                describe(reopened.getItems(new ConfigItemRecord(ConfigItemRecordType.DEPLOYMENT, "standard"))));
    }
}
