/*
 * Review state of a section, parsed from its status attribute.
 */
package com.sysazo.config.core.documents.elements;

public enum SectionStatus {
    DRAFT, REWIEWED, FINAL;

}
