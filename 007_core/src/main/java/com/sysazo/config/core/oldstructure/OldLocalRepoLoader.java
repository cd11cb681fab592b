/*
 * Migrates an old on-disk configuration layout under rootDir into config item records in the given
 * storage. load first builds the folder tree "Configurations"/"dirs"/<type> and registers every
 * existing dir, then reads snippet and deployment XML files. It turns each deployment into a
 * DEPLOYMENT record with architecture, module, snippet and property children. A bundled public
 * model is loaded into a separate storage that is only read, to resolve hub snippets and their
 * default properties. The maps dirs and typeDirs are filled by load and then shared with solveDir,
 * which may add more dirs, copy folders and link them to snippets or deployments.
 */
package com.sysazo.config.core.oldstructure;

import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.core.xmlstorage.NewStructure;
import com.sysazo.config.core.xmlstorage.XmlFileConfigItemsStorage;
import com.sysazo.config.utils.DOMUtils;
import com.sysazo.config.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;

/**
 * Holds no fields, so all state for one migration lives in the maps and ids that load creates and
 * passes down through the private methods.
 */
public class OldLocalRepoLoader {
    /**
     * Runs the whole migration in a fixed order: dirs, then renames, then snippets, then
     * deployments, then the source folders are deleted and a release link is added. Deployments
     * must come after dirs and snippets because their properties are resolved against both maps.
     */
    public void load(File rootDir, XmlFileConfigItemsStorage storage) throws Exception {
        // Root folder record with an empty parent; every other record created here hangs below its
        // returned id.
        ConfigItemRecord configurationsDisc = new ConfigItemRecord(ConfigItemRecordType.CONFIGURATOR_FOLDER);
        configurationsDisc.setName("Configurations");
        configurationsDisc.setParent("");
        String configurationsDiscId = storage.addInternal(configurationsDisc);

        // Supplies, per module and for singletons, which property names denote folders and their
        // type and default value; init must run before any lookup in solveDir or
        // doDeploymentContent.
        FolderPropertiesInModules folderPropertiesInModules = new FolderPropertiesInModules();
        folderPropertiesInModules.init();

        // The release model is read into its own storage, so hub snippets can be looked up without
        // being copied into the target storage.
        Node rootOfReleaseStorage = DOMUtils.loadFromInputStream(OldLocalRepoLoader.class
                .getResourceAsStream("/com/sysazo/config/core/oldstructure/13.8.2_public_model.xml"))
                .getDocumentElement();
        XmlFileConfigItemsStorage xmlFileConfigItemsStorage = new XmlFileConfigItemsStorage();
        new NewStructure().loadLayer(rootOfReleaseStorage, "", xmlFileConfigItemsStorage);

        // Key format for dirs is "<type>-<dir name>", e.g. "app-logs"; solveDir builds the same
        // key from the folder property type.
        File dirsFolder = new File(rootDir, "dirs");
        Map<String, ConfigItemRecord> dirs = new HashMap<>();
        Map<File, File> filesToRename = new HashMap<>();
        Map<String, ConfigItemRecord> typeDirs = new HashMap<>();

        ConfigItemRecord recordDirs = new ConfigItemRecord(ConfigItemRecordType.CONFIGURATOR_FOLDER);
        recordDirs.setName("dirs");
        recordDirs.setParent(configurationsDiscId);
        String dirsId = storage.addInternal(recordDirs);

        // The dirs folder is created even when absent, because solveDir later copies repository
        // folders below it.
        if (dirsFolder.exists()==false) {
            dirsFolder.mkdir();
        }

        if (dirsFolder.exists() && dirsFolder.listFiles() != null && dirsFolder.listFiles().length > 0) {
            for(File typeDir : dirsFolder.listFiles()) {
                // A null listing means the entry is not a readable directory, so plain files
                // directly under dirs are skipped.
                if (typeDir.listFiles()!=null) {
                    ConfigItemRecord typeDirConfigItem = new ConfigItemRecord(ConfigItemRecordType.CONFIGURATOR_FOLDER);
                    typeDirConfigItem.setName(typeDir.getName());
                    typeDirConfigItem.setParent(dirsId);
                    String typeDirId = storage.addInternal(typeDirConfigItem);

                    // The type folder record is remembered by name, so solveDir reuses it instead
                    // of adding a second folder of the same type.
                    typeDirs.put(typeDir.getName(), typeDirConfigItem);

                    for (File dir : typeDir.listFiles()) {
                        ConfigItemRecordType itemType = ConfigItemRecordType.DIR;
                        ConfigItemRecord record = new ConfigItemRecord(itemType);
                        record.setName(dir.getName());
                        record.setSubType(typeDir.getName());
                        record.setParent(typeDirId);

                        // Dir names only need to be unique within a type folder, but DIR item ids
                        // are global. If a DIR probe built from the name already matches, the id
                        // becomes "<name>_<type>", e.g. dir "logs" under "app" gets "logs_app".
                        if (storage.getItem(new ConfigItemRecord(itemType, record.getName())) != null) {
                            record.setItemId(record.getName() + "_" + typeDir.getName());
                        } else {
                            record.setItemId(record.getName());
                        }
                        String id = storage.addInternal(record);
                        // addInternal returns the id actually stored, which can differ from the
                        // requested one; the folder on disk is then queued for renaming so its
                        // name keeps matching the item id.
                        if (id.equals(dir.getName()) == false) {
                            filesToRename.put(dir, new File(typeDir, id));
                        }
                        // Keyed by subtype and original name, so a later "local@logs" property of
                        // type "app" finds this record even if its item id was changed.
                        dirs.put(record.getSubType() + "-" + record.getName(), record);
                    }

                }
            }
        }


        // Renames are applied only after every type dir has been registered.
        for (Map.Entry<File, File> fileToRename : filesToRename.entrySet()) {
            fileToRename.getKey().renameTo(fileToRename.getValue());
        }

        // Snippets are only parsed into memory here; a record is created only when a deployment
        // references one.
        File snippetsFolder = new File(rootDir, "snippets");

        Map<String, ConfigSnippet> snippets = new HashMap<>();

        if (snippetsFolder.exists()) {
            for (File childFile : snippetsFolder.listFiles()) {
                // Only files with the "xml" extension are read; the base name is the id that
                // deployments refer to as "local@<id>".
                if (FileUtils.getExtension(childFile.getName()).equals("xml")) {
                    String snippetId = FileUtils.getFileNameWithoutExtension(childFile.getName());
                    ConfigSnippet snippet = new ConfigSnippet();
                    snippet.loadFromXml(DOMUtils.parseFile(childFile.getAbsolutePath()).getDocumentElement());
                    snippets.put(snippetId, snippet);
                }
            }
        }

        // The "deployments" folder record is added only when the folder exists on disk.
        File deploymentsFolder = new File(rootDir, "deployments");
        if (deploymentsFolder.exists()) {
            ConfigItemRecord record = new ConfigItemRecord(ConfigItemRecordType.CONFIGURATOR_FOLDER);
            record.setName("deployments");
            record.setParent(configurationsDiscId);
            String id = storage.addInternal(record);
            for (File childFile : deploymentsFolder.listFiles()) {
                if (FileUtils.getExtension(childFile.getName()).equals("xml")) {
                    // Each deployment is loaded on its own. A parse or resolution error is printed
                    // and the loop goes on with the next file, but records already added for the
                    // failed deployment stay in storage.
                    try {
                        String deploymentId = FileUtils.getFileNameWithoutExtension(childFile.getName());
                        ConfigDeployment deployment = new ConfigDeployment();
                        deployment.loadFromXml(DOMUtils.parseFile(childFile.getAbsolutePath()).getDocumentElement());
                        loadDeploymentContent(id,deploymentId, deployment, storage, dirs, xmlFileConfigItemsStorage, folderPropertiesInModules, snippets, typeDirs,dirsId, dirsFolder, rootDir);
                    } catch (Exception e) {
                        System.out.println("Invalid deployment:" + childFile.getAbsolutePath());
                        e.printStackTrace();
                    }
                }
            }
        }

        // Both source folders are removed once processed, so a later run finds no snippets or
        // deployments to migrate; the dirs folder is kept.
        FileUtils.deleteDir(deploymentsFolder);
        FileUtils.deleteDir(snippetsFolder);

        // Adds a RELEASE record with a fixed hub original id under the root folder.
        ConfigItemRecord releaseLink = new ConfigItemRecord(ConfigItemRecordType.RELEASE);
        releaseLink.setParent(configurationsDiscId);
        releaseLink.setOriginalItemId("hub@572989");
        storage.addInternal(releaseLink);

    }

    /**
     * Resolves one folder-typed property. It rewrites propertyRecord's value to a dir item id and
     * adds DIR link records under parentForLinks. It returns false only when a hub-style value
     * equals the folder property default, in which case nothing is changed or linked.
     */
    private boolean solveDir(ConfigDeployment deployment, XmlFileConfigItemsStorage storage, Map<String, ConfigItemRecord> dirs, FolderPropertiesInModule moduleFolderProperties, String parentForLinks, Set<String> alreadyUsed, String propertyValue, String propertyName, ConfigItemRecord propertyRecord, Map<String, ConfigItemRecord> typeDirs,String dirsId, File dirsFolder, File rootDir) throws Exception {
        // Callers only reach here after checking that propertyName is in this module's map, so the
        // lookup returns that property's entry.
        FolderProperty folderProperty = (FolderProperty) moduleFolderProperties.getMap().get(propertyName);
        // A value "local@logs" on a property of type "app" resolves to key "app-logs" in dirs.
        if (propertyValue.startsWith("local@")) {
            String dirId = propertyValue.substring("local@".length());
            String key = folderProperty.getType() + "-" + dirId;
            // The value becomes the stored item id, which may carry a type suffix such as
            // "logs_app", not the raw name.
            if (dirs.containsKey(key)) {
                String linkedDirItemId = dirs.get(key).getItemId();
                propertyRecord.setValue(linkedDirItemId);
                // alreadyUsed is created per snippet or per deployment by the caller, so two
                // properties pointing at the same local dir yield one link under the same parent.
                if (alreadyUsed.contains(linkedDirItemId) == false) {
                    ConfigItemRecord linkToDir = new ConfigItemRecord(ConfigItemRecordType.DIR);
                    linkToDir.setOriginalItemId(linkedDirItemId);
                    linkToDir.setParent(parentForLinks);
                    storage.addInternal(linkToDir);
                    alreadyUsed.add(linkedDirItemId);
                }
            } else {
                // An unknown local dir keeps the property but replaces its value with a marker
                // string and adds no link.
                propertyRecord.setValue("Missing link!");
            }
        } else if (propertyValue.startsWith("repo") && propertyValue.contains(":")) {
            // Only the part after the first ':' is used, e.g. "repo:cfg" gives "cfg" and
            // "repo:a:b" gives "a". A value with no ':' is handled as a hub dir.
            String dirInSourceId = propertyValue.split(":", -1)[1];
            // With repository ref "r1" and value "repo:cfg", the dir is named "r1_cfg" and copied
            // from rootDir/r1/cfg.
            String repoDirId = deployment.getRepositoryRef()+"_"+dirInSourceId;
            File source = new File(new File(rootDir, deployment.getRepositoryRef()), dirInSourceId);
            // If the repository folder does not exist, the property keeps its original value, no
            // link is made and true is still returned.
            if (source.exists()) {
                String type = folderProperty.getType();
                // A type that never appeared under dirs gets its folder record and on-disk folder
                // created on first use.
                if (!typeDirs.containsKey(type)) {
                    ConfigItemRecord typeDirConfigItem = new ConfigItemRecord(ConfigItemRecordType.CONFIGURATOR_FOLDER);
                    typeDirConfigItem.setName(type);
                    typeDirConfigItem.setParent(dirsId);
                    storage.addInternal(typeDirConfigItem);
                    typeDirs.put(type, typeDirConfigItem);
                }
                File typeDir = new File(dirsFolder, type);
                if (!typeDir.exists()) {
                    typeDir.mkdir();
                }
                String key = folderProperty.getType() + "-" + repoDirId;
                // The copy is done once per repository dir and type; later properties with the
                // same key only get a link.
                if (!dirs.containsKey(key)) {
                    ConfigItemRecordType itemType = ConfigItemRecordType.DIR;
                    ConfigItemRecord record = new ConfigItemRecord(itemType);
                    record.setName(repoDirId);
                    record.setSubType(type);
                    record.setParent(typeDirs.get(type).getItemId());

                    // Same id clash rule as in load: a DIR probe match turns "r1_cfg" into
                    // "r1_cfg_<type>".
                    if (storage.getItem(new ConfigItemRecord(itemType, record.getName())) != null) {
                        record.setItemId(record.getName() + "_" + type);
                    } else {
                        record.setItemId(record.getName());
                    }

                    String id = storage.addInternal(record);

                    // The destination folder is named after the stored id, keeping the folder name
                    // equal to the item id. A copy failure is printed and rethrown, which aborts
                    // the whole deployment in load.
                    File destination = new File(typeDir, id);
                    destination.mkdir();
                    try {
                        FileUtils.copyDirDeep(source.getAbsolutePath(), destination.getAbsolutePath());
                    } catch (Exception e){
                        e.printStackTrace();
                        throw e;
                    }
                    // Registered under the same key built above, so the lookup just below always
                    // succeeds.
                    dirs.put(record.getSubType() + "-" + record.getName(), record);
                }
                // Unlike the local case, alreadyUsed is not consulted, so each repo property adds
                // its own link record.
                String originalId = dirs.get(key).getItemId();
                ConfigItemRecord linkToDir = new ConfigItemRecord(ConfigItemRecordType.DIR);
                linkToDir.setOriginalItemId(originalId);
                linkToDir.setParent(parentForLinks);
                storage.addInternal(linkToDir);
                propertyRecord.setValue(originalId);
            }
        } else {
            // Any other value is taken as a hub dir name; e.g. "shared" links to original id
            // "hub@shared" and the value becomes "hub__shared".
            if (propertyValue.equals(folderProperty.getDefaultValue())) {
                return false;
            } else {
                ConfigItemRecord linkToDir = new ConfigItemRecord(ConfigItemRecordType.DIR);
                linkToDir.setOriginalItemId("hub@" + propertyValue);
                linkToDir.setParent(parentForLinks);
                storage.addInternal(linkToDir);
                propertyRecord.setValue("hub__" + propertyValue);
            }
        }
        // Reached for both local cases, for both repo outcomes, and for a hub dir that differs
        // from the default.
        return true;
    }

    /**
     * Creates the DEPLOYMENT record, whose item id is the XML file's base name, and fills it using
     * the id that addInternal returns.
     */
    private void loadDeploymentContent(String parentId, String id, ConfigDeployment deployment, XmlFileConfigItemsStorage storage, Map<String, ConfigItemRecord> dirs, XmlFileConfigItemsStorage xmlFileConfigItemsStorage, FolderPropertiesInModules folderPropertiesInModules, Map<String, ConfigSnippet> snippets, Map<String, ConfigItemRecord> typeDirs, String dirsId, File dirsFolder, File rootDir) throws Exception {
        ConfigItemRecord record = new ConfigItemRecord(ConfigItemRecordType.DEPLOYMENT);
        record.setName(deployment.getName());
        record.setItemId(id);
        record.setParent(parentId);
        String deploymentId = storage.addInternal(record);
        doDeploymentContent(storage, dirs, deployment, deploymentId, xmlFileConfigItemsStorage, folderPropertiesInModules, snippets, typeDirs, dirsId, dirsFolder, rootDir);
    }

    /**
     * Adds the architecture link, module links, one record per snippet with its properties, and
     * finally the properties that belong to no snippet. Every property record is stored only after
     * solveDir, because solveDir may rewrite its value.
     */
    private void doDeploymentContent(XmlFileConfigItemsStorage storage, Map<String, ConfigItemRecord> dirs, ConfigDeployment deployment, String deploymentId, XmlFileConfigItemsStorage xmlFileConfigItemsStorage, FolderPropertiesInModules folderPropertiesInModules, Map<String, ConfigSnippet> snippets, Map<String, ConfigItemRecord> typeDirs, String dirsId, File dirsFolder, File rootDir) throws Exception {
        // An empty or missing architecture adds no link.
        if (deployment.getArchitecture() != null && !deployment.getArchitecture().equals("")) {
            ConfigItemRecord configItemRecord = new ConfigItemRecord(ConfigItemRecordType.ARCHITECTURE);
            configItemRecord.setOriginalItemId("hub@architecture_" + deployment.getArchitecture());
            configItemRecord.setParent(deploymentId);
            storage.addInternal(configItemRecord);
        }

        // A module listed twice still gets a single MODULE link.
        Set<String> alreadyUsedModules = new HashSet<String>();

        for (String module : deployment.getModules()) {
            if (alreadyUsedModules.contains(module)==false) {
                ConfigItemRecord configItemRecord = new ConfigItemRecord(ConfigItemRecordType.MODULE);
                configItemRecord.setOriginalItemId("hub@" + module);
                configItemRecord.setParent(deploymentId);
                storage.addInternal(configItemRecord);
                alreadyUsedModules.add(module);
            }
        }


        for (String snippet : deployment.getSnippets()) {
            // A fresh set per snippet means dir links are deduplicated within a snippet, not
            // across snippets of the same deployment.
            Set<String> alreadyUsed = new HashSet<String>();
            // Local snippets come from the snippets map read in load; an id with no matching file
            // is skipped without any record.
            if (snippet.startsWith("local@")) {
                String id = snippet.substring("local@".length());
                ConfigSnippet configSnippet = snippets.get(id);
                if (configSnippet != null) {
                    FolderPropertiesInModule moduleFolderProperties = folderPropertiesInModules.getSingletons();
                    ConfigItemRecordType type = ConfigItemRecordType.GENERIC_SNIPPET;
                    // A snippet bound to a module becomes a CLASS_SNIPPET with that module as
                    // subtype and uses that module's folder properties; otherwise it is generic
                    // and uses the singleton ones.
                    if (configSnippet.getModule().equals("") == false) {
                        type = ConfigItemRecordType.CLASS_SNIPPET;
                        moduleFolderProperties = (FolderPropertiesInModule) folderPropertiesInModules.getClasses().get(configSnippet.getModule());
                    }

                    ConfigItemRecord configItemRecord = new ConfigItemRecord(type);
                    configItemRecord.setName(id);
                    if (!configSnippet.getModule().equals("")) {
                        configItemRecord.setSubType(configSnippet.getModule());
                    }

                    configItemRecord.setParent(deploymentId);
                    String snippetId = storage.addInternal(configItemRecord);

                    // Snippet defaults are overwritten by deployment values with the same name.
                    Map<String, String> properties = getPropertiesFromClassSnippet(configSnippet);
                    // Deployment properties for snippet "local@db" are named "local__db_<name>",
                    // e.g. "local__db_path" overrides "path".
                    Map<String, String> propertiesFromDeployment = getPropertiesFromDeployment("local__" + id, deployment.getProperties());
                    for (Map.Entry<String, String> item : propertiesFromDeployment.entrySet()) {
                        properties.put(item.getKey(), item.getValue());
                    }

                    for (Map.Entry<String, String> item : properties.entrySet()) {
                        String propertyName = item.getKey();

                        String propertyValue = item.getValue();
                        ConfigItemRecord propertyRecord = new ConfigItemRecord(ConfigItemRecordType.PROPERTY);
                        propertyRecord.setName(propertyName);
                        propertyRecord.setValue(propertyValue);
                        propertyRecord.setParent(snippetId);

                        // Only names the module lists as folder properties go through dir
                        // resolution; the others are stored with their raw value.
                        if (moduleFolderProperties.getMap().containsKey(propertyName)) {
                            solveDir(deployment,storage, dirs, moduleFolderProperties, snippetId, alreadyUsed, propertyValue, propertyName, propertyRecord, typeDirs, dirsId, dirsFolder, rootDir);
                        }
                        storage.addInternal(propertyRecord);
                    }
                }
            } else {
                // Any other snippet reference is looked up in the release model as a CLASS_SNIPPET
                // named "snippet_<ref>"; no match means no record.
                ConfigItemRecord record = getLinkedSnippetFromHub(snippet, xmlFileConfigItemsStorage);
                if (record != null) {
                    FolderPropertiesInModule moduleFolderProperties = folderPropertiesInModules.getSingletons();
                    // An empty subtype means the hub snippet uses the singleton folder properties.
                    if (record.getSubType().equals("") == false) {
                        moduleFolderProperties = (FolderPropertiesInModule) folderPropertiesInModules.getClasses().get(record.getSubType());
                    }

                    ConfigItemRecord configItemRecord = new ConfigItemRecord(record.getType());
                    configItemRecord.setName(record.getName());
                    configItemRecord.setSubType(record.getSubType());
                    configItemRecord.setParent(deploymentId);
                    String snippetId = storage.addInternal(configItemRecord);

                    // Defaults come from the PROPERTY children of the hub snippet and are
                    // overridden by deployment properties prefixed "<ref>_".
                    Map<String, String> properties = getPropertiesFromHub(record, xmlFileConfigItemsStorage);
                    Map<String, String> propertiesFromDeployment = getPropertiesFromDeployment(snippet, deployment.getProperties());
                    for (Map.Entry<String, String> item : propertiesFromDeployment.entrySet()) {
                        properties.put(item.getKey(), item.getValue());
                    }

                    for (Map.Entry<String, String> item : properties.entrySet()) {
                        String propertyName = item.getKey();

                        String propertyValue = item.getValue();
                        ConfigItemRecord propertyRecord = new ConfigItemRecord(ConfigItemRecordType.PROPERTY);
                        propertyRecord.setName(propertyName);
                        propertyRecord.setValue(propertyValue);
                        propertyRecord.setParent(snippetId);

                        // Links created here hang under the new snippet record, not under the
                        // deployment.
                        if (moduleFolderProperties.getMap().containsKey(propertyName)) {
                            solveDir(deployment,storage, dirs, moduleFolderProperties, snippetId, alreadyUsed, propertyValue, propertyName, propertyRecord, typeDirs, dirsId, dirsFolder, rootDir);
                        }
                        storage.addInternal(propertyRecord);
                    }
                }
            }
        }

        // Properties left over after removing every snippet's prefixed ones belong to the
        // deployment itself and are resolved with the singleton folder properties.
        Map<String, String> propertiesForSingletons = getPropertiesForSingleton(deployment);
        FolderPropertiesInModule moduleFolderProperties = folderPropertiesInModules.getSingletons();
        Set<String> alreadyUsed = new HashSet<String>();
        for (Map.Entry<String, String> item : propertiesForSingletons.entrySet()) {
            String propertyName = item.getKey();

            String propertyValue = item.getValue();
            ConfigItemRecord propertyRecord = new ConfigItemRecord(ConfigItemRecordType.PROPERTY);
            propertyRecord.setName(propertyName);
            propertyRecord.setValue(propertyValue);
            propertyRecord.setParent(deploymentId);

            // Dir links for these properties are attached directly to the deployment record.
            if (moduleFolderProperties.getMap().containsKey(propertyName)) {
                solveDir(deployment,storage, dirs, moduleFolderProperties, deploymentId, alreadyUsed, propertyValue, propertyName, propertyRecord, typeDirs, dirsId, dirsFolder, rootDir);
            }
            storage.addInternal(propertyRecord);
        }
    }

    /**
     * Picks properties named "<snippet>_<name>" and returns them keyed by the bare name. With
     * snippet "local__db", the property "local__db_path" gives "path"; names without the prefix
     * are ignored.
     */
    private Map<String, String> getPropertiesFromDeployment(String snippet, List<ConfigProperty> properties) {
        Map<String, String> ret = new HashMap<>();

        for (ConfigProperty configProperty : properties) {
            // The separator "_" is part of the match, so snippet "db" does not claim "dbx_path".
            if (configProperty.getName().startsWith(snippet + "_")) {
                ret.put(configProperty.getName().substring(snippet.length() + 1), configProperty.getValue());
            }
        }

        return ret;
    }

    /**
     * Keeps each deployment property that starts with no snippet prefix, keyed by its full name.
     */
    private Map<String, String> getPropertiesForSingleton(ConfigDeployment configDeployment) {
        Map<String, String> ret = new HashMap<>();

        for (ConfigProperty configProperty : configDeployment.getProperties()) {
            boolean found = false;
            for (String snippetId : configDeployment.getSnippets()) {
                // "@" is replaced with "__" so that "local@db" matches properties named
                // "local__db_...", the same form doSeparately built in doDeploymentContent.
                snippetId = snippetId.replaceAll("@", "__");
                if (configProperty.getName().startsWith(snippetId + "_")) {
                    found = true;
                }
            }
            if (!found) {
                ret.put(configProperty.getName(), configProperty.getValue());
            }
        }
        return ret;
    }

    /**
     * Copies a local snippet's properties into a map; a repeated name keeps its last value.
     */
    private Map<String, String> getPropertiesFromClassSnippet(ConfigSnippet configSnippet) throws Exception {
        Map<String, String> ret = new HashMap<>();

        for (ConfigProperty configProperty : configSnippet.getProperties()) {
            ret.put(configProperty.getName(), configProperty.getValue());
        }

        return ret;
    }

    /**
     * Collects the PROPERTY items that the release model returns for the given hub snippet; other
     * item types are skipped.
     */
    private Map<String, String> getPropertiesFromHub(ConfigItemRecord record, XmlFileConfigItemsStorage xmlFileConfigItemsStorage) throws Exception {
        Map<String, String> ret = new HashMap<>();
        List<ConfigItemRecord> items = xmlFileConfigItemsStorage.getItems(record);
        for (ConfigItemRecord record1 : items) {
            if (record1.getType() == ConfigItemRecordType.PROPERTY) {
                ret.put(record1.getName(), record1.getValue());
            }
        }
        return ret;
    }

    /**
     * Hub snippets are stored in the release model under "snippet_" plus the reference used by the
     * deployment.
     */
    private ConfigItemRecord getLinkedSnippetFromHub(String id, XmlFileConfigItemsStorage xmlFileConfigItemsStorage) throws Exception {
        return xmlFileConfigItemsStorage.getItem(new ConfigItemRecord(ConfigItemRecordType.CLASS_SNIPPET, "snippet_" + id));
    }

    /**
     * Stores a snippet record, typed by whether it names a module, with the given item id and
     * parent. Each of its properties is then stored with its raw value.
     */
    private void loadSnippetContent(String parentId, String id, ConfigSnippet snippet, XmlFileConfigItemsStorage storage, Map<String, ConfigItemRecord> dirs, FolderPropertiesInModules modulesFolderProperties) throws Exception {
        ConfigItemRecordType type = ConfigItemRecordType.GENERIC_SNIPPET;
        FolderPropertiesInModule moduleFolderProperties = modulesFolderProperties.getSingletons();
        if (snippet.getModule().equals("") == false) {
            type = ConfigItemRecordType.CLASS_SNIPPET;
            moduleFolderProperties = (FolderPropertiesInModule) modulesFolderProperties.getClasses().get(snippet.getModule());
        }
        ConfigItemRecord record = new ConfigItemRecord(type);
        record.setName(snippet.getName());
        record.setItemId(id);
        record.setSubType(snippet.getModule());
        record.setParent(parentId);
        String snippetId = storage.addInternal(record);
        Set<String> alreadyUsed = new HashSet<String>();

        // Property records are added in the snippet's own order, after the snippet record, whose
        // returned id is their parent.
        for (ConfigProperty property : snippet.getProperties()) {
            String propertyValue = property.getValue();
            String propertyName = property.getName();
            ConfigItemRecord propertyRecord = new ConfigItemRecord(ConfigItemRecordType.PROPERTY);
            propertyRecord.setName(property.getName());
            propertyRecord.setValue(propertyValue);
            propertyRecord.setParent(snippetId);
            boolean add = true;
            if (moduleFolderProperties.getMap().containsKey(propertyName)) {
            }
            if (add) {
                storage.addInternal(propertyRecord);
            }
        }
    }

}
