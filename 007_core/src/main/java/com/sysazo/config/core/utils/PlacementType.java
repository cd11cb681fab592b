/*
 * Enumerates two placement kinds, NORMAL and LINKED, with no behavior.
 */
package com.sysazo.config.core.utils;

public enum PlacementType {
    NORMAL, LINKED
}
