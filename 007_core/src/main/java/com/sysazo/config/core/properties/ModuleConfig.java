/*
 * Turns a module's config into collections that can be queried: defined parameters, dependencies
 * on other modules, defined box ids, and medical box calls keyed by string. The static factory
 * calls the private constructor, which fills all four collections once through ModuleConfigUtils.
 * Nothing in the class adds to them later, but the getters return the live collections. Dependency
 * and MedicalBoxCall are small holders that reject a null or empty id when constructed.
 */
package com.sysazo.config.core.properties;

import com.sysazo.config.api.hub.EngineModule;
import com.sysazo.config.core.utils.ModuleConfigUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModuleConfig {

    private final List<Dependency> dependencies;
    private final Set<String> definedBoxIds;
    private final Set<Parameter> properties;
    private final EngineModule module;
    private final Map<String, MedicalBoxCall> definedMedicalBoxCalls;

    public static ModuleConfig loadModuleConfig(EngineModule module) {
        return new ModuleConfig(module);
    }

    private ModuleConfig(EngineModule module) {
        this.dependencies = new ArrayList<>();
        this.definedBoxIds = new HashSet<>();
        this.definedMedicalBoxCalls = new HashMap<>();
        this.properties = new HashSet<>();

        // This check only logs to standard error and construction goes on. A bad module is not
        // rejected here, so the loaders below receive it unchanged.
        if (module == null || module.getId() == null || module.getId().isEmpty() || module.getConfig() == null || module.getConfig().isEmpty()) {
            System.err.println("Module, its id and config must not be null or empty!");
        }

        this.module = module;

        properties.addAll(ModuleConfigUtils.loadDefinedProperties(module));

        dependencies.addAll(ModuleConfigUtils.loadDependencies(module));
        definedBoxIds.addAll(ModuleConfigUtils.loadBoxIds(module));
        definedMedicalBoxCalls.putAll(ModuleConfigUtils.loadCalls(module));
    }

    public EngineModule getModule() {
        return module;
    }

    public Set<Parameter> getProperties() {
        return properties;
    }

    public List<Dependency> getDependencies() {
        return dependencies;
    }

    public Set<String> getDefinedBoxIds() {
        return definedBoxIds;
    }

    public Map<String, MedicalBoxCall> getDefinedMedicalBoxCalls() {
        return definedMedicalBoxCalls;
    }

    /**
     * Delegates to getParamById, so a null id logs an error and yields false.
     */
    public boolean containsParamId(String paramId) {
        return getParamById(paramId) != null;
    }

    /**
     * Scans the parameter set in a loop and returns the first parameter whose id equals paramId.
     * Returns null when none matches or when paramId is null. HashSet iteration order is
     * unspecified, so if two parameters share an id, which one is returned is not fixed.
     */
    public Parameter getParamById(String paramId) {

        if (paramId == null) {
            System.err.println("Parameter ID must not be null");
            return null;
        }

        Parameter foundParam = null;

        for (Parameter p : properties) {
            if (paramId.equals(p.getId())) {
                foundParam = p;
                break;
            }
        }

        return foundParam;
    }

    /**
     * One module this module depends on. The strong and notChecked flags are only stored here and
     * are read back by callers.
     */
    public static class Dependency {

        private final boolean strongDependency, notChecked;
        private final String moduleId;

        public Dependency(String moduleId, boolean strong, boolean notChecked) {
            if (moduleId == null || moduleId.isEmpty()) {
                throw new IllegalArgumentException("Module id must not be null or empty when defined as a dependency");
            }
            this.moduleId = moduleId;
            this.strongDependency = strong;
            this.notChecked = notChecked;
        }

        public boolean isStrong() {
            return strongDependency;
        }

        public String getModuleId() {
            return moduleId;
        }

        public boolean isNotChecked() {
            return notChecked;
        }
    }

    /**
     * A named call with a method string that may be null. The constructor leaves the module field
     * null; it is filled in later through setModule.
     */
    public static class MedicalBoxCall {

        private final String id;
        private final String method;
        private EngineModule module;

        public MedicalBoxCall(String id, String method) {
            if (id == null || id.isEmpty()) {
                throw new IllegalArgumentException("ID of medical box call cannot be null or empty");
            }

            this.id = id;
            this.method = method;
        }

        public String getId() {
            return id;
        }

        public String getMethod() {
            return method;
        }

        public void setModule(EngineModule module) {
            this.module = module;
        }

        public EngineModule getModule() {
            return module;
        }

    }
}
