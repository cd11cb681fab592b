/*
 * Target kind of a SectionConnection: a module or a parameter.
 */
package com.sysazo.config.core.documents.elements;

public enum SectionConnectionType {
    MODULE,
    PARAMETER;
}
