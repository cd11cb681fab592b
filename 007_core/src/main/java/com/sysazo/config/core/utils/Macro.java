package com.sysazo.config.core.utils;

/**
 * A named macro and its text, as read from a macros file.
 */
public class Macro {

    private final String name;
    private final String value;

    /**
     * Immutable: name and value are fixed once constructed.
     */
    public Macro(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
