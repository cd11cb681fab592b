package com.sysazo.config.api.hub;

public enum ModuleType {
    SINGLETON, //java, kotlin, templates
    /**
     * Only CLASS makes EngineModule.isClassType() return true.
     */
    CLASS //scala
}
