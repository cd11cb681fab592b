/*
 * Limits which operations a config repository allows by checking the item's type against its
 * direct parent's type through HubModelMatrix. The last entry of the parents list is taken as that
 * parent. ADD, MOVE and IMPORT are checked as normal placements and LINK as a linked placement,
 * while any other operation is allowed.
 */
package com.sysazo.config.core.hubmodel;

import com.sysazo.config.api.hub.ConfigItemOperationType;
import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.api.hub.ConfigRepository;
import com.sysazo.config.core.ConfigRepositoryAdapter;
import com.sysazo.config.core.utils.PlacementType;

import java.util.List;

public class HubModelConfigRepository extends ConfigRepositoryAdapter {

    public HubModelConfigRepository(ConfigRepository parent) {
        super(parent);
    }

    @Override
    public boolean checkOperation(ConfigItemOperationType operation, ConfigItemRecord item, List<ConfigItemRecord> parents) throws Exception {
        // With no parent there is nothing to check against, so every operation is refused,
        // including those the default branch would allow.
        if (parents.size() == 0) {
            return false;
        }
        ConfigItemRecord parent = parents.get(parents.size() - 1);
        switch (operation) {
            case ADD:
                if (canBeNew(item.getType())) {
                    // canBeNew accepts every type, so ADD is decided by the matrix alone, exactly
                    // as MOVE and IMPORT are.
                    return HubModelMatrix.canBeAddInside(item.getType(), PlacementType.NORMAL, parent.getType());
                } else {
                    return false;
                }
            case MOVE:
            case IMPORT:
                return HubModelMatrix.canBeAddInside(item.getType(), PlacementType.NORMAL, parent.getType());
            case LINK:
                return HubModelMatrix.canBeAddInside(item.getType(), PlacementType.LINKED, parent.getType());
            default:
                return true;
        }
    }

    /**
     * Returns true for any type, including null, because the argument is never read.
     */
    private boolean canBeNew(ConfigItemRecordType type) {
        return true;
    }
}
