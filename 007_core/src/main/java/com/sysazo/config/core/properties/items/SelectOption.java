package com.sysazo.config.core.properties.items;

/**
 * One option of a select item: the id is the stored value.
 */
public class SelectOption
    {
    /**
     * Final, so an option's stored value cannot change after construction.
     */
    private final String id;

    public SelectOption(String id, String name)
        {
        this.id = id;
        }

    public String getId()
        {
        return id;
        }
    }
