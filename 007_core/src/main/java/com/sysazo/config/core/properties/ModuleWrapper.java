/*
 * Bundles a module with its parsed settings and config so callers can query one object. The
 * factory parses the settings text through SettingsLoader and builds the ModuleConfig; every other
 * method only delegates to those two objects or to the module itself. Returned collections are the
 * same instances that ModuleSettings and ModuleConfig hold.
 */
package com.sysazo.config.core.properties;

import com.sysazo.config.api.hub.EngineModule;
import com.sysazo.config.core.properties.items.XmlSnippetSettingsItem;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModuleWrapper {

    private final EngineModule module;
    private final ModuleSettings moduleSettings;
    private final ModuleConfig moduleConfig;

    public static ModuleWrapper create(EngineModule module) throws Exception {
        // Config and settings must both be present. Parsing the settings can throw, for example on
        // an unknown item element, and that exception propagates out of create.
        if (module.getConfig() != null && module.getSettings() != null) {
            return new ModuleWrapper(module, SettingsLoader.loadModuleSettings(module.getSettings()), ModuleConfig.loadModuleConfig(module));
        } else {
            throw new IllegalArgumentException("Module config or setting must not be null");
        }
    }

    private ModuleWrapper(EngineModule module, ModuleSettings moduleSettings, ModuleConfig moduleConfig) {
        if (module == null) {
            throw new IllegalArgumentException("Module must not be null");
        }
        this.module = module;
        this.moduleSettings = moduleSettings;
        this.moduleConfig = moduleConfig;
    }

    public EngineModule getModule() {
        return module;
    }

    public ModuleConfig getModuleConfig() {
        return moduleConfig;
    }

    public Set<Parameter> getConfigProperties() {
        return moduleConfig.getProperties();
    }

    /**
     * Values come from the cached id-keyed map, so properties that share an id appear only once.
     */
    public Collection<PropertySettingsItem> getSettingProperties() {
        return moduleSettings.getAllPropertiesInsideAsMap().values();
    }

    public Map<String, PropertySettingsItem> getSettingPropertiesAsMap() {
        return moduleSettings.getAllPropertiesInsideAsMap();
    }

    public Set<String> getSettingExternalProperties() {
        return moduleSettings.getExternalProperties();
    }

    public String getModuleName() {
        return module.getName();
    }

    public String getId() {
        return module.getId();
    }

    public boolean isClassType() {
        return module.isClassType();
    }

    public List<XmlSnippetSettingsItem> getSettingXmlSnippetProperties() {
        return moduleSettings.getXmlSnippetProperties();
    }

    public Set<String> getDefinedBoxIds() {
        return moduleConfig.getDefinedBoxIds();
    }

    public Collection<ModuleConfig.MedicalBoxCall> getMedicalBoxesCalls() {
        return getMedicalBoxesCallsAsMap().values();
    }

    public Map<String, ModuleConfig.MedicalBoxCall> getMedicalBoxesCallsAsMap() {
        return moduleConfig.getDefinedMedicalBoxCalls();
    }

    /**
     * Checks the set of defined box ids, not the keys of the medical box call map.
     */
    public boolean containsMedicalBoxDefinition(String medicalBoxId) {
        return moduleConfig.getDefinedBoxIds().contains(medicalBoxId);
    }

    public List<ModuleConfig.Dependency> getConfigDependencies() {
        return moduleConfig.getDependencies();
    }
}
