/*
 * Collects property records by name to find names that are defined more than once. The first
 * record with a name is kept. Each later one stores a message naming the first record's parent and
 * its own parent, so with definitions in X, Y and Z the final message names X and Z.
 */
package com.sysazo.config.core.virtual.repositories;

import com.sysazo.config.core.virtual.VirtualConfigItemRecord;

import java.util.HashMap;
import java.util.Map;

public class MultiplePropertyDefinitionCheckerState
{
    private Map<String, VirtualConfigItemRecord> singletonProperties;
    private Map<String, String> multiples;


    public MultiplePropertyDefinitionCheckerState()
    {
        singletonProperties = new HashMap<>();
        multiples = new HashMap<>();
    }

    public void singletonPropertyFound(VirtualConfigItemRecord record)
    {
        String name = record.getPropertyName();
        if (singletonProperties.containsKey(name))
        {
            multiples.put(name, "Duplicate property in " + "\"" + singletonProperties.get(name).getParent().getName() + "\"" + " and in " + "\"" + record.getParent().getName() + "\"");
        }
        else
        {
            singletonProperties.put(record.getPropertyName(), record);
        }
    }

    public Map<String, String> getMultiples()
    {
        return multiples;
    }
}
