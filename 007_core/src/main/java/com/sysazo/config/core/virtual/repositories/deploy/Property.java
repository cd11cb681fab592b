package com.sysazo.config.core.virtual.repositories.deploy;

/**
 * A property name with its value, as collected for a deployment.
 */
public class Property {

    private final String name;
    private final String value;

    /**
     * Immutable pair; both values are stored as given, nulls included.
     */
    public Property(String name, String value) {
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
