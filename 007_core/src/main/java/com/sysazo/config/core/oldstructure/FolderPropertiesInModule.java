/*
 * Holds one module's folder properties keyed by property id. The constructor and setter keep the
 * given map itself, so FolderPropertiesInModules can fill it after wrapping it.
 */
package com.sysazo.config.core.oldstructure;

import java.util.HashMap;
import java.util.Map;

public class FolderPropertiesInModule {
    private Map<String, FolderProperty> map = new HashMap<>();

    public FolderPropertiesInModule(Map<String, FolderProperty> map) {
        this.map = map;
    }

    public Map<String, FolderProperty> getMap() {
        return map;
    }

    public void setMap(Map<String, FolderProperty> map) {
        this.map = map;
    }
}
