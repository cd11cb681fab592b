/*
 * Tells settings tree nodes apart: single property items versus nested groups.
 */
package com.sysazo.config.core.properties;

public enum ItemType {
    PROPERTY_SETTINGS, GROUP
}
