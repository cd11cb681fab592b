/*
 * Wraps another repository and, below deployable nodes only, marks as hidden every property record
 * that reports belonging to a different entity. The records stay in the returned list; only their
 * hidden flag changes, so list size and order match the wrapped listing. Non-deployable parents
 * and null listings pass through untouched.
 */
package com.sysazo.config.core.virtual.repositories;

import com.sysazo.config.core.utils.VirtualConfigUtils;
import com.sysazo.config.core.virtual.ConfigContext;
import com.sysazo.config.core.virtual.VirtualConfigItemRecord;
import com.sysazo.config.core.virtual.VirtualConfigRepository;

import java.util.List;

public class HideOverriddenSnippetPropertiesConfigRepository implements VirtualConfigRepository
{
    private VirtualConfigRepository parentVirtualConfigRepository;

    public HideOverriddenSnippetPropertiesConfigRepository(VirtualConfigRepository parentVirtualConfigRepository)
    {
        this.parentVirtualConfigRepository = parentVirtualConfigRepository;
    }

    @Override
    public List<VirtualConfigItemRecord> goInside(VirtualConfigItemRecord parent, ConfigContext configContext) throws Exception
    {
        List<VirtualConfigItemRecord> items = parentVirtualConfigRepository.goInside(parent, configContext);

        if(items != null && parent.isDeployable())
        {
            for(VirtualConfigItemRecord record : VirtualConfigUtils.getProperties(items))
            {
                if(record.isPropertyForDifferentEntity())
                {
                    record.setHidden(true);
                }
            }
        }

        return items;
    }
}
