/*
 * Holds one singleton module's entry in a deployment: the id named in the config XML's START/END
 * MODULE comments, the fragment copied into that XML, and the module whose settings decide
 * disabled properties.
 */
package com.sysazo.config.core.virtual.repositories.deploy;

import com.sysazo.config.api.hub.EngineModule;

public class ModuleDeploymentPart {
    private String id;
    private String configPart;
    private EngineModule module;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getConfigPart() {
        return configPart;
    }

    public void setConfigPart(String configPart) {
        this.configPart = configPart;
    }

    public EngineModule getModule() {
        return module;
    }

    public void setModule(EngineModule module) {
        this.module = module;
    }
}
