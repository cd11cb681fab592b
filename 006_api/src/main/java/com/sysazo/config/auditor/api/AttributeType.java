/*
 * Enumerates two attribute kinds, BLOB and STRING, with no further behaviour.
 */
package com.sysazo.config.auditor.api;

public enum AttributeType {
    BLOB,
    STRING
}
