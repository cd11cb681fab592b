/*
 * Names two import modes, a basic copy and a deep copy.
 */
package com.sysazo.config.core;

public enum ImportType {

    BASIC_COPY,
    DEEP_COPY
}
