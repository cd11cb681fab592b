/*
 * Applies overrides to the properties of a linked snippet. After the wrapped repository lists the
 * snippet, the snippet's parent is listed too, and the properties it defines for this snippet's
 * original item are gathered by name. Each snippet property with a matching override is marked
 * disabled. Overrides that are not the disabled marker, and overrides with no matching snippet
 * property, are appended as OVERRIDDEN_PROPERTY records carrying name and value.
 */
package com.sysazo.config.core.virtual.repositories;

import com.sysazo.config.core.properties.Parameter;
import com.sysazo.config.core.utils.VirtualConfigUtils;
import com.sysazo.config.core.virtual.ConfigContext;
import com.sysazo.config.core.virtual.VirtualConfigItemRecord;
import com.sysazo.config.core.virtual.VirtualConfigItemRecordType;
import com.sysazo.config.core.virtual.VirtualConfigRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinkedSnippetPropertiesSolverConfigRepository implements VirtualConfigRepository
{
    private VirtualConfigRepository parentRepository;

    public LinkedSnippetPropertiesSolverConfigRepository(VirtualConfigRepository parentRepository)
    {
        this.parentRepository = parentRepository;
    }


    @Override
    public List<VirtualConfigItemRecord> goInside(VirtualConfigItemRecord parent, ConfigContext configContext) throws Exception
    {
        List<VirtualConfigItemRecord> items = parentRepository.goInside(parent, configContext);
        if(parent.isLinkedSnippet() && items != null)
        {
            List<VirtualConfigItemRecord> propertiesForSnippet = VirtualConfigUtils.getPropertiesForSnippet(parentRepository.goInside(parent.getParent(), configContext), parent.getLastConfigRecord().getOriginalItemId());
            Map<String, VirtualConfigItemRecord> propertiesForSnippetMap = new HashMap<>();
            // создаём мапу P и P`
            for(VirtualConfigItemRecord item : propertiesForSnippet)
            {
                // Keys are the last path record's name; if two overrides share a name, the later
                // one in the list replaces the earlier.
                propertiesForSnippetMap.put(item.getLastConfigRecord().getName(), item);
            }

            // кладём в P и P` нужные данные
            for(VirtualConfigItemRecord item : items)
            {
                if(item.isProperty())
                {
                    solveSingleProperty(item, propertiesForSnippetMap);
                }
            }

            // Example: the snippet defines a and b, and the parent sets a=5,
            // b=##disabled_property## and c=7 for it. Then a and b are marked disabled and b is
            // removed from the map. OVERRIDDEN_PROPERTY records a=5 and c=7 are appended, in no
            // fixed order, since the map is a HashMap.
            for(VirtualConfigItemRecord item : propertiesForSnippetMap.values())
            {
                items.add(new VirtualConfigItemRecord(
                    VirtualConfigItemRecordType.OVERRIDDEN_PROPERTY, parent, parent.getParentConfigItem(), parent,
                    new Parameter(item.getPropertyName(), item.getPropertyValue())
                ));
            }
        }

        return items;
    }

    /**
     * Both branches mark the snippet's own property disabled; they differ only in whether the
     * override stays in the map to be appended later. A property with no override of the same name
     * is left as it is.
     */
    private void solveSingleProperty(VirtualConfigItemRecord item, Map<String, VirtualConfigItemRecord> propertiesForSnippetMap)
    {
        String name =  item.getLastConfigRecord().getName();
        if(propertiesForSnippetMap.containsKey(name))
        {
            VirtualConfigItemRecord replace = propertiesForSnippetMap.get(name);
            // A null override value is treated as an ordinary override.
            if("##disabled_property##".equals(replace.getLastConfigRecord().getValue()))
            {
                item.setDisabledProperty(true);
                propertiesForSnippetMap.remove(name);
            }
            else
            {
                item.setDisabledProperty(true);
            }
        }
    }
}
