/*
 * Indexes a release's modules and validates parameter values against their declared properties.
 * The constructor walks the modules once, parsing each module's settings through SettingsLoader.
 * It fills maps keyed by module id with the module, its parsed settings and its property map, and
 * gathers folder properties from every module by property id, along with the distinct folder
 * types. The check methods first choose a module's property map: by the given module records, by
 * singleton type, or by explicit id. checkProperty and checkValue then test the value against that
 * property's kind, returning null when valid or a message string otherwise.
 */
package com.sysazo.config.core.virtual;

import com.sysazo.config.api.hub.EngineModule;
import com.sysazo.config.api.hub.ModuleType;
import com.sysazo.config.api.hub.Release;
import com.sysazo.config.core.properties.ModuleSettings;
import com.sysazo.config.core.properties.Parameter;
import com.sysazo.config.core.properties.PropertyRestrictionType;
import com.sysazo.config.core.properties.PropertySettingsItem;
import com.sysazo.config.core.properties.SettingsLoader;
import com.sysazo.config.core.properties.items.BooleanSettingsItem;
import com.sysazo.config.core.properties.items.FolderSettingsItem;
import com.sysazo.config.core.properties.items.NumberSettingsItem;
import com.sysazo.config.core.properties.items.SelectOption;
import com.sysazo.config.core.properties.items.SelectSettingsItem;
import com.sysazo.config.core.properties.items.StringSettingsItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModulesBuffer {

    /**
     * A release with a null module list is treated as having none, so the iterations below never
     * see null.
     */
    private List<EngineModule> modulesList;
    /**
     * Distinct folder types collected from all folder properties across modules.
     */
    private Set<String> dirTypes;
    private Map<String, EngineModule> modulesMap = new HashMap<>();
    private Map<String, ModuleSettings> modulesSettings = new HashMap<>();
    /**
     * key - moduleId, value - id Parameters Map
     */
    private Map<String, Map<String, PropertySettingsItem>> allPropertiesInsideModules = new HashMap<>();
    /**
     * key - id свойства-папки, value - само свойство (из всех модулей)
     */
    private Map<String, PropertySettingsItem> allFolderProperties = new HashMap<>();

    public ModulesBuffer(Release release) throws Exception {
        modulesList = release.getModules();
        if (modulesList == null) {
            modulesList = new ArrayList<>();
        }
        modulesMap = new HashMap<>();
        dirTypes = new HashSet<>();
        for (EngineModule module : modulesList) {
            // Modules sharing an id overwrite earlier entries in each per-module map, so the last
            // one in release order wins.
            modulesMap.put(module.getId(), module);
            ModuleSettings moduleSettings = SettingsLoader
                    .loadModuleSettings(module.getSettings());
            modulesSettings.put(module.getId(), moduleSettings);
            /*
             * Сохранение свойств модуля
             */
            allPropertiesInsideModules.put(module.getId(),
                    moduleSettings.getAllPropertiesInsideAsMap());
            /*
             * Создание буфера всех свойств-папок для поиска
             */
            for (PropertySettingsItem prop : moduleSettings
                    .getAllPropertiesInsideAsMap().values()) {
                // Folder properties are keyed by property id only, so the same id in two modules
                // keeps the later module's item.
                if (prop instanceof FolderSettingsItem) {
                    allFolderProperties.put(prop.getId(), prop);
                    dirTypes.add(((FolderSettingsItem) prop).getFolderType());
                }
            }
        }
    }

    /**
     * Scans the records in order, and the first module whose property map contains the parameter
     * id decides the result. For example, if module A lacks "p" and module B has it, B's
     * definition is used. If no record's module declares it, the result is "Unknown property".
     */
    public String checkPropertyWithSpecifiedModules(Parameter param,
                                                    List<VirtualConfigItemRecord> modulesRecords) {
        for (VirtualConfigItemRecord moduleRecord : modulesRecords) {
            Map<String, PropertySettingsItem> props = allPropertiesInsideModules
                    .get(moduleRecord.getModule().getId());
            if (props.containsKey(param.getId())) {
                return checkProperty(param, props);
            }
        }
        return "Unknown property";
    }

    /**
     * Considers only SINGLETON modules, in release order, with the first one declaring the
     * parameter deciding.
     */
    public String checkSingletonProperty(Parameter param) {
        for (EngineModule module : modulesList) {
            if (module.getType() == ModuleType.SINGLETON) {
                Map<String, PropertySettingsItem> props = allPropertiesInsideModules
                        .get(module.getId());
                if (props.containsKey(param.getId())) {
                    return checkProperty(param, props);
                }
            }
        }
        return "Unknown property";
    }

    /**
     * Gives null rather than an empty map for an unindexed module id.
     */
    public Map<String, PropertySettingsItem> getPropertiesInModule(String moduleId) {
        if (allPropertiesInsideModules.containsKey(moduleId)) {
            return allPropertiesInsideModules.get(moduleId);
        }
        return null;
    }

    /**
     * Unlike the other checks, a module id with no property map is reported as "Unknown property".
     */
    public String checkClassProperty(Parameter param, String moduleId) {
        Map<String, PropertySettingsItem> props = allPropertiesInsideModules
                .get(moduleId);
        if (props != null && props.containsKey(param.getId())) {
            return checkProperty(param, props);
        }
        return "Unknown property";
    }

    private String checkProperty(Parameter param,
                                 Map<String, PropertySettingsItem> props) {
        // The map is known to contain the id, because every caller checks containsKey first.
        PropertySettingsItem propItem = props.get(param.getId());
        if (!checkValue(param, propItem)) {
            return "Invalid property value";
        }
        return null;
    }

    /**
     * Checks by property kind. A boolean accepts exactly "yes" or "no", so "Yes" or null fails. A
     * select needs an option with an equal id. A folder rejects only the literal "Missing link!".
     * Any other property kind passes.
     */
    private boolean checkValue(Parameter param, PropertySettingsItem propertyItem) {
        if (propertyItem instanceof BooleanSettingsItem) {
            if (param.getValue() == null
                    || (!param.getValue().equals("yes") && !param.getValue()
                    .equals("no"))) {
                return false;
            }
        } else if (propertyItem instanceof StringSettingsItem) {
            PropertyRestrictionType restrictionType = propertyItem
                    .getRestrictionType();
            if (restrictionType != null) {
                // With a restriction, its verdict is final; a string property without one accepts
                // any value, null included.
                return restrictionType.validate(param.getValue());
            }
        } else if (propertyItem instanceof NumberSettingsItem) {
            try {
                // Accepts values in int range only: "42" passes, while "4.2", "3000000000" and
                // null make parseInt throw and fail.
                Integer.parseInt(param.getValue());
            } catch (Exception e) {
                return false;
            }
        } else if (propertyItem instanceof SelectSettingsItem) {
            boolean foundOption = false;
            SelectSettingsItem settingsSelect = (SelectSettingsItem) propertyItem;
            for (SelectOption option : settingsSelect.getOptions()) {
                // A null value never equals an option id, so it is always rejected for select
                // properties.
                if (option.getId().equals(param.getValue())) {
                    foundOption = true;
                    break;
                }
            }
            if (!foundOption) {
                return false;
            }
        } else if (propertyItem instanceof FolderSettingsItem
                && "Missing link!".equals(param.getValue())) {
            return false;
        }
        return true;
    }

    public List<EngineModule> getModulesList() {
        return modulesList;
    }

    public Set<String> getDirTypes() {
        return dirTypes;
    }

    /**
     * Replacing the list does not rebuild the id-keyed maps, which still reflect the modules seen
     * by the constructor.
     */
    public void setModulesList(List<EngineModule> modulesList) {
        this.modulesList = modulesList;
    }

    public Map<String, EngineModule> getModulesMap() {
        return modulesMap;
    }

    public void setModulesMap(Map<String, EngineModule> modulesMap) {
        this.modulesMap = modulesMap;
    }

    public Map<String, ModuleSettings> getModulesSettings() {
        return modulesSettings;
    }

    public void setModulesSettings(Map<String, ModuleSettings> modulesSettings) {
        this.modulesSettings = modulesSettings;
    }

    /**
     * Returns the live internal map, so changes made by callers affect this buffer.
     */
    public Map<String, PropertySettingsItem> getAllFolderProperties() {
        return allFolderProperties;
    }
}
