/*
 * Vetoes operations that touch linked items. It returns false when any element of the path is
 * linked; for non-ADD operations the last element is excluded. It also returns false for LINK or
 * UPDATE when the record itself is linked. Otherwise the decision is delegated to the parent's
 * check.
 */
package com.sysazo.config.core.repositories;

import com.sysazo.config.api.hub.ConfigItemOperationType;
import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigRepository;
import com.sysazo.config.core.ConfigRepositoryAdapter;

import java.util.List;

public class LinkableItemsConfigRepository extends ConfigRepositoryAdapter {

    public LinkableItemsConfigRepository(ConfigRepository parent) {
        super(parent);
    }

    @Override
    public boolean checkOperation(ConfigItemOperationType operation, ConfigItemRecord record, List<ConfigItemRecord> path) throws Exception {
        try {
            //ADD checks the whole path, other operations skip its last element
            int startIndex = path.size() - 2;
            if (operation == ConfigItemOperationType.ADD) {
                startIndex = path.size() - 1;
            }
            for (int i = startIndex; i >= 0; i--) {
                if (path.get(i).isLinked()) {
                    return false;
                }
            }

            if (operation == ConfigItemOperationType.LINK) {
                if (record.isLinked())
                    return false;
            }
            if (operation == ConfigItemOperationType.UPDATE) {
                if (record.isLinked())
                    return false;
            }
            return super.checkOperation(operation, record, path);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
