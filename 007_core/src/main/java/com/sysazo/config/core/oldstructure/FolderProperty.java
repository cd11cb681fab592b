package com.sysazo.config.core.oldstructure;

/**
 * A folder property of a module: its id, folder type and default folder name.
 */
public class FolderProperty {
    private String id;
    private String type;
    private String defaultValue;

    /**
     * All three values are stored as given, with no checks, and there are no setters.
     */
    public FolderProperty(String id, String type, String defaultValue) {
        this.id = id;
        this.type = type;
        this.defaultValue = defaultValue;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
