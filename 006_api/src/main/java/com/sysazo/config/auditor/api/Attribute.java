package com.sysazo.config.auditor.api;

/**
 * A named value sent along with an audit event; BLOB values are sent compressed.
 */
public class Attribute {

    private final String name;
    private final AttributeType type;
    private final String value;

    /**
     * All three values are stored as given, with no null check, and cannot change afterwards.
     */
    public Attribute(String name, AttributeType type, String value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public AttributeType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
