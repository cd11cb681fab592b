/*
 * Lists the columns a log filter can target, pairing an internal key such as "entityName" with a
 * label such as "Entity". toString returns the label, so string conversion shows the label rather
 * than the constant name.
 */
package com.sysazo.config.api.hub;

public enum ActionLogItemFilterField {

    ID("id", "Id"),
    USER("user", "User"),
    DATE("date", "Date"),
    ENTITY_NAME("entityName", "Entity"),
    ACTION("action", "Action"),
    VALUE("value", "Value"),
    RELEASE("release", "Release"),
    LICENSE("license", "License");

    private final String name;
    private final String displayName;

    ActionLogItemFilterField(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
