/*
 * Compares the modules of two releases by module id and collects the results into added, removed
 * and changed groups. The static entry point wraps every module of both lists into maps, then
 * finds ids present on only one side. For each id present on both sides it compares type, name and
 * description directly and delegates dependency, box and property comparison to the per-topic
 * comparators, nesting their results under a heading for that module. One CheckedProps instance
 * lives for the whole run and is passed to every property comparison, so a property reported for
 * one module is skipped for modules compared after it.
 */
package com.sysazo.config.core.utils.comparators;

import com.sysazo.config.api.hub.EngineModule;
import com.sysazo.config.core.properties.ModuleWrapper;
import com.sysazo.config.core.properties.PropertySettingsItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModulesComparator {

    /**
     * Keyed by EngineModule id; a module whose wrapper cannot be built is absent from its map, so
     * it is reported as removed or added instead of being compared.
     */
    private final Map<String, ModuleWrapper> previousModulesMap = new HashMap<>();
    private final Map<String, ModuleWrapper> currentModulesMap = new HashMap<>();
    private final EngineModelDifferItem addedModulesDiff = new EngineModelDifferItem("Added modules:");
    private final EngineModelDifferItem removedModulesDiff = new EngineModelDifferItem("Removed modules:");
    private final EngineModelDifferItem changedModulesDiff = new EngineModelDifferItem("Changed modules:");
    /**
     * Shared by all module pairs of this comparison; since pairs are visited in HashMap order,
     * that order decides which of two modules sharing a property gets to report it.
     */
    private final CheckedProps alreadyCheckedProps = new CheckedProps();

    public static List<EngineModelDifferItem> compare(List<EngineModule> currentModules,
            List<EngineModule> prevModules) {

        ModulesComparator modulesComparator = new ModulesComparator(currentModules, prevModules);

        modulesComparator.compare();

        return modulesComparator.getDiffResults();
    }

    private ModulesComparator(List<EngineModule> currentModules, List<EngineModule> prevModules) {
        // put modules from both releases to Maps for simplified one to one checking
        loadModulesFromReleaseToMap(currentModules, currentModulesMap);
        loadModulesFromReleaseToMap(prevModules, previousModulesMap);
    }

    private static void loadModulesFromReleaseToMap(List<EngineModule> modules, Map<String, ModuleWrapper> modulesMap) {
        modules.forEach(module -> {
            try {
                // ModuleWrapper.create may throw for a module that cannot be parsed; the exception
                // is printed, that module is left out of the map, and the rest of the list is
                // still loaded.
                ModuleWrapper wrappedModule = ModuleWrapper.create(module);
                // A repeated id replaces the earlier wrapper, so the last module with that id is
                // the one compared.
                ModuleWrapper duplicateModuleId = modulesMap.put(module.getId(), wrappedModule);
                if (duplicateModuleId != null) {
                    System.err.println(String.format(
                            "In a release there must not be more modules with the same '%s' id!",
                            module.getId()));
                }
            } catch (Exception e) {
                System.err.println(
                        String.format("Unexpected exception when parsing module '%s' from release!", module.getId()));
                e.printStackTrace();
            }
        });
    }

    private void compare() {
        findNewModules();
        findRemovedModules();
        findChangesInModules();
    }

    private void findNewModules() {
        // find added modules in current release
        for (ModuleWrapper currentModule : currentModulesMap.values()) {
            if (!previousModulesMap.containsKey(currentModule.getId())) {
                addedModulesDiff.addMessage(String.format("[%s]", currentModule.getId()));
            }
        }
    }

    private void findRemovedModules() {
        // find removed modules in current release
        for (ModuleWrapper prevModule : previousModulesMap.values()) {
            if (!currentModulesMap.containsKey(prevModule.getId())) {
                removedModulesDiff.addMessage(String.format("[%s]", prevModule.getId()));
            }
        }
    }

    private void findChangesInModules() {
        // for each module in current release
        for (ModuleWrapper currentModule : currentModulesMap.values()) {
            ModuleWrapper prevModule = previousModulesMap.get(currentModule.getId());

            if (prevModule == null) {
                // new module, already noticed before in method findNewModules
                continue;
            }

            // find differences in each two modules
            compareModules(currentModule, prevModule);
        }
    }

    /**
     * Type, name and description changes go straight into changedModulesDiff as messages, while
     * dependency, box and property changes are collected under a heading of their own for this
     * module.
     */
    private void compareModules(ModuleWrapper currentModuleWrapper, ModuleWrapper prevModuleWrapper) {
        EngineModule currentModule = currentModuleWrapper.getModule();
        EngineModule prevModule = prevModuleWrapper.getModule();

        // compare module type
        compareModuleTypes(currentModule, prevModule);

        // compare module names
        compareModuleNames(currentModule, prevModule);

        // compare module description
        compareModuleDescriptions(currentModule, prevModule);

        EngineModelDifferItem innerModuleChanges = new EngineModelDifferItem(
                "Changes in module '<u>" + currentModule.getId() + "'</u>:"
        );
        // Children are gathered in the order dependencies, boxes, properties; the dependency and
        // property comparators return only their non-empty groups.
        innerModuleChanges.addChildren(compareModuleDependencies(currentModuleWrapper, prevModuleWrapper));
        innerModuleChanges.addChildren(compareModuleBoxes(currentModuleWrapper, prevModuleWrapper));
        innerModuleChanges.addChildren(compareModuleProperties(currentModuleWrapper, prevModuleWrapper));
        // The per-module heading is attached only when it does not report itself empty, keeping
        // modules without dependency, box or property changes out of the nested part.
        if (!innerModuleChanges.isEmpty()) {
            changedModulesDiff.addChild(innerModuleChanges);
        }
    }

    private void compareModuleTypes(EngineModule currentModule, EngineModule prevModule) {
        // compare module type
        if (currentModule.getType() != prevModule.getType()) {
            changedModulesDiff.addDevelMessage(String.format("Type of module '%s' has changed from '%s' to '%s'",
                    currentModule.getId(),
                    prevModule.getType().name().toLowerCase(),
                    currentModule.getType().name().toLowerCase())
            );
        }
    }

    private void compareModuleNames(EngineModule currentModule, EngineModule prevModule) {
        // compare module name
        if (!currentModule.getName().equals(prevModule.getName())) {
            changedModulesDiff.addDevelMessage(String.format("Name of module '%s' has changed from '%s' to '%s'",
                    currentModule.getId(),
                    prevModule.getName(), currentModule.getName())
            );
        }
    }

    private void compareModuleDescriptions(EngineModule currentModule, EngineModule prevModule) {
        // compare module description
        if (!currentModule.getDescription().equals(prevModule.getDescription())) {
            changedModulesDiff.addDevelMessage(String.format("Description of module '%s' has changed from '%s' to '%s'",
                    currentModule.getId(),
                    prevModule.getDescription(), currentModule.getDescription())
            );
        }
    }

    private List<EngineModelDifferItem> compareModuleDependencies(ModuleWrapper currentModuleWrapper,
            ModuleWrapper prevModuleWrapper) {
        return ModuleDependencyComparator.compare(
                currentModuleWrapper.getConfigDependencies(),
                prevModuleWrapper.getConfigDependencies());
    }

    private List<EngineModelDifferItem> compareModuleProperties(ModuleWrapper currentModuleWrapper,
            ModuleWrapper prevModuleWrapper) {
        // The shared alreadyCheckedProps is passed on, so property ids recorded here stay recorded
        // for every module compared afterwards.
        return ModulePropertiesComparator.compare(currentModuleWrapper, prevModuleWrapper, alreadyCheckedProps);
    }

    private List<EngineModelDifferItem> compareModuleBoxes(ModuleWrapper currentModuleWrapper,
            ModuleWrapper prevModuleWrapper) {
        return ModuleBoxesComparator.compare(
                currentModuleWrapper.getDefinedBoxIds(),
                prevModuleWrapper.getDefinedBoxIds());
    }

    /**
     * Same fixed order added, removed, changed; groups that report themselves empty are omitted,
     * and ReleasesComparator treats an empty list as no changes.
     */
    private List<EngineModelDifferItem> getDiffResults() {
        List<EngineModelDifferItem> diffs = new ArrayList<>();
        if (!addedModulesDiff.isEmpty()) {
            diffs.add(addedModulesDiff);
        }
        if (!removedModulesDiff.isEmpty()) {
            diffs.add(removedModulesDiff);
        }
        if (!changedModulesDiff.isEmpty()) {
            diffs.add(changedModulesDiff);
        }
        return diffs;
    }

    // TODO replace CheckedProps with filtering in ModuleWrapper constructor - filter out properties using the same
    // settings base id
    static class CheckedProps {

        // config.properties props
        private final Set<String> usedConfigPropIds = new HashSet<>();

        // settings.yaml base ids
        private final Set<String> usedSettingPropBaseIds = new HashSet<>();

        public boolean containsConfigPropId(String configPropId) {
            return usedConfigPropIds.contains(configPropId);
        }

        public void addConfigPropId(String configPropId) {
            usedConfigPropIds.add(configPropId);
        }

        /**
         * Null and empty base ids are never stored and never match, so properties without a
         * setting base id are deduplicated only by their config id.
         */
        public boolean containsSettingBaseId(String baseId) {
            return baseId != null && !baseId.isEmpty() && usedSettingPropBaseIds.contains(baseId);
        }

        public boolean addSettingBaseId(String baseId) {
            return baseId != null && !baseId.isEmpty() && usedSettingPropBaseIds.add(baseId);
        }

        /**
         * Returns true when the config id was seen before, or when it is new but its setting base
         * id, looked up in this module's settings, was seen before; once past the first check the
         * config id is recorded either way. Example: module X checks "a" with base "p", recording
         * both; module Y then checks "b" with base "p", so "b" is recorded but the call returns
         * true because "p" is known.
         */
        public boolean isAlreadyChecked(String configPropId, ModuleWrapper module) {
            boolean alreadyChecked = false;

            // check if that property was already checked
            if (containsConfigPropId(configPropId)) {
                return true;
            } else {
                addConfigPropId(configPropId);
            }

            Map<String, PropertySettingsItem> settingProps = module.getSettingPropertiesAsMap();

            String baseId = settingProps.containsKey(configPropId)
                    ? settingProps.get(configPropId).getBaseId()
                    : null;

            if (containsSettingBaseId(baseId)) {
                alreadyChecked = true;
            } else {
                // The boolean returned by addSettingBaseId is not used; what matters is that the
                // base id is now recorded.
                addSettingBaseId(baseId);
            }

            return alreadyChecked;
        }
    }
}
