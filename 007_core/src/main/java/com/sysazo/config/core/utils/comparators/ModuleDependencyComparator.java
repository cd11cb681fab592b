/*
 * Reports how a module's dependency list differs between two versions, matching dependencies by
 * the id of the module each one points to. The static entry point builds a throwaway instance
 * whose constructor indexes both lists into maps, then runs the added, removed and changed checks,
 * each writing into its own result group, and returns the groups that hold something. For example,
 * previous [A strong, B] against current [A weak, C] yields added [C], removed [B] and "'A' has
 * become 'weak'".
 */
package com.sysazo.config.core.utils.comparators;

import com.sysazo.config.core.properties.ModuleConfig;
import com.sysazo.config.core.properties.ModuleConfig.Dependency;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// <editor-fold defaultstate="collapsed" desc="IMPLEMENTED REQUIREMENTS">
// ### IMPLEMENTED ###
// 1) detect changes in module dependencies
// </editor-fold>
public class ModuleDependencyComparator {

    /**
     * Both maps are keyed by dependency module id and filled once in the constructor; every later
     * check only reads them, so matching is by id and not by list position.
     */
    private final Map<String, Dependency> currentModuleDependencyMap = new HashMap<>();
    private final Map<String, Dependency> prevModuleDependencyMap = new HashMap<>();
    /**
     * One result group per kind of difference; getDiffResults hands these same instances to the
     * caller.
     */
    private final EngineModelDifferItem addedDependencyDiff = new EngineModelDifferItem("Added dependencies:");
    private final EngineModelDifferItem removedDependencyDiff = new EngineModelDifferItem("Removed dependencies:");
    private final EngineModelDifferItem changedDependencyDiff = new EngineModelDifferItem("Changed dependencies:");

    public static List<EngineModelDifferItem> compare(List<ModuleConfig.Dependency> currentModuleDependencies,
            List<ModuleConfig.Dependency> prevModuleDependencies) {
        ModuleDependencyComparator dependencyComparator = new ModuleDependencyComparator(currentModuleDependencies,
                prevModuleDependencies);
        dependencyComparator.compare();
        return dependencyComparator.getDiffResults();
    }

    private ModuleDependencyComparator(List<Dependency> currentModuleDependencies,
            List<Dependency> prevModuleDependencies) {
        loadDependenciesFromModuleToMap(currentModuleDependencies, currentModuleDependencyMap);
        loadDependenciesFromModuleToMap(prevModuleDependencies, prevModuleDependencyMap);
    }

    private static void loadDependenciesFromModuleToMap(List<Dependency> dependencies,
            Map<String, Dependency> dependencyMap) {
        dependencies.forEach(dependency -> {
            // Map.put returns the entry it replaced, so a repeated id keeps the later dependency
            // and only prints a warning; the earlier one takes no further part in the comparison.
            Dependency duplicatedDependency = dependencyMap.put(dependency.getModuleId(), dependency);
            if (duplicatedDependency != null) {
                System.err.println(String.format(
                        "In a module there cannot be more dependencies with the same '%s' id!",
                        dependency.getModuleId()));
            }
        });
    }

    /**
     * Each pass appends only to its own group, so swapping their order would not change any
     * group's content; the order of the groups is fixed later by getDiffResults.
     */
    private void compare() {
        findNewDependencies();
        findRemovedDependencies();
        findChangesInDependencies();
    }

    private void findNewDependencies() {
        // find new dependencies in current module
        for (Dependency dependency : currentModuleDependencyMap.values()) {
            // Messages follow HashMap iteration order, not the order of the input list.
            if (!prevModuleDependencyMap.containsKey(dependency.getModuleId())) {
                addedDependencyDiff.addDevelMessage(String.format("[%s]", dependency.getModuleId()));
            }
        }
    }

    private void findRemovedDependencies() {
        // find removed dependencies in current module
        for (Dependency dependency : prevModuleDependencyMap.values()) {
            if (!currentModuleDependencyMap.containsKey(dependency.getModuleId())) {
                removedDependencyDiff.addDevelMessage(String.format("[%s]", dependency.getModuleId()));
            }
        }
    }

    private void findChangesInDependencies() {
        // find changes in dependencies (strong <-> weak, checked <-> not checked)
        for (Dependency dependency : currentModuleDependencyMap.values()) {
            Dependency prevDependency = prevModuleDependencyMap.get(dependency.getModuleId());

            // Ids present only in the current version were already reported as added.
            if (prevDependency == null) {
                continue;
            }

            // The strong and not-checked flags are tested separately, so one dependency can add
            // two messages; each message names the state taken from the current dependency.
            if (prevDependency.isStrong() != dependency.isStrong()) {
                changedDependencyDiff.addDevelMessage(
                        String.format("'%s' has become '%s'",
                                dependency.getModuleId(),
                                dependency.isStrong() ? "strong" : "weak"));
            }

            if (prevDependency.isNotChecked() != dependency.isNotChecked()) {
                changedDependencyDiff.addDevelMessage(
                        String.format("'%s' has become '%s'",
                                dependency.getModuleId(),
                                dependency.isNotChecked() ? "not checked" : "checked"));
            }
        }
    }

    private List<EngineModelDifferItem> getDiffResults() {
        List<EngineModelDifferItem> diffs = new ArrayList<>();
        // Groups that report themselves empty are left out, so the caller gets at most three items
        // in the fixed order added, removed, changed.
        if (!addedDependencyDiff.isEmpty()) {
            diffs.add(addedDependencyDiff);
        }
        if (!removedDependencyDiff.isEmpty()) {
            diffs.add(removedDependencyDiff);
        }
        if (!changedDependencyDiff.isEmpty()) {
            diffs.add(changedDependencyDiff);
        }
        return diffs;
    }
}
