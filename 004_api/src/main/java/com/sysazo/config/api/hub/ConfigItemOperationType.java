/*
 * Enumerates the kinds of operation that can be applied to a config item.
 */
package com.sysazo.config.api.hub;

public enum ConfigItemOperationType {
    ADD,
    MOVE,
    LINK,
    DELETE,
    IMPORT,
    UPDATE,
    LOCK,
    ZIP_DIR
}
