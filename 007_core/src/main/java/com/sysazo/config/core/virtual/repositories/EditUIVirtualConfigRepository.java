/*
 * Adds the settings-editing levels of the virtual tree on top of a wrapped repository. goInside
 * picks one branch per node, checked in a fixed order. A linked module outside an architecture
 * opens that module's settings. A modules folder lists the singleton modules of the release. A
 * settings group opens its sub-groups and parameters. A plain config record gets the wrapped
 * listing plus a modules folder under generic snippets. Anything else goes straight to the wrapped
 * repository. Most branches add nothing unless a release is defined in the context.
 */
package com.sysazo.config.core.virtual.repositories;

import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.api.hub.EngineModule;
import com.sysazo.config.api.hub.ModuleType;
import com.sysazo.config.core.properties.ItemType;
import com.sysazo.config.core.properties.Parameter;
import com.sysazo.config.core.properties.SettingsGroup;
import com.sysazo.config.core.properties.SettingsItem;
import com.sysazo.config.core.utils.VirtualConfigUtils;
import com.sysazo.config.core.virtual.ConfigContext;
import com.sysazo.config.core.virtual.VirtualConfigItemRecord;
import com.sysazo.config.core.virtual.VirtualConfigItemRecordType;
import com.sysazo.config.core.virtual.VirtualConfigRepository;

import java.util.ArrayList;
import java.util.List;

public class EditUIVirtualConfigRepository implements VirtualConfigRepository
{
    private VirtualConfigRepository parentRepository;

    public EditUIVirtualConfigRepository(VirtualConfigRepository parentRepository)
    {
        this.parentRepository = parentRepository;
    }

    @Override
    public List<VirtualConfigItemRecord> goInside(VirtualConfigItemRecord parent, ConfigContext configContext) throws Exception
    {
        //Если пытаемся развернуть linked
        if (configContext.isReleaseDefined() && parent.isLinkedModule() && !parent.getParent().isArchitecture())
        {
            // The check on the parent's parent keeps a linked module listed inside an architecture
            // from opening as settings; such a node is handled by the later checks. The module's
            // settings are fetched from the context by module id.
            return doSettingsGroup(configContext.getModuleSettings(parent.getModule().getId()), parent, configContext, parent.getModule());
        }

        if (parent.isModuleFolder())
        {
            return goToModulesFolder(parent, configContext);
        }

        if (parent.isSettingsGroup())
        {
            return doSettingsGroup(parent.getSettingsGroup(), parent, configContext, parent.getModule());
        }

        if (parent.getType() == VirtualConfigItemRecordType.CONFIG_RECORD)
        {
            return getItems(parent, configContext);
        }

        return parentRepository.goInside(parent, configContext);
    }

    /**
     * Without a release this returns an empty list, unlike doSettingsGroup, which returns null.
     * Each SINGLETON module of the release becomes a MODULE record; other module types are
     * skipped. The record is numbered with the parameters, from the nearest config record's
     * listing, that belong to that module's settings group.
     */
    private List<VirtualConfigItemRecord> goToModulesFolder(VirtualConfigItemRecord parent, ConfigContext configContext) throws Exception
    {
        List<VirtualConfigItemRecord> ret = new ArrayList<>();
        if (configContext.isReleaseDefined())
        {
            for (EngineModule module : configContext.getModulesBuffer().getModulesList())
            {
                if (module.getType() == ModuleType.SINGLETON)
                {
                    VirtualConfigItemRecord newItem = new VirtualConfigItemRecord(
                            VirtualConfigItemRecordType.MODULE, parent,
                            parent.getParentConfigItem(), parent.getNearestConfigItemRecord(),
                            module
                    );
                    List<VirtualConfigItemRecord> itemsInPropertiesParent = parentRepository.goInside(parent.getNearestConfigItemRecord(), configContext);
                    VirtualConfigUtils.setRecordNumbers(newItem, VirtualConfigUtils.getParamsForGroup(itemsInPropertiesParent, configContext.getModuleSettings(module.getId())));

                    ret.add(newItem);

                }
            }
        }
        return ret;
    }

    /**
     * The modules folder is offered only under a non-empty path whose last record is a
     * GENERIC_SNIPPET. The wrapped listing must also be non-null and a release must be defined.
     * The folder record shares the parent's path.
     */
    private List<VirtualConfigItemRecord> getItems(VirtualConfigItemRecord parent, ConfigContext configContext) throws Exception
    {
        List<VirtualConfigItemRecord> ret = parentRepository.goInside(parent, configContext);

        if (configContext.isReleaseDefined())
        {
            if (ret != null && parent.getParentConfigItem().size() > 0)
            {
                ConfigItemRecord last = parent.getLastConfigRecord();
                if (last.getType() == ConfigItemRecordType.GENERIC_SNIPPET)
                {
                    ret.add(new VirtualConfigItemRecord(
                            VirtualConfigItemRecordType.MODULES_FOLDER, parent, parent.getParentConfigItem(), parent
                    ));
                }
            }
        }
        return ret;
    }

    /**
     * Builds the content of a settings group in four steps. First comes one VIEW_SETTINGS or
     * EDIT_SETTINGS record for the group itself. Then a SETTINGS_GROUP record per direct
     * sub-group. Then the group's own parameters found in the nearest config record's listing.
     * Last come matching parameters from each generic snippet in that listing. Returns null when
     * no release is defined.
     */
    private List<VirtualConfigItemRecord> doSettingsGroup(SettingsGroup settingsGroup, VirtualConfigItemRecord parent, ConfigContext configContext, EngineModule module) throws Exception
    {
        if(!configContext.isReleaseDefined())
        {
            return null;
        }

        List<VirtualConfigItemRecord> ret = new ArrayList<>();
        // Edit mode needs a non-hub context and a nearest config record that is either an unlinked
        // config record or a linked one whose parent is editable and deployable. In every other
        // case, and always in a hub context, the group is shown read-only.
        if ((!parent.getNearestConfigItemRecord().isConfigRecordNotLinked() && (!parent.getNearestConfigItemRecord().isConfigRecordLinked() || !parent.getNearestConfigItemRecord().getParent().isEditableDeployable())) || configContext.isHub())
        {
            ret.add(new VirtualConfigItemRecord(
                VirtualConfigItemRecordType.VIEW_SETTINGS,
                parent, parent.getParentConfigItem(), parent.getNearestConfigItemRecord(),
                settingsGroup, module
            ));

        }
        else
        {
            ret.add(new VirtualConfigItemRecord(
                VirtualConfigItemRecordType.EDIT_SETTINGS,
                parent, parent.getParentConfigItem(), parent.getNearestConfigItemRecord(),
                settingsGroup, module
            ));
        }

        // All later steps filter this one listing of the nearest config record: sub-group
        // numbering, the group's own parameters and the generic snippets searched below all come
        // from it.
        List<VirtualConfigItemRecord> itemsInPropertiesParent = parentRepository.goInside(parent.getNearestConfigItemRecord(), configContext);

        for (SettingsItem subItem : settingsGroup.getItems())
        {
            // Only GROUP items become SETTINGS_GROUP nodes; other item types are not turned into
            // records in this loop.
            if (subItem.getItemType() == ItemType.GROUP)
            {
                SettingsGroup subGroup = (SettingsGroup) subItem;
                VirtualConfigItemRecord virtualConfigItemRecord = new VirtualConfigItemRecord(
                        VirtualConfigItemRecordType.SETTINGS_GROUP,
                        parent, parent.getParentConfigItem(), parent.getNearestConfigItemRecord(),
                        subGroup, module
                );

                VirtualConfigUtils.setRecordNumbers(virtualConfigItemRecord, VirtualConfigUtils.getParamsForGroup(itemsInPropertiesParent, subGroup));

                ret.add(virtualConfigItemRecord);
            }
        }

        ret.addAll(VirtualConfigUtils.getParamsForGroupWithDisable(itemsInPropertiesParent, settingsGroup));

        for (VirtualConfigItemRecord item : itemsInPropertiesParent)
        {
            // Only generic snippets are searched for parameters of this group. Their matching
            // properties are copied as SNIPPET_PROPERTY records under the group node, carrying
            // just name and value.
            if (item.getLastConfigRecord().getType() != ConfigItemRecordType.GENERIC_SNIPPET)
            {
                continue;
            }

            List<VirtualConfigItemRecord> relevantSnippetItems = VirtualConfigUtils.getParamsForGroupWithDisable(parentRepository.goInside(item, configContext), settingsGroup);

            for (VirtualConfigItemRecord relevantSnippetItem : relevantSnippetItems)
            {
                // Unlike the records above, these take the group node itself, not the nearest
                // config record, as their fourth argument.
                VirtualConfigItemRecord overridenBySnippetProperty = new VirtualConfigItemRecord(
                        VirtualConfigItemRecordType.SNIPPET_PROPERTY,
                        parent, parent.getParentConfigItem(), parent,
                        new Parameter(relevantSnippetItem.getPropertyName(), relevantSnippetItem.getPropertyValue())
                );
                ret.add(overridenBySnippetProperty);
            }
        }

        return ret;
    }
}
