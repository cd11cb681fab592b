/*
 * Lists the children of a virtual tree node straight from the config context. It reads the stored
 * config items under the node's path for the current release, or with a null release id when no
 * release is set. Each item is wrapped as a CONFIG_RECORD child whose path is the parent's path
 * extended by that item.
 */
package com.sysazo.config.core.virtual.repositories;

import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.core.utils.ItemsStorageUtils;
import com.sysazo.config.core.virtual.ConfigContext;
import com.sysazo.config.core.virtual.VirtualConfigItemRecord;
import com.sysazo.config.core.virtual.VirtualConfigItemRecordType;
import com.sysazo.config.core.virtual.VirtualConfigRepository;

import java.util.ArrayList;
import java.util.List;

public class BaseVirtualConfigRepository implements VirtualConfigRepository
{
    @Override
    public List<VirtualConfigItemRecord> goInside(VirtualConfigItemRecord parent, ConfigContext configContext) throws Exception
    {
        List<VirtualConfigItemRecord> ret = new ArrayList<>();

        String releaseId = null;
        if (configContext.getRelease() != null)
        {
            releaseId = configContext.getRelease().getId();
        }

        // A null from the context is returned as null, not as an empty list, so callers must
        // handle a null result as well as an empty one.
        List<ConfigItemRecord> items = configContext.getItems(parent.getParentConfigItem(), releaseId);
        if (items == null)
        {
            return null;

        }
        for (ConfigItemRecord record : items)
        {
            ret.add(new VirtualConfigItemRecord(
                    VirtualConfigItemRecordType.CONFIG_RECORD,
                    parent, ItemsStorageUtils.extendPath(parent.getParentConfigItem(), record), parent
            ));


        }
        return ret;
    }
}
