package com.sysazo.config.core.utils.comparators;

import com.sysazo.config.core.properties.ModuleConfig;
import com.sysazo.config.core.properties.ModuleWrapper;
import com.sysazo.config.core.properties.Parameter;
import com.sysazo.config.core.properties.PropertySettingsItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// <editor-fold defaultstate="collapsed" desc="IMPLEMENTED REQUIREMENTS">
// ### IMPLEMENTED ###
// 1) show properties (from config) that were added/removed/modified
// 2) show a message when module setting is broken (doesn't contain some of the property defined in config.properties).
// 3) properties setting changes detection (of: default value, description, name, type, required params)
// 4) show properties that were changed by its value (but not its definition)
// 5) added alreadyCheckedProps object (see ModulesComparator) to prevent double checking of modified property id
//    in active dependencies (cases where the same property changes its id to different ids in different module versions)
// </editor-fold>
public class ModulePropertiesComparator {

    /**
     * Both wrappers are kept because the shared checked-props filter looks up setting properties
     * on the module that owns the property.
     */
    private final ModuleWrapper currentModule;
    private final ModuleConfig currentModuleConfig;
    private final Map<String, PropertySettingsItem> currentSettingProps;
    private final ModuleWrapper prevModule;
    private final ModuleConfig previousModuleConfig;
    private final Map<String, PropertySettingsItem> previousSettingProps;
    private final EngineModelDifferItem addedPropertyDiff = new EngineModelDifferItem("Added properties:");
    private final EngineModelDifferItem removedPropertyDiff = new EngineModelDifferItem("Removed properties:");
    private final EngineModelDifferItem changedPropertyDiff = new EngineModelDifferItem("Changed properties:");
    /**
     * Shared across every module in one release comparison, so a property id checked in one module
     * is skipped in all later modules.
     */
    private final ModulesComparator.CheckedProps alreadyCheckedProps;

    /**
     * The result lists added, removed and changed properties in that order, leaving out empty
     * groups.
     */
    public static List<EngineModelDifferItem> compare(ModuleWrapper currentModule,
            ModuleWrapper prevModule,
            ModulesComparator.CheckedProps alreadyCheckedProps) {
        ModulePropertiesComparator modulePropertiesComparator = new ModulePropertiesComparator(currentModule,
                prevModule, alreadyCheckedProps);
        modulePropertiesComparator.compare();
        return modulePropertiesComparator.getDiffResults();
    }

    private ModulePropertiesComparator(ModuleWrapper currentModuleWrapper, ModuleWrapper prevModuleWrapper,
            ModulesComparator.CheckedProps alreadyCheckedProps) {
        currentModuleConfig = currentModuleWrapper.getModuleConfig();
        currentModule = currentModuleWrapper;
        currentSettingProps = currentModuleWrapper.getSettingPropertiesAsMap();
        previousModuleConfig = prevModuleWrapper.getModuleConfig();
        prevModule = prevModuleWrapper;
        previousSettingProps = prevModuleWrapper.getSettingPropertiesAsMap();
        this.alreadyCheckedProps = alreadyCheckedProps;
    }

    private void compare() {
        findNewPropertiesOrPropertyChanges();
        findRemovedProperties();
    }

    private void findNewPropertiesOrPropertyChanges() {
        // for each property in new config
        for (Parameter currentConfigParam : currentModuleConfig.getProperties()) {
            // Config ids may carry the "#ID#_" prefix while setting maps are keyed without it, so
            // lookups and the checked filter use the bare id.
            String configPropId = getConfigPropIdWithoutPrefix(currentConfigParam.getId());

            // filter duplicated checks of modified property id (case where the same property changes its id to
            // different ids in different module versions)
            if (alreadyCheckedProps.isAlreadyChecked(configPropId, currentModule)) {
                continue;
            }

            // The previous parameter is looked up by the full id, prefix included, so a property
            // that only gains or loses the prefix counts as added plus removed.
            Parameter prevConfigParam = previousModuleConfig.getParamById(currentConfigParam.getId());

            if (prevConfigParam == null) {
                addedPropertyDiff.addMessage(getPropDescription(currentConfigParam, currentSettingProps));
            } else {
                // check deeper property changes
                compareProperties(currentConfigParam, prevConfigParam);
            }
        }
    }

    private void findRemovedProperties() {
        // for each property in old config
        for (Parameter prevConfigParam : previousModuleConfig.getProperties()) {
            if (!currentModuleConfig.containsParamId(prevConfigParam.getId())) {
                // The checked filter runs only for properties that are really gone, so present
                // properties are not recorded a second time here.
                String configPropId = getConfigPropIdWithoutPrefix(prevConfigParam.getId());

                // filter duplicated checks of modified property id (case where the same property changes its id to
                // different ids in different module versions)
                if (alreadyCheckedProps.isAlreadyChecked(configPropId, prevModule)) {
                    continue;
                }

                removedPropertyDiff.addMessage(getPropDescription(prevConfigParam, previousSettingProps));
            }
        }
    }

    private void compareProperties(Parameter currentConfigParam, Parameter prevConfigParam) {
        // The config value is compared before the setting lookup, so value changes are reported
        // even when the setting definition is missing.
        compareConfigPropValues(currentConfigParam, prevConfigParam);
        String currentConfigParamId = getConfigPropIdWithoutPrefix(currentConfigParam.getId());
        PropertySettingsItem currentSettingParam = currentSettingProps.get(currentConfigParamId);
        PropertySettingsItem prevSettingParam = previousSettingProps.get(currentConfigParamId);

        // Missing from either side's settings means there is nothing to compare; a warning is
        // printed only when the id is not declared as an external property of the current module.
        if (currentSettingParam == null || prevSettingParam == null) {
            // TODO it can be external property or error in "setting.yaml" file
            if (!currentModule.getSettingExternalProperties().contains(currentConfigParamId)) {
                System.err.println(String.format(
                        "Property <b>'%s'</b> doesn't have its definition" +
                                " in the '%s' module setting neither as external!",
                        currentConfigParamId, currentSettingParam == null ? "current" : "previous")
                );
            }
            // we cannot compare setting params without setting definition
            return;
        }

        // comparing name
        if (!currentSettingParam.getName().equals(prevSettingParam.getName())) {
            changedPropertyDiff.addDevelMessage(
                    String.format("'<b>%s</b>' settings name has changed from '%s' to '%s'",
                            currentConfigParamId,
                            prevSettingParam.getName(), currentSettingParam.getName()));
        }

        // comparing description
        String currentDescription = "";
        // A null description counts as empty, so null versus "" is not reported as a change.
        if (currentSettingParam.getDescription() != null) {
            currentDescription = currentSettingParam.getDescription();
        }
        String prevDescription = "";
        if (prevSettingParam.getDescription() != null) {
            prevDescription = prevSettingParam.getDescription();
        }
        if (!currentDescription.equals(prevDescription)) {
            changedPropertyDiff.addDevelMessage(
                    String.format("'<b>%s</b>' settings description has changed from '%s' to '%s'",
                            currentConfigParamId,
                            prevDescription, currentDescription));
        }

        // comparing default values
        if (!currentSettingParam.getDefaultValue().equals(prevSettingParam.getDefaultValue())) {
            // Default-value and type changes use addMessage while name and description use
            // addDevelMessage, so the two kinds land in different message lists of the same item.
            changedPropertyDiff.addMessage(String.format(""
                            + "'<b>%s</b>' settings default value has changed from '%s' to '%s'",
                    currentConfigParamId,
                    prevSettingParam.getDefaultValue(),
                    currentSettingParam.getDefaultValue()));
        }

        // comparing type
        if (!currentSettingParam.getType().equals(prevSettingParam.getType())) {
            changedPropertyDiff.addMessage(String.format(""
                            + "'<b>%s</b>' settings type has changed from '%s' to '%s'",
                    currentConfigParamId,
                    prevSettingParam.getType(),
                    currentSettingParam.getType()));
        }

        compareRequiredParams(currentConfigParamId, currentSettingParam, prevSettingParam);
    }

    private String getConfigPropIdWithoutPrefix(String propId) {
        // TODO cleanup - create constant or even a method to call for commonly used values (here prefix)
        return propId.startsWith("#ID#_")
                ? propId.substring("#ID#_".length())
                : propId;
    }

    private void compareConfigPropValues(Parameter currentConfigParam, Parameter prevConfigParam) {
        String currentConfigParamValue = currentConfigParam.getValue();
        String prevConfigParamValue = prevConfigParam.getValue();

        // handle possible null values
        currentConfigParamValue = currentConfigParamValue == null ? "" : currentConfigParamValue;
        prevConfigParamValue = prevConfigParamValue == null ? "" : prevConfigParamValue;

        // remove unnecessary white chars to detect only value changes and not white chars changes
        currentConfigParamValue = currentConfigParamValue.replaceAll("\\s+", " ").trim();
        prevConfigParamValue = prevConfigParamValue.replaceAll("\\s+", " ").trim();

        if (!currentConfigParamValue.equals(prevConfigParamValue)) {
            // The message shows the normalized values and the full config id, prefix included.
            changedPropertyDiff.addMessage(
                    String.format("'<b>%s</b>' config value has changed from '%s' to '%s'",
                            currentConfigParam.getId(),
                            prevConfigParamValue, currentConfigParamValue));
        }
    }

    private void compareRequiredParams(String currentConfigParamId, PropertySettingsItem currentSettingParam,
            PropertySettingsItem prevSettingParam) {
        // comparing required params
        // check for new required params
        for (Parameter currentRequiredParam : currentSettingParam.getRequiredParameters()) {
            // Membership relies on Parameter equality as defined by that class; a parameter whose
            // compared fields changed shows up as both new and removed.
            if (!prevSettingParam.getRequiredParameters().contains(currentRequiredParam)) {
                changedPropertyDiff.addDevelMessage(
                        String.format("'<b>%s</b>' settings has a new required parameter '%s'", currentConfigParamId,
                                currentRequiredParam.getId()));
            }
        }
        // check for removed or modified old params
        for (Parameter prevRequiredParam : prevSettingParam.getRequiredParameters()) {
            if (!currentSettingParam.getRequiredParameters().contains(prevRequiredParam)) {
                changedPropertyDiff.addDevelMessage(
                        String.format("'<b>%s</b>' settings required param '%s' has been removed", currentConfigParamId,
                                prevRequiredParam.getId()));
            }
        }
    }

    private String getPropDescription(Parameter configProp, Map<String, PropertySettingsItem> settingProps) {
        String configPropId = getConfigPropIdWithoutPrefix(configProp.getId());

        PropertySettingsItem settingProp = settingProps.get(configPropId);

        // With no setting definition the bare config id, prefix kept, stands in for the
        // description.
        if (settingProp == null) {
            // TODO it can be broken module setting or inability to create its wrapper instance
            System.err.println("Property '" + configProp.getId() + "' doesn't have definition in its module setting!");
            return configProp.getId();
        }

        return String.format("[<b>%s</b>] %s (type: %s, default: '%s') - '%s'",
                configPropId,
                settingProp.getName(), settingProp.getType(), settingProp.getDefaultValue(),
                settingProp.getDescription());
    }

    private List<EngineModelDifferItem> getDiffResults() {
        List<EngineModelDifferItem> diffs = new ArrayList<>();
        if (!addedPropertyDiff.isEmpty()) {
            diffs.add(addedPropertyDiff);
        }
        if (!removedPropertyDiff.isEmpty()) {
            diffs.add(removedPropertyDiff);
        }
        if (!changedPropertyDiff.isEmpty()) {
            diffs.add(changedPropertyDiff);
        }
        return diffs;
    }
}
