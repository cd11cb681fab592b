/*
 * Wraps another repository and checks the deployable and snippet children in a listing. Each such
 * child is expanded through this same class, then setError judges the child by its own listing.
 * Because the call is recursive, every deployable or snippet below the node is expanded first, so
 * deeper levels are marked before their parent is judged.
 */
package com.sysazo.config.core.virtual.repositories;

import com.sysazo.config.core.utils.VirtualConfigUtils;
import com.sysazo.config.core.virtual.ConfigContext;
import com.sysazo.config.core.virtual.VirtualConfigItemRecord;
import com.sysazo.config.core.virtual.VirtualConfigRepository;

import java.util.List;

public class HighlightErrorDeployableConfigRepository implements VirtualConfigRepository
{
    private VirtualConfigRepository parentVirtualConfigRepository;

    public HighlightErrorDeployableConfigRepository(VirtualConfigRepository parentVirtualConfigRepository)
    {
        this.parentVirtualConfigRepository = parentVirtualConfigRepository;
    }

    @Override
    public List<VirtualConfigItemRecord> goInside(VirtualConfigItemRecord parent, ConfigContext configContext) throws Exception
    {
        List<VirtualConfigItemRecord> items = parentVirtualConfigRepository.goInside(parent, configContext);
        if(items != null)
        {
            for (VirtualConfigItemRecord record : items)
            {
                if(record.isDeployable() || record.isSnippet())
                {
                    // Calling goInside on this object, not on the wrapped repository, is what
                    // makes the check reach nested deployables and snippets.
                    VirtualConfigUtils.setError(record, goInside(record, configContext));
                }
            }
        }
        return items;
    }
}
