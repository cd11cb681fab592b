package com.sysazo.config.core.oldstructure;

/**
 * One property of an old-layout deployment, snippet or scenario: the element name and its inner
 * XML.
 */
public class ConfigProperty {
    private String name;
    private String value;

    /**
     * value is the element's inner XML kept as text, not a parsed value.
     */
    public ConfigProperty(String name, String value) {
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
