/*
 * Lists the kinds of tree node a VirtualConfigItemRecord can be; its predicates, getName and
 * property accessors branch on this value.
 */
package com.sysazo.config.core.virtual;

public enum VirtualConfigItemRecordType {
    CONFIG_RECORD,
    MODULE,
    SNIPPET_PROPERTY,
    OVERRIDDEN_PROPERTY,
    MODULES_FOLDER,
    SETTINGS_GROUP,
    EDIT_SETTINGS,
    VIEW_SETTINGS,
    PROPERTY_IN_MODULE,
    RESOLVED_CONFIG,
    RESOLVED_PROFILE,
    RESOLVED_DIR,
    INSTALLATION_ON_NODE,
    INSTALLATIONS_ON_NODE,
    NODE_SETTINGS,
    INSTALLATION_ON_NODE_CONSOLE,
    INSTALLATION_ON_NODE_SETTINGS,
    PCK
}
