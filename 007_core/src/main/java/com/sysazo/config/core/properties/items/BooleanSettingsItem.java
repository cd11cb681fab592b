package com.sysazo.config.core.properties.items;

import com.sysazo.config.core.properties.PropertySettingsItem;

/**
 * A property item with a yes/no value; it adds only its type tag to the base item.
 */
public class BooleanSettingsItem extends PropertySettingsItem
    {
    /**
     * A constant; every boolean item reports the same tag.
     */
    public String getType()
        {
        return "boolean";
        }
    }
