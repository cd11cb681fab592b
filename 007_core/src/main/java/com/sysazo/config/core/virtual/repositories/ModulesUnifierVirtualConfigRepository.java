/*
 * Adds module records to the listings of deployable nodes and class snippets once a release is
 * defined. For a deployable node, a fresh ModulesUnifierState collects the linked modules of the
 * node's own listing and of every architecture below it. Each module left in linkedModules becomes
 * a MODULE record appended to the listing. For a class snippet, the module named by the last
 * record's sub-type is appended; if the release has no such module, the snippet itself gets an
 * error.
 */
package com.sysazo.config.core.virtual.repositories;

import com.sysazo.config.api.hub.EngineModule;
import com.sysazo.config.core.utils.XmlModelUtils;
import com.sysazo.config.core.virtual.ConfigContext;
import com.sysazo.config.core.virtual.VirtualConfigItemRecord;
import com.sysazo.config.core.virtual.VirtualConfigItemRecordType;
import com.sysazo.config.core.virtual.VirtualConfigRepository;

import java.util.List;

public class ModulesUnifierVirtualConfigRepository implements VirtualConfigRepository
{
    private VirtualConfigRepository parentVirtualConfigRepository;

    public ModulesUnifierVirtualConfigRepository(VirtualConfigRepository parentVirtualConfigRepository)
    {
        this.parentVirtualConfigRepository = parentVirtualConfigRepository;
    }

    @Override
    public List<VirtualConfigItemRecord> goInside(VirtualConfigItemRecord parent, ConfigContext configContext) throws Exception
    {
        List<VirtualConfigItemRecord> ret = parentVirtualConfigRepository.goInside(parent, configContext);

        if(ret != null && configContext.isReleaseDefined())
        {
            if (parent.isDeployable())
            {
                ModulesUnifierState state = new ModulesUnifierState(configContext);
                // The top call passes linked=false, so modules referenced directly by the node are
                // not duplicated as MODULE records. Only modules reached through architectures and
                // their strong dependencies are added.
                solveSingletonModules(ret, configContext, state, false, false);


                for(ModulesUnifierResult result : state.getLinkedModules().values() )
                {
                    // добавляем модуль
                    ret.add(
                            new VirtualConfigItemRecord(
                                    VirtualConfigItemRecordType.MODULE,
                                    parent, parent.getParentConfigItem(), parent, result.getModule(), result.isFromArchitecture()));

                }
            }
            else if(parent.isClassSnippet())
            {
                EngineModule module = configContext.getModule(parent.getLastConfigRecord().getSubType());
                if (module != null)
                {
                    ret.add(
                        new VirtualConfigItemRecord(
                            VirtualConfigItemRecordType.MODULE,
                            parent, parent.getParentConfigItem(), parent, module
                        )
                    );
                }
                else
                {
                    parent.setErrorWithReason("Unknown module type");
                }
            }
            return ret;
        }
        return ret;
    }


    private void solveSingletonModules(List<VirtualConfigItemRecord> item, ConfigContext configContext, ModulesUnifierState state, boolean linked, boolean fromArchitecture) throws Exception
    {
        if(item == null)
        {
            return;
        }

        for(VirtualConfigItemRecord record : item)
        {
            if(record.isLinkedModule())
            {
                // The module id is the linked record's original item id with the release id part
                // removed. The record gets its module object before the state checks it, and the
                // state reports a missing module on this record.
                String moduleId = XmlModelUtils.removeReleaseId(record.getLastConfigRecord().getOriginalItemIdAsObject().getItemId());
                record.setModule(configContext.getModule(moduleId));
                state.singletonModuleFound(record, moduleId, linked, fromArchitecture);
            }
            else
            {
                if (record.isArchitecture())
                {
                    // Architectures are expanded through the wrapped repository and searched
                    // recursively with linked and fromArchitecture set, including architectures
                    // nested inside them. Other records that are not linked modules are not
                    // descended into.
                    solveSingletonModules(parentVirtualConfigRepository.goInside(record, configContext), configContext, state, true, true);
                }
            }
        }
    }
}
