/*
 * Post-processes the results of getItems, getItem and getMultipleItems after delegating to the
 * parent. Each returned record that is not linked gets its hasContent flag set to true, unless its
 * type is one of four excluded types. The flag is only ever set, never cleared, so a value already
 * true on a record stays true. For bulks, records in both the list map and the single-item map are
 * processed.
 */
package com.sysazo.config.core.repositories;

import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.api.hub.ConfigItemsBulk;
import com.sysazo.config.api.hub.ConfigRepository;
import com.sysazo.config.api.hub.GetMultipleItemsType;
import com.sysazo.config.core.ConfigRepositoryAdapter;

import java.util.List;

/**
 * sets hasContent in items
 */
public class HasContentConfigRepository extends ConfigRepositoryAdapter {

    public HasContentConfigRepository(ConfigRepository parent) {
        super(parent);
    }

    @Override
    public ConfigItemsBulk getMultipleItems(List<List<ConfigItemRecord>> paths, String releaseId, GetMultipleItemsType type) throws Exception {
        ConfigItemsBulk bulk = super.getMultipleItems(paths, releaseId, type);
        solveBulk(bulk);
        return bulk;
    }


    @Override
    public ConfigItemRecord getItem(ConfigItemRecord record, String releaseId) throws Exception {
        ConfigItemRecord ret = super.getItem(record, releaseId);
        solveItem(ret);
        return ret;
    }


    @Override
    public List<ConfigItemRecord> getItems(List<ConfigItemRecord> path, String releaseId) throws Exception {
        List<ConfigItemRecord> ret = super.getItems(path, releaseId);
        // A null list is returned as is, without processing.
        if (ret != null)
            solveItems(ret);
        return ret;
    }

    private void solveBulk(ConfigItemsBulk bulk) {
        // Only map values are walked; the keys are left untouched.
        for (List<ConfigItemRecord> list : bulk.getItemLists().values()) {
            solveItems(list);
        }
        for (ConfigItemRecord entry : bulk.getItems().values()) {
            solveItem(entry);
        }
    }

    private void solveItems(List<ConfigItemRecord> path) {
        for (ConfigItemRecord item : path) {
            solveItem(item);
        }
    }

    private void solveItem(ConfigItemRecord record) {
        // For example, a PROPERTY record is never flagged. A non-linked record of any non-excluded
        // type becomes true, and a linked record keeps whatever value it already had.
        if (hasContent(record.getType()) && !record.isLinked()) {
            record.setHasContent(true);
        }
    }

    /**
     * Works as an exclusion list, so any type not named here counts as having content, including
     * any enum constant added later.
     */
    private boolean hasContent(ConfigItemRecordType type) {
        return type != ConfigItemRecordType.PROPERTY &&
                type != ConfigItemRecordType.MODULE &&
                type != ConfigItemRecordType.USER &&
                type != ConfigItemRecordType.STANDALONE_FILE;
    }
}
