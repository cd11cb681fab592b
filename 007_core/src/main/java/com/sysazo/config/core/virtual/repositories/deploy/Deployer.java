/*
 * Builds a DeploymentAssembly for one virtual config directory and resolves the config folders it
 * refers to. constructDeployment reads the parent's children and orders the real engine modules by
 * their release position. It puts strong dependencies ahead of their dependents, then builds one
 * part per singleton module and one per class snippet, each with macro-processed config text.
 * Folder settings of each module become ConfigDirInfo entries. Their records get random hashes,
 * the repository's getDirs returns ConfigDir objects, and each is matched back by that hash.
 * getReleaseFolders does the same for the default folders of a whole release.
 */
package com.sysazo.config.core.virtual.repositories.deploy;

import com.sysazo.config.api.hub.ConfigDir;
import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.api.hub.EngineModule;
import com.sysazo.config.api.hub.Release;
import com.sysazo.config.core.properties.ModuleSettings;
import com.sysazo.config.core.properties.items.FolderSettingsItem;
import com.sysazo.config.core.properties.items.XmlSnippetSettingsItem;
import com.sysazo.config.core.utils.ModuleConfigUtils;
import com.sysazo.config.core.utils.VirtualConfigUtils;
import com.sysazo.config.core.virtual.ConfigContext;
import com.sysazo.config.core.virtual.ModulesBuffer;
import com.sysazo.config.core.virtual.VirtualConfigItemRecord;
import com.sysazo.config.core.virtual.VirtualConfigRepository;
import com.sysazo.config.utils.DOMUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.w3c.dom.Node;

public class Deployer {

    /**
     * Singleton properties are gathered before module parts because their merged map drives
     * processMacros. Folders are collected after both kinds of part so dirInfos holds entries from
     * class and singleton modules. Hashes are set just before getDirs so the answer can be
     * matched.
     */
    public DeploymentAssembly constructDeployment(VirtualConfigItemRecord parent, VirtualConfigRepository virtualConfigRepository, ConfigContext configContext) throws Exception {
        List<VirtualConfigItemRecord> items = virtualConfigRepository.goInside(parent, configContext);
        List<EngineModule> realModules = VirtualConfigUtils.getRealModules(items);
        // Sorts realModules in place by release position, so resolved order follows the release
        // except where a dependency must come first.
        reorderModules(realModules, configContext.getRelease());
        List<EngineModule> modules = resolveModules(realModules, configContext.getModulesBuffer());
        // let get all properties of this dir, it can belongs to module deployment also
        List<PropertyGroup> singletonProperties = getProperties(parent, items, configContext, virtualConfigRepository);
        // Later groups win on duplicate names, so a generic snippet's property replaces a
        // same-named one from the parent dir.
        Map<String, Property> singletonPropertiesMap = getAllSingletonProperties(singletonProperties);
        List<ModuleDeploymentPart> singletonModules = new ArrayList<>();

        List<ClassDeploymentPart> classModules = new ArrayList<>();
        Map<String, ConfigDirInfo> dirInfos = new HashMap<>();
        //In case we have class items, we must seek folder id in other dirs, so we have to get list
        Map<String, VirtualConfigItemRecord> otherDirs = getDirs(items, configContext, virtualConfigRepository);
        for (EngineModule module : modules) {
            // Singleton config is processed against the merged singleton properties only, without
            // module defaults.
            String config = processMacros(ModuleConfigUtils.getRealConfigPart(module.getConfig()), singletonPropertiesMap);
            ModuleDeploymentPart moduleDeploymentPart = new ModuleDeploymentPart();
            moduleDeploymentPart.setConfigPart(config);
            moduleDeploymentPart.setId(module.getId());
            moduleDeploymentPart.setModule(module);
            singletonModules.add(moduleDeploymentPart);
        }

        for(VirtualConfigItemRecord classSnippet : VirtualConfigUtils.getClassSnippets(items)) {
            // Set on the snippet first because classSnippet.getModule() supplies the settings and
            // config below.
            classSnippet.setModule(configContext.getModule(classSnippet.getLastConfigRecord().getSubType()));
            String id = VirtualConfigUtils.constructId(classSnippet);
            ClassDeploymentPart info = new ClassDeploymentPart();
            info.setId(id);
            info.setModule(configContext.getModule(classSnippet.getLastConfigRecord().getSubType()));
            // The snippet's own properties keep plain names for doFolders and the macro map, while
            // the stored part gets prefixed copies.
            List<Property> properties = getProperties(virtualConfigRepository.goInside(classSnippet, configContext));
            ModuleSettings moduleSettings = configContext.getModuleSettings(classSnippet.getModule().getId());
            doFolders(moduleSettings, configContext, getPropertiesAsMap(properties), otherDirs, dirInfos);
            info.setProperties(extendsPropertyWithPrefix(info.getId(), properties));
            info.setPropertiesMap(getPropertiesAsMap(info.getProperties()));
            String config = ModuleConfigUtils.getRealConfigPart(classSnippet.getModule().getConfig());
            // #ID# is replaced before macros run, so IF conditions and kept blocks see the real
            // id.
            config = config.replace("#ID#", id);
            Map<String, Property> map = moduleSettings.getDefaultProperties();
            // The snippet's values replace module defaults of the same name before macros are
            // resolved.
            map.putAll(getPropertiesAsMap(properties));
            config =  processMacros(config, map);
            info.setConfigPart(config);
            classModules.add(info);
        }

        for(ModuleDeploymentPart modulePart : singletonModules) {
            // Singleton modules look up folder properties in the merged singleton map.
            doFolders(configContext.getModuleSettings(modulePart.getModule().getId()),
                    configContext, singletonPropertiesMap, otherDirs, dirInfos);
        }

        List<ConfigItemRecord> dirsToGet = new ArrayList<>();
        for(ConfigDirInfo configDirInfo : dirInfos.values()) {
            // A fresh random hash per record is the only link between a returned ConfigDir and its
            // info.
            configDirInfo.getRecord().setHash(UUID.randomUUID().toString());
            dirsToGet.add(configDirInfo.getRecord());
        }
        List<ConfigDir> configDirs = configContext.getRepository().getDirs(dirsToGet, configContext.getReleaseId());

        // Each returned dir must match an info or an exception ends the build. Infos absent from
        // the answer keep configDir null.
        for(ConfigDir configDir : configDirs) {
            ConfigDirInfo configDirInfo = findConfigDirInfoWithSameHash(dirInfos, configDir);
            configDirInfo.setConfigDir(configDir);
        }

        DeploymentAssembly deployment = new DeploymentAssembly();
        deployment.setName(parent.getName());
        deployment.setReleaseName(configContext.getRelease().getName());
        deployment.setReleaseFeatures(configContext.getRelease().getEngineFeatures());
        deployment.setSingletonModules(singletonModules);
        deployment.setClassDeploymentParts(classModules);
        deployment.setSingletonProperties(singletonProperties);
        deployment.setSingletonPropertiesAsMap(singletonPropertiesMap);
        deployment.setFolders(dirInfos);

        return deployment;
    }

    /**
     * Linear search over the infos; throws when no record hash equals the dir's source hash.
     */
    private static ConfigDirInfo findConfigDirInfoWithSameHash(Map<String, ConfigDirInfo> dirInfos, ConfigDir configDir) throws Exception{
        for(ConfigDirInfo configDirInfo : dirInfos.values()) {
            if(configDirInfo.getRecord().getHash().equals(configDir.getSourceRecordHash())) {
                return configDirInfo;
            }
        }
        throw new Exception("No dir info with hash : " + configDir.getSourceRecordHash());
    }

    /**
     * Depth-first: each module is appended after its strong dependencies, and a name already seen
     * is skipped, so each name appears once. E.g. if A depends on B, input [A, B] gives [B, A].
     */
    public List<EngineModule> resolveModules(List<EngineModule> modulesToResolve, ModulesBuffer modulesBuffer) throws Exception {
        Map<String, EngineModule> modules = new HashMap<>();
        List<EngineModule> resolvedModules = new ArrayList<>();
        for(EngineModule module : modulesToResolve) {
            resolveModules(module, modules, resolvedModules, modulesBuffer);
        }
        return resolvedModules;
    }

    private void resolveModules(EngineModule module, Map<String, EngineModule> modules, List<EngineModule> modulesAsList, ModulesBuffer modulesBuffer) throws Exception {
        if(modules.containsKey(module.getName())) {
            return;
        }
        // The module is marked seen before its dependencies are visited, so a dependency cycle
        // ends instead of recursing without end.
        modules.put(module.getName(), module);

        for(String dependency : module.getStrongDependencies()) {
            EngineModule dependencyModul = (EngineModule) modulesBuffer.getModulesMap().get(dependency);
            resolveModules(dependencyModul, modules, modulesAsList, modulesBuffer);
        }
        modulesAsList.add(module);
    }


    /**
     * A folder setting whose id is among the properties must name a dir in otherDirs, or an
     * exception is thrown. Otherwise the setting's default folder is used, if it has one. Entries
     * are keyed by dir id, so a later put with the same id replaces the earlier info.
     */
    private void doFolders(ModuleSettings moduleSettings, ConfigContext configContext, Map<String, Property> propertyMap, Map<String,
            VirtualConfigItemRecord> otherDirs, Map<String, ConfigDirInfo> dirInfos) throws Exception{
        List<FolderSettingsItem> folderProperties = moduleSettings.getFolderProperties();
        List<XmlSnippetSettingsItem> xmlFolderProperties = moduleSettings.getXmlSnippetPropertiesWhichCanContainsFolders();
        for(FolderSettingsItem item : folderProperties) {
            if(propertyMap.containsKey(item.getId())) {
                Property property = propertyMap.get(item.getId());
                if(otherDirs.containsKey(property.getValue())) {
                    ConfigItemRecord record = otherDirs.get(property.getValue()).getLastConfigRecord();
                    dirInfos.put(property.getValue(), new ConfigDirInfo(configContext.getRepository(), record, configContext.getRelease().getId(), property.getValue(), property.getName()));
                } else {
                    throw new Exception("Not linked dir:" + property.getValue());
                }
                continue;
            }
            ConfigDirInfo dirInfo = getFolderConfigDirInfo(configContext.getRelease(), item);
            if(dirInfo != null) {
                dirInfos.put(dirInfo.getIdInDeployment(), dirInfo);
            }
        }

        for(XmlSnippetSettingsItem item : xmlFolderProperties) {
            if(propertyMap.containsKey(item.getId())) {
                Property property = propertyMap.get(item.getId());
                // Wrapping in a root element lets a value with several top-level elements parse as
                // one document.
                Node root = DOMUtils.loadFromString("<root>" + property.getValue() + "</root>").getDocumentElement();
                List<Node> nodes = DOMUtils.getAllNodes(root);
                for (Node node : nodes) {
                    String folderName = DOMUtils.getParameter(node, "folderName");
                    // A node with an empty folderName names no folder and is passed over.
                    if(folderName.equals("")) continue;
                    if (otherDirs.containsKey(folderName)) {
                        ConfigItemRecord record = otherDirs.get(folderName).getLastConfigRecord();
                        dirInfos.put(folderName, new ConfigDirInfo(configContext.getRepository(), record, configContext.getRelease().getId(), folderName, property.getName()));
                    } else {
                        throw new Exception("Not linked dir:" + property.getValue());
                    }
                }
                // The whole snippet value is also looked up as a dir id; a value that is no dir id
                // (the usual XML text) adds nothing.
                if(otherDirs.containsKey(property.getValue())) {
                    ConfigItemRecord record = otherDirs.get(property.getValue()).getLastConfigRecord();
                    dirInfos.put(property.getValue(), new ConfigDirInfo(configContext.getRepository(), record, configContext.getRelease().getId(), property.getValue(), property.getName()));
                }
            }
        }
    }


    /**
     * Collects dirs at this level and, recursively, inside snippets, keyed by constructId. A later
     * dir with the same id replaces an earlier one.
     */
    private Map<String, VirtualConfigItemRecord>  getDirs(List<VirtualConfigItemRecord> items, ConfigContext configContext, VirtualConfigRepository virtualConfigRepository) throws Exception {
        Map<String, VirtualConfigItemRecord> ret = new HashMap<>();
        getDirs(ret, items, configContext, virtualConfigRepository);
        return ret;
    }

    private void getDirs(Map<String, VirtualConfigItemRecord> ret, List<VirtualConfigItemRecord> items, ConfigContext configContext, VirtualConfigRepository virtualConfigRepository) throws Exception {
        for(VirtualConfigItemRecord item : items) {
            if(item.isDir()) {
                ret.put(VirtualConfigUtils.constructId(item), item);
            } else if(item.isSnippet()) {
                getDirs(ret, virtualConfigRepository.goInside(item, configContext), configContext, virtualConfigRepository);
            }
        }
    }

    /**
     * The first group holds the parent's direct properties under the parent's name. Then comes one
     * group per generic snippet, in item order.
     */
    private List<PropertyGroup> getProperties(VirtualConfigItemRecord parent, List<VirtualConfigItemRecord> items, ConfigContext configContext, VirtualConfigRepository virtualConfigRepository) throws Exception {
        List<PropertyGroup> ret = new ArrayList<>();
        ret.add(new PropertyGroup(parent.getName(), getProperties(items)));
        for(VirtualConfigItemRecord item : items) {
            if(item.isGenericSnippet()) {
                ret.add(new PropertyGroup(item.getName(), getProperties(virtualConfigRepository.goInside(item, configContext))));
            }
        }
        return ret;
    }

    private Map<String, Property> getAllSingletonProperties(List<PropertyGroup> groups) {
        Map<String, Property> ret = new HashMap<>();
        for(PropertyGroup group : groups) {
            for (Property property : group.getProperties()) {
                ret.put(property.getName(), property);
            }
        }
        return ret;
    }

    private Map<String, Property> getPropertiesAsMap(List<Property> properties) {
        Map<String, Property> ret = new HashMap<>();
        for(Property property : properties) {
            ret.put(property.getName(), property);
        }
        return ret;
    }

    /**
     * Collections.sort is stable, so modules with equal release index keep their input order.
     */
    private void reorderModules(List<EngineModule> singletonModules, Release release) throws Exception {
        List<EngineModule> modules = release.getModules();
        Collections.sort(singletonModules, new Comparator<EngineModule>() {
            @Override
            public int compare(EngineModule o1, EngineModule o2) {
                return indexOfModule(o1.getId(), modules).compareTo(indexOfModule(o2.getId(), modules));
            }
        });
    }

    /**
     * Unknown ids get 0 and so sort together with the first release module.
     */
    private Integer indexOfModule(String id, List<EngineModule> modules) {
        for(int i = 0; i < modules.size(); i++) {
            if(modules.get(i).getId().equals(id)) return i;
        }
        return 0;
    }

    // Keeps <!--IF(name=v1,v2)-->...<!--ENDIF--> blocks only when the property value matches one of the listed values
    private String processMacros(String document, Map<String, Property> propertyMap) {
        String START_IF = "<!--IF(";
        String END_IF = ")-->";
        String END = "<!--ENDIF-->";

        StringBuilder buffer = new StringBuilder();
        // Example: with mode=b, "x<!--IF(mode=a,b)-->y<!--ENDIF-->z" gives "xyz", and with mode=c
        // or no mode property it gives "xz". Blocks do not nest, since the first ENDIF after an IF
        // closes it.
        int nextPosition = document.indexOf(START_IF);
        int lastPosition = 0;
        while(nextPosition >= 0) {
            buffer.append(document.substring(lastPosition, nextPosition));
            int endIfPosition = document.indexOf(END_IF, nextPosition);
            String query = document.substring(nextPosition + START_IF.length(), endIfPosition);
            // Only the text before the second "=" is used, so a listed value containing "=" is cut
            // off.
            String[] queryArr = query.split("=");
            String paramName = queryArr[0];
            String[] paramValues = queryArr[1].split(",");
            boolean include = false;
            Property property = propertyMap.getOrDefault(paramName, null);
            if(property != null) {
                for(String paramV : paramValues) {
                    if(paramV.equals(property.getValue())) {
                        include = true;
                    }
                }
            }
            lastPosition = document.indexOf(END, nextPosition);
            if(include) {
                buffer.append(document.substring(endIfPosition + END_IF.length(), lastPosition));
            }
            // Skips the ENDIF marker whether or not the block was kept, so the marker never
            // reaches the output.
            lastPosition += END.length();
            nextPosition = document.indexOf(START_IF, lastPosition);
        }
        buffer.append(document.substring(lastPosition));

        return buffer.toString();
    }

    /**
     * Builds new Property objects named prefix_name, e.g. prefix "c1" and "port" gives "c1_port".
     * The input list is left unchanged.
     */
    public static List<Property> extendsPropertyWithPrefix(String prefix, List<Property> items) {
        List<Property> ret = new ArrayList<>();
        for(Property property : items) {
            ret.add(new Property(prefix + "_" + property.getName(), property.getValue()));
        }
        return ret;
    }

    /**
     * Only direct property children become Property objects; nested items are not visited.
     */
    public static List<Property> getProperties(List<VirtualConfigItemRecord> items) {
        List<Property> ret = new ArrayList<>();
        for(VirtualConfigItemRecord item : items) {
            if(item.isProperty()) {
                ret.add(new Property(item.getPropertyName(), item.getPropertyValue()));
            }
        }
        return ret;
    }

    /**
     * Returns the first property with that name, or null.
     */
    public Property getProperty(List<Property> properties, String name) {
        for(Property property : properties) {
            if(property.getName().equals(name)) {
                return property;
            }
        }
        return null;
    }

    /**
     * Uses only each module's default folder values. Unlike doFolders, it keys entries by folder
     * setting id, then matches the repository's dirs by hash as constructDeployment does.
     */
    public static  Map<String, ConfigDirInfo> getReleaseFolders(Release release) throws Exception {
        Map<String, ConfigDirInfo> dirInfos = new HashMap<>();
        ModulesBuffer modulesBuffer = new ModulesBuffer(release);
        for(EngineModule module : release.getModules()) {
            ModuleSettings moduleSettings = (ModuleSettings) modulesBuffer.getModulesSettings().get(module.getId());
            Map<String, FolderSettingsItem> folderSettings = moduleSettings.getFolderPropertiesAsMap();
            for(Map.Entry<String, FolderSettingsItem> entry : folderSettings.entrySet()) {
                String id = entry.getKey();
                FolderSettingsItem item = entry.getValue();
                ConfigDirInfo dirInfo = getFolderConfigDirInfo(release, item);
                if(dirInfo != null) {
                    dirInfos.put(id, dirInfo);
                }
            }
        }
        List<ConfigItemRecord> dirsToGet = new ArrayList<>();
        for(ConfigDirInfo configDirInfo : dirInfos.values()) {
            configDirInfo.getRecord().setHash(UUID.randomUUID().toString());
            dirsToGet.add(configDirInfo.getRecord());
        }

        List<ConfigDir> configDirs = release.getParentConfigRepository().getDirs(dirsToGet, release.getId());
        for(ConfigDir configDir : configDirs) {
            ConfigDirInfo configDirInfo = findConfigDirInfoWithSameHash(dirInfos, configDir);
            configDirInfo.setConfigDir(configDir);
        }
        return dirInfos;
    }

    /**
     * Returns null for an empty default. For repository id "hub" the item id is releaseId*default,
     * e.g. release r1 and folder f give "r1*f"; otherwise it is the default value alone.
     */
    public static ConfigDirInfo getFolderConfigDirInfo(Release release, FolderSettingsItem item) throws Exception {
        if(item.getDefaultValue().equals("")) {
            return null;
        }
        ConfigItemRecord configItemRecord = new ConfigItemRecord(ConfigItemRecordType.DIR);
        if(release.getParentConfigRepository().getRepositoryId().equals("hub")) {
            configItemRecord.setItemId(release.getId() + "*" + item.getDefaultValue());
        } else {
            configItemRecord.setItemId(item.getDefaultValue());
        }
        configItemRecord.setSubType(item.getFolderType());
        configItemRecord.setRepositoryId(release.getParentConfigRepository().getRepositoryId());
        return new ConfigDirInfo(release.getParentConfigRepository(), configItemRecord, release.getId(), item.getDefaultValue(), item.getId());
    }
}
