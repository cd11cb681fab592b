package com.sysazo.config.core.virtual.repositories.deploy;

import java.util.List;

/**
 * The properties of one config item, keyed by the item's id.
 */
public class PropertyGroup {

    private final String itemId;
    private final List<Property> properties;

    public PropertyGroup(String itemId, List<Property> properties) {
        this.itemId = itemId;
        // The list is kept as passed, not copied, so later changes by the caller show through
        // getProperties.
        this.properties = properties;
    }

    public String getItemId() {
        return itemId;
    }

    public List<Property> getProperties() {
        return properties;
    }
}
