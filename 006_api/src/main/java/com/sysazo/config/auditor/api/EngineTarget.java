/*
 * Immutable engine target: an engine id, external id and name are fixed at construction and
 * rendered by toXml as an engine element. Because it implements Target, it can be passed wherever
 * a Target's XML is built.
 */
package com.sysazo.config.auditor.api;

import com.sysazo.config.utils.DOMUtils;

public class EngineTarget implements Target {

    private final String engineId;
    private final String externalId;
    private final String name;

    /**
     * Stores the values without checks; a null engineId would be appended by toXml as the text
     * null.
     */
    public EngineTarget(String engineId, String externalId, String name) {
        this.engineId = engineId;
        this.externalId = externalId;
        this.name = name;
    }

    @Override
    public String toXml() {
        StringBuilder result = new StringBuilder();
        // The name and externalId are escaped through stringToEntity; engineId goes in as given.
        // releaseName is always "-". The two-space indent nests the element one level deep.
        result.append("  ").append("<engine>").append("\n")
                .append("    ").append("<engineId>").append(engineId).append("</engineId>").append("\n")
                .append("    ").append("<externalId>").append(DOMUtils.stringToEntity(externalId)).append("</externalId>").append("\n")
                .append("    ").append("<engineName>").append(DOMUtils.stringToEntity(name)).append("</engineName>").append("\n")
                .append("    ").append("<releaseName>").append("-").append("</releaseName>").append("\n")
                .append("  ").append("</engine>");
        // No newline follows the closing tag, unlike each inner line, so a caller that joins
        // several targets adds its own separators.
        return result.toString();
    }

    public String getEngineId() {
        return engineId;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getName() {
        return name;
    }
}
