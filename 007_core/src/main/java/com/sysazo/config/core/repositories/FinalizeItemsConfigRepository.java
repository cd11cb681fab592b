/*
 * Wraps a parent repository, reading its repository id once at construction. That cached id is
 * stamped onto every record returned by getItems, getItem and getMultipleItems. getRepositoryId
 * answers from the cached value instead of asking the parent again. All other calls pass through
 * the adapter unchanged.
 */
package com.sysazo.config.core.repositories;

import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemsBulk;
import com.sysazo.config.api.hub.ConfigRepository;
import com.sysazo.config.api.hub.GetMultipleItemsType;
import com.sysazo.config.core.ConfigRepositoryAdapter;
import com.sysazo.config.core.utils.ItemsStorageUtils;

import java.util.List;

/**
 * sort items and set repository id for all items
 */
public class FinalizeItemsConfigRepository extends ConfigRepositoryAdapter {

    private String repositoryId;

    public FinalizeItemsConfigRepository(ConfigRepository parent) throws Exception {
        super(parent);
        // Read once here, so later changes to the parent's id are not seen.
        this.repositoryId = parent.getRepositoryId();
    }

    @Override
    public List<ConfigItemRecord> getItems(List<ConfigItemRecord> path, String releaseId) throws Exception {
        List<ConfigItemRecord> items = parent.getItems(path, releaseId);
        // A null result is passed through as null rather than turned into an empty list.
        if (items == null)
            return null;
        // The id is stamped onto the records in the list returned by sortItems, and that list is
        // what the caller receives.
        List<ConfigItemRecord> ret = ItemsStorageUtils.sortItems(items);
        for (ConfigItemRecord rec : ret)
            rec.setRepositoryId(repositoryId);
        return ret;
    }

    @Override
    public ConfigItemRecord getItem(ConfigItemRecord record, String releaseId) throws Exception {
        ConfigItemRecord item = parent.getItem(record, releaseId);
        item.setRepositoryId(repositoryId);
        return item;
    }

    @Override
    public String getRepositoryId() throws Exception {
        return repositoryId;
    }

    @Override
    public ConfigItemsBulk getMultipleItems(List<List<ConfigItemRecord>> paths, String releaseId, GetMultipleItemsType type) throws Exception {
        ConfigItemsBulk bulk = parent.getMultipleItems(paths, releaseId, type);
        // Applies the cached id across the whole bulk in a single call.
        bulk.setRepositoryIdToAll(repositoryId);
        return bulk;
    }
}
