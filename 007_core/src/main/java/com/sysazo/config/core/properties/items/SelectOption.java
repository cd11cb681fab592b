package com.sysazo.config.core.properties.items;

/**
 * One option of a select item: the id is the stored value, the name is the label shown.
 */
public class SelectOption
    {
    private final String id;
    private final String name;

    public SelectOption(String id, String name)
        {
        this.id = id;
        this.name = name;
        }

    public String getId()
        {
        return id;
        }

    public String getName()
        {
        return name;
        }
    }
