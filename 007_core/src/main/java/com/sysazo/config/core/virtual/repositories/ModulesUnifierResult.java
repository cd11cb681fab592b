/*
 * Holds one module found by the modules unifier, together with whether it was reached through an
 * architecture. The unifier turns each such result into a MODULE record that carries this flag.
 */
package com.sysazo.config.core.virtual.repositories;

import com.sysazo.config.api.hub.EngineModule;

public class ModulesUnifierResult
{
    private EngineModule module;
    private boolean fromArchitecture;

    public ModulesUnifierResult(EngineModule module, boolean fromArchitecture)
    {
        this.module = module;
        this.fromArchitecture = fromArchitecture;
    }

    public EngineModule getModule()
    {
        return module;
    }

    public void setModule(EngineModule module)
    {
        this.module = module;
    }

    public boolean isFromArchitecture()
    {
        return fromArchitecture;
    }

    public void setFromArchitecture(boolean fromArchitecture)
    {
        this.fromArchitecture = fromArchitecture;
    }
}
