package com.sysazo.config.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.core.repositories.LocalConfigRepository;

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

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    private static List<ConfigItemRecord> path(ConfigItemRecord... records) {
        return new ArrayList<>(List.of(records));
    }

    private static String describe(List<ConfigItemRecord> items) {
        return items.stream().map(r -> r.getType() + ":" + (r.isLinked() ? "->" + r.getOriginalItemId() : r.getName())
                + (r.getValue() == null ? "" : "=" + r.getValue())).sorted().collect(Collectors.joining(", "));
    }

    @Test
    void oldLayoutIsMigratedOnOpen(@TempDir Path tmp) throws Exception {
        File dir = tmp.toFile();
        write(new File(dir, "dirs/scripts/common/run.txt"), "echo hi\n");
        write(new File(dir, "dirs/scenarios/smoke/scenario.xml"), "<scenario><steps/></scenario>\n");
        write(new File(dir, "snippets/db.xml"), "<snippet name=\"Database\"><properties><dbUrl>jdbc:x</dbUrl>"
                + "<dbUser>sa</dbUser></properties></snippet>");
        write(new File(dir, "snippets/db2.xml"), "<snippet name=\"Second\"><properties><dbUrl>jdbc:z</dbUrl></properties></snippet>");
        write(new File(dir, "deployments/standard.xml"), "<deployment name=\"Standard\"><description>std</description>"
                + "<module id=\"core\"/><snippet id=\"local@db\"/><snippet id=\"local@db2\"/><properties><greeting>hello</greeting>"
                + "<local__db_dbUrl>jdbc:y</local__db_dbUrl><local__db2_dbUrl>jdbc:w</local__db2_dbUrl></properties></deployment>");

        LocalConfigRepository repository = new LocalConfigRepository(dir);

        assertTrue(new File(dir, "new_model.xml").isFile());
        assertFalse(new File(dir, "deployments").exists());
        assertFalse(new File(dir, "snippets").exists());
        assertTrue(new File(dir, "dirs/scripts/common/run.txt").isFile());

        ConfigItemRecord configurations = repository.getItems(path(), null).get(0);
        assertEquals("Configurations", configurations.getName());
        assertEquals("CONFIGURATOR_FOLDER:deployments, CONFIGURATOR_FOLDER:dirs, RELEASE:->hub@572989",
                describe(repository.getItems(path(configurations), null)));
        ConfigItemRecord deployment = new ConfigItemRecord(ConfigItemRecordType.DEPLOYMENT, "standard");
        assertEquals("GENERIC_SNIPPET:db, GENERIC_SNIPPET:db2, MODULE:->hub@core, PROPERTY:greeting=hello",
                describe(repository.getItems(path(deployment), null)));
        ConfigItemRecord snippet = new ConfigItemRecord(ConfigItemRecordType.GENERIC_SNIPPET, "db");
        assertEquals("PROPERTY:dbUrl=jdbc:y, PROPERTY:dbUser=sa", describe(repository.getItems(path(snippet), null)));
        ConfigItemRecord snippet2 = new ConfigItemRecord(ConfigItemRecordType.GENERIC_SNIPPET, "db2");
        assertEquals("PROPERTY:dbUrl=jdbc:w", describe(repository.getItems(path(snippet2), null)));
        ConfigItemRecord scripts = new ConfigItemRecord(ConfigItemRecordType.CONFIGURATOR_FOLDER, "scripts");
        assertEquals("DIR:common", describe(repository.getItems(path(scripts), null)));
        ConfigItemRecord common = repository.getItems(path(scripts), null).get(0);
        assertEquals("scripts", common.getSubType());
        assertEquals("FILE_IN_DIR:run.txt=8", describe(repository.getItems(path(scripts, common), null)));

        // opened again, the migrated repository loads from new_model.xml as it is
        String model = Files.readString(new File(dir, "new_model.xml").toPath());
        new LocalConfigRepository(dir);
        assertEquals(model, Files.readString(new File(dir, "new_model.xml").toPath()));
    }
}
