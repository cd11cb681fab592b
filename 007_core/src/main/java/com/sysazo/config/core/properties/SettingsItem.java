/*
 * Base type of settings tree nodes; it exposes only their kind.
 */
package com.sysazo.config.core.properties;

public abstract class SettingsItem {

    public abstract ItemType getItemType();

}
