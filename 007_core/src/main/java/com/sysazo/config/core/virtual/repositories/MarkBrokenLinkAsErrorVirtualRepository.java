/*
 * Wraps another repository and sets the error reason "Broken link" on each record in a listing
 * that reports itself as a broken link. The records are changed in place and the same list is
 * returned. A null listing is passed through, and the parent node itself is not marked here.
 */
package com.sysazo.config.core.virtual.repositories;

import com.sysazo.config.core.virtual.ConfigContext;
import com.sysazo.config.core.virtual.VirtualConfigItemRecord;
import com.sysazo.config.core.virtual.VirtualConfigRepository;

import java.util.List;

public class MarkBrokenLinkAsErrorVirtualRepository implements VirtualConfigRepository
{
    private VirtualConfigRepository parentVirtualConfigRepository;

    public MarkBrokenLinkAsErrorVirtualRepository(VirtualConfigRepository parentVirtualConfigRepository)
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
                if (record.isBrokenLink())
                {
                    record.setErrorWithReason("Broken link");
                }
            }
        }
        return items;
    }
}
