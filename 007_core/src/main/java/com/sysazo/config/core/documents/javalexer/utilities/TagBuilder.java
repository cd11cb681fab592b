/*
 * Wraps a string in an HTML-style element with an optional space-separated class attribute. The
 * wrapped text and tag name are fixed at construction, classes are collected through addClass, and
 * getTag or toString rebuilds the markup from the current state on every call.
 */
package com.sysazo.config.core.documents.javalexer.utilities;

public class TagBuilder {
    private static final String DEFAULT_TAG_NAME = "span";
    private final String toWrap;
    private final String tagName;

    private final StringBuilder classBuilder;

    /*
        Default tag name is span
     */
    public TagBuilder(String toWrap) {
        this(DEFAULT_TAG_NAME, toWrap);
    }

    public TagBuilder(String tagName, String toWrap) {
        this.toWrap = toWrap;
        this.tagName = tagName;
        classBuilder = new StringBuilder();
    }

    /**
     * Puts a single space between names, so addClass("kw") then addClass("bold") yields class="kw
     * bold"; a repeated name is appended again rather than merged.
     */
    public void addClass(String className) {
        if (classBuilder.length() != 0) {
            classBuilder.append(' ');
        }
        classBuilder.append(className);
    }

    /*
        If no clazz is added, class parameter is not added to the tag
     */
    public String getTag() {
        StringBuilder builder = new StringBuilder();
        builder.append('<').append(tagName);
        if (classBuilder.length() != 0) {
            builder.append(" class=").append('"').append(classBuilder.toString()).append('"');
        }
        builder.append('>');

        builder.append(toWrap);

        builder.append('<').append('/').append(tagName).append('>');
        return builder.toString();
    }

    @Override
    public String toString() {
        return getTag();
    }
}
