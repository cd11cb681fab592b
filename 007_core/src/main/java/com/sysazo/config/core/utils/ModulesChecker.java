/*
 * Validates a list of engine modules together and reports all problems at once. Each module is
 * wrapped, and the one with id engine is remembered. Then the same checks run per module, each
 * appending WARN or ERROR lines to one shared buffer, and one InvalidModuleException carries every
 * line. The checks compare config properties with settings and default values, and cover setting
 * dependencies, duplicate properties across singleton modules, external properties against the
 * engine module, box calls and declared dependencies. The box-call check binds each resolved call
 * to its target module, and the later dependency check reads that binding, so the order inside
 * verifyModule matters.
 */
package com.sysazo.config.core.utils;

import com.sysazo.config.api.hub.EngineModule;
import com.sysazo.config.core.properties.InvalidModuleException;
import com.sysazo.config.core.properties.ModuleConfig;
import com.sysazo.config.core.properties.ModuleWrapper;
import com.sysazo.config.core.properties.Parameter;
import com.sysazo.config.core.properties.PropertySettingsItem;
import com.sysazo.config.core.properties.items.BooleanSettingsItem;
import com.sysazo.config.core.properties.items.NumberSettingsItem;
import com.sysazo.config.core.properties.items.SelectOption;
import com.sysazo.config.core.properties.items.SelectSettingsItem;
import com.sysazo.config.core.properties.items.XmlSnippetSettingsItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ModulesChecker {

    private final List<ModuleWrapper> modulesWrapper = new ArrayList<>();
    /**
     * One buffer shared by every check across all modules; any line in it, even a WARN, makes
     * validate throw.
     */
    private final StringBuilder errors = new StringBuilder();

    /**
     * Null when no module has id engine; in that case every external property of every module is
     * reported as undefined.
     */
    private ModuleWrapper engineModule;

    public static void verifyModules(List<EngineModule> modules) throws Exception {
        ModulesChecker checker = new ModulesChecker(modules);
        checker.validate();
    }

    private ModulesChecker(List<EngineModule> modules) throws Exception{
        if(modules == null) throw new IllegalArgumentException("List of modules must not be null");

        prepareModules(modules);
    }

    private void prepareModules(List<EngineModule> modules) throws Exception {
        for(EngineModule module : modules){
            ModuleWrapper wrappedModule = ModuleWrapper.create(module);
            modulesWrapper.add(wrappedModule);

            // If several modules have id engine, the last one in the list is kept.
            if("engine".equals(wrappedModule.getId())){
                engineModule = wrappedModule;
            }
        }
    }

    private void validate() throws Exception {
        for(final ModuleWrapper moduleInfo : modulesWrapper){
            verifyModule(moduleInfo);
        }

        // Warnings alone also fail validation, because only the buffer's length is tested.
        if(errors.length() > 0){
            throw new InvalidModuleException(errors.toString());
        }
    }

    private void verifyModule(ModuleWrapper moduleWrapper) throws Exception {
        matchConfigAgainstSettingsAndTheirDefaultValues(moduleWrapper);
        matchSettingsAgainstConfig(moduleWrapper);
        verifyXmlSnippetExamplesInSettings(moduleWrapper);
        verifySettingsDependencies(moduleWrapper);
        verifyMultiDefinitionOfSettingProperties(moduleWrapper);
        verifyExternalSettingDefinitions(moduleWrapper);
        verifyMedicalBoxesCalls(moduleWrapper);
        verifyModulesDependencies(moduleWrapper);
        verifySettingDefaultValues(moduleWrapper);
    }

    /*
        Verify that config properties are defined in settings and their default values match
     */
    private void matchConfigAgainstSettingsAndTheirDefaultValues(ModuleWrapper moduleWrapper) {
        Map<String, PropertySettingsItem> settingProperties = moduleWrapper.getSettingPropertiesAsMap();

        Set<String> externalSettingProperties = moduleWrapper.getSettingExternalProperties();

        Set<Parameter> configProperties = moduleWrapper.getConfigProperties();

        for(Parameter configProp : configProperties){

            // Class-type config ids were written as #ID#_name at creation, so the five-character
            // prefix is removed to match settings ids; for example, #ID#_port becomes port.
            String configPropId = moduleWrapper.isClassType() ? configProp.getId().substring("#ID#_".length()) : configProp.getId();

            PropertySettingsItem settingsProp = settingProperties.get(configPropId);

            if(settingsProp == null){

                // A config property absent from settings is tolerated when it is listed as an
                // external setting property.
                if(! externalSettingProperties.contains(configProp.getId())){
                    errors.append(String.format("WARN: Parameter '%s' from the config file of module '%s' is missing in its settings file\n", configProp.getId(), moduleWrapper.getId()));
                }

                continue;
            }else{
                checkDefaultPropValues(moduleWrapper.getModule(), configProp, settingsProp);
            }
        }
    }

    private void checkDefaultPropValues(EngineModule module, Parameter configProp, PropertySettingsItem settingsProp) {
        // Whitespace is removed and null counts as empty. So "a b" matches "ab", and a placeholder
        // without "(" matches a setting with no default or an empty one.
        String settingPropValue = settingsProp.getDefaultValue() == null ? "" : settingsProp.getDefaultValue().replaceAll("\\s", "");
        String configPropValue = configProp.getValue() == null ? "" : configProp.getValue().replaceAll("\\s", "");

        if(! configPropValue.equals(settingPropValue) ){
            errors.append(String.format("WARN: Default value of parameter '%s' in module '%s' doesn't match (config value: '%s', setting value: '%s')\n",
                    configProp.getId() ,module.getId(), configPropValue, settingPropValue));
        }
    }

    /*
        Verify that settings properties are defined in config
     */
    private void matchSettingsAgainstConfig(ModuleWrapper moduleWrapper) {
        Collection<PropertySettingsItem> settingProperties = moduleWrapper.getSettingProperties();

        Set<String> externalSettingsProps = moduleWrapper.getSettingExternalProperties();

        for(PropertySettingsItem settingProperty : settingProperties){
            // The engine module's settings never need to appear in its own config.
            if("engine".equals( moduleWrapper.getId() ) ) continue;

            // Class-type config ids carry #ID#_, so the prefix is added before the lookup.
            String settingPropId = moduleWrapper.isClassType() ? "#ID#_" + settingProperty.getId() : settingProperty.getId();

            if(! moduleWrapper.getModuleConfig().containsParamId( settingPropId ) ){

                // External properties and items marked notCheck are exempt from this warning.
                if(! externalSettingsProps.contains(settingProperty.getId()) && ! settingProperty.isNotCheck() ){
                    errors.append(String.format("WARN: Parameter '%s' from module '%s' is not defined in its config\n",settingProperty.getId(),moduleWrapper.getId()));
                }
            }
        }

    }

    /*
        Verify that an XML snippet without a default value has a non-empty example
     */
    private void verifyXmlSnippetExamplesInSettings(ModuleWrapper moduleWrapper) {

        for(XmlSnippetSettingsItem item : moduleWrapper.getSettingXmlSnippetProperties() ){

            // Only an empty-string default triggers the check; a null default is never reported
            // here.
            if("".equals(item.getDefaultValue()) && (item.getExample() == null || "".equals(item.getExample().trim()))){
                errors.append(String.format("WARN: Parameter '%s' from module '%s' has an empty example\n",item.getId(),moduleWrapper.getId()));
            }
        }

    }

    /*
        Verify that settings dependencies are defined in settings
     */
    private void verifySettingsDependencies(ModuleWrapper moduleWrapper) {
        for(PropertySettingsItem settingsProperty : moduleWrapper.getSettingProperties()){
            checkExistenceOfRequiredParameters(moduleWrapper, settingsProperty);
        }
    }

    /**
     * Each required parameter must be a settings property of the same module. A parameter that
     * exists only as an external property gets its own message.
     */
    private void checkExistenceOfRequiredParameters(ModuleWrapper moduleWrapper, PropertySettingsItem settingsProperty) {
        for(Parameter dependency : settingsProperty.getRequiredParameters()){
            String dependencyParamId = dependency.getId();

            if(! moduleWrapper.getSettingPropertiesAsMap().containsKey(dependencyParamId)){
                errors.append(
                        moduleWrapper.getSettingExternalProperties().contains(dependencyParamId)
                                ? String.format("WARN: Dependency on external parameter '%s' is not allowed in module '%s'\n", dependencyParamId, moduleWrapper.getId())
                                : String.format("WARN: Dependency of unknown parameter '%s' in module '%s'\n", dependencyParamId, moduleWrapper.getId())
                );
            }
        }
    }

    /*
        Check of settings properties duplication
     */
    private void verifyMultiDefinitionOfSettingProperties(ModuleWrapper moduleWrapper) {
        // Only singleton modules are compared, each against every other singleton. A property
        // defined in two modules is therefore reported twice, once from each side.
        if(moduleWrapper.isClassType()) return;

        Collection<PropertySettingsItem> settingProperties = moduleWrapper.getSettingProperties();

        for(ModuleWrapper otherModuleInfo : modulesWrapper){
            if(otherModuleInfo.isClassType()) continue;

            if(!otherModuleInfo.equals(moduleWrapper)){

                for(PropertySettingsItem settingProperty : settingProperties){
                    if(otherModuleInfo.getSettingPropertiesAsMap().containsKey(settingProperty.getId())){
                        errors.append(String.format("ERROR: Double definition of setting property '%s' in module '%s' and module '%s'\n",
                                settingProperty.getId(), moduleWrapper.getId() , otherModuleInfo.getId() ));
                    }
                }

            }
        }
    }

    /*
        Check that external properties are defined in the engine module
     */
    private void verifyExternalSettingDefinitions(ModuleWrapper moduleWrapper) {
        // With no engine module, the empty map makes every external property fail the lookup.
        Map<String, PropertySettingsItem> engineSettingProperties = engineModule == null
                ? Collections.emptyMap()
                : engineModule.getSettingPropertiesAsMap();

        for(String externalSettingProp : moduleWrapper.getSettingExternalProperties()){
            if(! engineSettingProperties.containsKey(externalSettingProp)){
                errors.append(String.format("WARN: External property '%s' in module '%s' is not defined in the 'engine' module\n",externalSettingProp,moduleWrapper.getId()));
            }
        }
    }

    /*
            Resolution of medical box calls from a module to resolve module dependencies
     */
    private void verifyMedicalBoxesCalls(ModuleWrapper moduleWrapper) {
        // Calls whose id contains #ID# are not resolved. Other calls go to the first module in
        // list order that defines the box id. Calls within the same module name are bound without
        // a dependency. Calls to another module are bound only when a dependency on it is
        // declared, and only bound calls count later in verifyModulesDependencies.
        for(ModuleConfig.MedicalBoxCall call : moduleWrapper.getMedicalBoxesCalls()){
            String callId = call.getId();

            if(callId.contains("#ID#")){
                continue;
            }

            ModuleWrapper resolvedModule = findModuleWithBoxId(callId);

            if(resolvedModule == null){
                errors.append(String.format("ERROR: Call '%s.%s()' from module '%s' points to unknown box id (not found in any loaded modules)\n",
                        call.getId(), call.getMethod(), moduleWrapper.getId() ));
            }else{

                // Compares module names, not ids.
                if(resolvedModule.getModuleName().equals(moduleWrapper.getModuleName())){
                    call.setModule(resolvedModule.getModule());
                    continue;
                }

                boolean dependencyExists = isModuleInDependencies(resolvedModule.getId(), moduleWrapper.getConfigDependencies());

                if(! dependencyExists){
                    errors.append(String.format("ERROR: Dependency on module '%s' is missing in module '%s' because of call '%s.%s()'\n",
                            resolvedModule.getId(), moduleWrapper.getId(), call.getId(), call.getMethod() ) );
                }else{
                    call.setModule(resolvedModule.getModule());
                }
            }

        }
    }

    /*
        check dependencies in config
     */
    private void verifyModulesDependencies(ModuleWrapper moduleWrapper) {

        // check that dependent module exists and its use is ok
        for(ModuleConfig.Dependency dependency : moduleWrapper.getConfigDependencies()){

            // An unknown dependency is reported and then still checked for use. With no bound
            // calls it also gets the unnecessary warning, unless it is marked notCheck.
            ModuleWrapper foundDependentModule = getModuleWrapper(dependency.getModuleId());

            if(foundDependentModule == null){
                errors.append(String.format("ERROR: Unknown dependency '%s' in module '%s'\n",dependency.getModuleId(), moduleWrapper.getId()));
            }

            boolean needDependency = false;

            for(ModuleConfig.MedicalBoxCall boxCall : moduleWrapper.getMedicalBoxesCalls()){
                // A dependency counts as needed only if a call bound in verifyMedicalBoxesCalls
                // targets that module id.
                if(boxCall.getModule() != null && boxCall.getModule().getId().equals(dependency.getModuleId())){
                    needDependency = true;
                    break;
                }
            }

            if(!needDependency && ! dependency.isNotChecked()){
                errors.append(String.format("WARN: Dependency '%s' in module '%s' is not necessary\n",dependency.getModuleId(), moduleWrapper.getId()));
            }
        }

    }

    /**
     * Boolean defaults must be yes, true, no or false, ignoring case, so null fails. Select
     * defaults must equal an option id exactly, so null or a different letter case fails.
     */
    private void verifySettingDefaultValues(ModuleWrapper moduleWrapper){
        for(PropertySettingsItem settingsItem : moduleWrapper.getSettingProperties()){
            String defaultValue = settingsItem.getDefaultValue();
            String propId = settingsItem.getId();

            if(settingsItem instanceof BooleanSettingsItem){
                if( ! ("yes".equalsIgnoreCase(defaultValue) || "true".equalsIgnoreCase(defaultValue) || "no".equalsIgnoreCase(defaultValue) || "false".equalsIgnoreCase(defaultValue)) ){
                    errors.append(String.format("ERROR: Boolean setting property('%s') is not allowed boolean value('%s') in the '%s' module\n",propId, defaultValue, moduleWrapper.getId()));
                }
            }else if(settingsItem instanceof NumberSettingsItem){
                try{
                    // An empty or null number default means no default and is allowed. The value
                    // must fit in an int.
                    if(defaultValue != null && !defaultValue.isEmpty()){
                        // For example, "3.5" and "3000000000" both fail here.
                        Integer.parseInt(defaultValue);
                    }
                }catch (NumberFormatException e){
                    errors.append(String.format("ERROR: Number setting property('%s') has invalid number value('%s') in the '%s' module\n",propId, defaultValue, moduleWrapper.getId()));
                }
            }else if(settingsItem instanceof SelectSettingsItem){
                SelectSettingsItem selectSettingsItem = (SelectSettingsItem)settingsItem;

                boolean found = false;

                for(SelectOption selectOption : selectSettingsItem.getOptions()){
                    if(selectOption.getId().equals(defaultValue)){
                        found = true;
                        break;
                    }
                }

                if(!found){
                    errors.append(String.format("ERROR: Selection setting property('%s') has default value('%s') that is not within allowed options in the '%s' module\n",propId, defaultValue, moduleWrapper.getId()));
                }
            }
        }
    }

    /**
     * Returns the first module in list order with the given id, or null.
     */
    private ModuleWrapper getModuleWrapper(String moduleId) {
        ModuleWrapper foundModule = null;

        for(ModuleWrapper module : modulesWrapper){
            if(moduleId.equals(module.getId())) {
                foundModule = module;
                break;
            }
        }

        return foundModule;
    }

    private boolean isModuleInDependencies(String moduleId, List<ModuleConfig.Dependency> dependencies){
        boolean isInDependencies = false;

        for(ModuleConfig.Dependency dependency : dependencies){
            if(dependency.getModuleId().equals(moduleId)){
                isInDependencies = true;
                break;
            }
        }

        return isInDependencies;
    }

    /**
     * Returns the first module in list order that defines the box id, or null; later modules
     * defining the same id are never chosen.
     */
    private ModuleWrapper findModuleWithBoxId(String callMedicalBoxId) {
        ModuleWrapper found = null;

        for(ModuleWrapper moduleWrapper : modulesWrapper){
            if(moduleWrapper.containsMedicalBoxDefinition(callMedicalBoxId)){
                found = moduleWrapper;
                break;
            }
        }

        return found;
    }

}
