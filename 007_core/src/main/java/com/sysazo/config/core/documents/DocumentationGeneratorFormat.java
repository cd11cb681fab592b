/*
 * Output formats the documentation generator supports: HTML, PDF, DOCX.
 */
package com.sysazo.config.core.documents;

public enum DocumentationGeneratorFormat
{
    HTML, PDF, DOCX
}
