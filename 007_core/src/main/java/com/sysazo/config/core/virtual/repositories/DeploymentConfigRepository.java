/*
 * Wraps another repository to add a package level below deployable nodes. When a release is
 * defined, a deployable node whose delegate listing has no error items gets an extra PCK child.
 * Expanding that PCK child builds a deployment from the PCK node's parent, using the wrapped
 * repository, and lists the resolved config XML, the resolved profile XML and one resolved
 * directory per deployment folder. The built deployment is also stored on the shared context, so
 * code that reads it afterwards gets the assembly from the most recent PCK expansion.
 */
package com.sysazo.config.core.virtual.repositories;

import com.sysazo.config.core.utils.VirtualConfigUtils;
import com.sysazo.config.core.virtual.ConfigContext;
import com.sysazo.config.core.virtual.VirtualConfigItemRecord;
import com.sysazo.config.core.virtual.VirtualConfigItemRecordType;
import com.sysazo.config.core.virtual.VirtualConfigRepository;
import com.sysazo.config.core.virtual.repositories.deploy.ConfigDirInfo;
import com.sysazo.config.core.virtual.repositories.deploy.Deployer;
import com.sysazo.config.core.virtual.repositories.deploy.DeploymentAssembly;

import java.util.ArrayList;
import java.util.List;

public class DeploymentConfigRepository implements VirtualConfigRepository
{
    private VirtualConfigRepository parentVirtualConfigRepository;

    public DeploymentConfigRepository(VirtualConfigRepository parentVirtualConfigRepository)
    {
        this.parentVirtualConfigRepository = parentVirtualConfigRepository;
    }

    @Override
    public List<VirtualConfigItemRecord> goInside(VirtualConfigItemRecord parent, ConfigContext configContext) throws Exception
    {
        if(parent.isPck())
        {
            List<VirtualConfigItemRecord> items = new ArrayList<>();
            DeploymentAssembly deployment = new Deployer().constructDeployment(parent.getParent(), parentVirtualConfigRepository, configContext);

            items.add(new VirtualConfigItemRecord(
                VirtualConfigItemRecordType.RESOLVED_CONFIG, parent, parent.getParentConfigItem(), parent,
                deployment.toConfigXml()
            ));
            items.add(new VirtualConfigItemRecord(
                VirtualConfigItemRecordType.RESOLVED_PROFILE, parent, parent.getParentConfigItem(), parent,
                deployment.toProfileXml(null)
            ));

            // One RESOLVED_DIR record is made per folder value, so a deployment with no folders
            // yields only the two XML records.
            for(ConfigDirInfo dir : deployment.getFolders().values())
            {
                items.add(new VirtualConfigItemRecord(
                        VirtualConfigItemRecordType.RESOLVED_DIR, parent, parent.getParentConfigItem(), parent,
                        dir
                ));
            }

            configContext.setDeployment(deployment);

            return items;
        }
        else
        {
            List<VirtualConfigItemRecord> items = parentVirtualConfigRepository.goInside(parent, configContext);
            // PCK is added only when all four hold: a release is set, the node is deployable, the
            // delegate returned a list, and that list has no error items. A null list is returned
            // unchanged.
            if(configContext.isReleaseDefined() && parent.isDeployable() && items != null && VirtualConfigUtils.getErrorItems(items).size() == 0)
            {
                items.add(new VirtualConfigItemRecord(
                    VirtualConfigItemRecordType.PCK, parent, parent.getParentConfigItem(), parent
                ));

            }
            return items;
        }
    }
}
