/*
 * Holds one class-snippet deployment built by Deployer.constructDeployment: its id, its engine
 * module, its prefixed properties and the module config text produced for it.
 */
package com.sysazo.config.core.virtual.repositories.deploy;

import com.sysazo.config.api.hub.EngineModule;

import java.util.List;
import java.util.Map;

public class ClassDeploymentPart {

    /**
     * Names carry the id as prefix, e.g. property "port" in part "c1" is stored as "c1_port".
     */
    private List<Property> properties;
    /**
     * Keyed by the prefixed names and filled from properties by Deployer; setting one of the two
     * does not update the other.
     */
    private Map<String, Property> propertiesMap;
    /**
     * Module config with #ID# replaced by the id and IF blocks resolved.
     */
    private String configPart;
    private String id;
    private EngineModule module;

    public List<Property> getProperties() {
        return properties;
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }

    public String getConfigPart() {
        return configPart;
    }

    public void setConfigPart(String configPart) {
        this.configPart = configPart;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public EngineModule getModule() {
        return module;
    }

    public void setModule(EngineModule module) {
        this.module = module;
    }

    public Map<String, Property> getPropertiesMap() {
        return propertiesMap;
    }

    public void setPropertiesMap(Map<String, Property> propertiesMap) {
        this.propertiesMap = propertiesMap;
    }
}
