/*
 * Tracks the singleton modules met while the unifier walks a deployable node, and decides which of
 * them must be added as MODULE records. Modules referenced directly by the node end up only in
 * singletonModules. Those reached through an architecture or as strong dependencies also land in
 * linkedModules, unless a direct reference to them is met as well.
 */
package com.sysazo.config.core.virtual.repositories;

import com.sysazo.config.api.hub.EngineModule;
import com.sysazo.config.core.virtual.ConfigContext;
import com.sysazo.config.core.virtual.VirtualConfigItemRecord;

import java.util.HashMap;
import java.util.Map;

public class ModulesUnifierState
{
    private Map<String, EngineModule> singletonModules;
    private Map<String, ModulesUnifierResult> linkedModules;
    private ConfigContext configContext;

    public ModulesUnifierState(ConfigContext configContext)
    {
        singletonModules = new HashMap<>();
        linkedModules = new HashMap<>();
        this.configContext = configContext;
    }

    public void singletonModuleFound(VirtualConfigItemRecord record, String moduleId, boolean linked, boolean fromArchitecture)
    {
        if(!configContext.getModulesBuffer().getModulesMap().containsKey(moduleId))
        {
            record.setErrorWithReason("Module " + moduleId + " doesn't exist in release");
        }
        else
        {
            EngineModule module = (EngineModule) configContext.getModulesBuffer().getModulesMap().get(moduleId);
            // A direct reference wins in either order. If module A is reached through an
            // architecture first, it is put in linkedModules and a later direct reference removes
            // it. If the direct reference comes first, A is already in singletonModules and absent
            // from linkedModules, so the architecture path only removes it again.
            if (linked && (!singletonModules.containsKey(moduleId) || linkedModules.containsKey(moduleId)))
            {
                linkedModules.put(moduleId, new ModulesUnifierResult(module, fromArchitecture));
            }
            else
            {
                linkedModules.remove(moduleId);
            }
            singletonModules.put(moduleId, module);

            // рекурсивно ищем все зависимые модули
            // если они нам встретились, нет необходимости помечать/убирать их
            // из списка linkedModules
            for (String moduleDependency : module.getStrongDependencies())
            {
                if (configContext.getModulesBuffer().getModulesMap().containsKey(moduleDependency)
                        && !singletonModules.containsKey(moduleDependency))
                {
                    singletonModuleFound(record, moduleDependency, true, false);
                }
            }

        }
    }

    public Map<String, ModulesUnifierResult> getLinkedModules()
    {
        return linkedModules;
    }
}
