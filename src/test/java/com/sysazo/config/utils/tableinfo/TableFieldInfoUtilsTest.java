/*
 * Builds CREATE SQL from the table info derived from ConfigItemRecord and checks that a boolean
 * field gets a number(1,0) column.
 */
package com.sysazo.config.utils.tableinfo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysazo.config.api.hub.ConfigItemRecord;

import org.junit.jupiter.api.Test;

class TableFieldInfoUtilsTest {

    @Test
    void createSqlGivesBooleanFieldsANumberColumn() throws Exception {
        String sql = TableFieldInfoUtils.getCreateSQL(TableFieldInfoUtils.getTableInfo(ConfigItemRecord.class));

        // The column name is the field name with the prefix field_.
        assertTrue(sql.contains("field_hasContent number(1,0)"), sql);
    }
}
