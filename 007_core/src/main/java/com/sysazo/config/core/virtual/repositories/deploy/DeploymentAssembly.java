/*
 * Collects the pieces of one deployment and renders them into a Deployment: a config XML from
 * module and class config fragments, a profile XML from property values, JAVA_OPTS, and the list
 * of config directories. ensureAllFolders prepares the directories. It takes each folder from file
 * storage when it is already there and otherwise downloads it into that storage. publishToFolder
 * runs that step, then createDeployment, then writes the result through WorldBindingUtils. In the
 * profile, properties whose module settings report unmet dependencies are dropped, and properties
 * also named in the local customisation are commented out in favour of the local values.
 */
package com.sysazo.config.core.virtual.repositories.deploy;

import com.sysazo.config.api.Deployment;
import com.sysazo.config.api.EngineFeatures;
import com.sysazo.config.api.TransferableFileStorage;
import com.sysazo.config.api.WorldBindingUtils;
import com.sysazo.config.api.hub.ConfigDir;
import com.sysazo.config.api.hub.EngineModule;
import com.sysazo.config.api.hub.MultipleDownloaderHandler;
import com.sysazo.config.core.properties.ModuleSettings;
import com.sysazo.config.core.properties.PropertySettingsItem;
import com.sysazo.config.core.properties.SettingsLoader;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class DeploymentAssembly {
    private String name;

    /**
     * Each entry adds its config fragment to the config XML, and its module's settings decide
     * which singleton properties are left out of the profile.
     */
    private List<ModuleDeploymentPart> singletonModules = new ArrayList<>();
    private List<PropertyGroup> singletonProperties = new ArrayList<>();
    /**
     * Singleton properties keyed by name, read for JAVA_OPTS and for the dependency checks. They
     * are held apart from singletonProperties, so the two are set independently through their
     * setters.
     */
    private Map<String, Property> singletonPropertiesAsMap = new HashMap<>();

    /**
     * Property names in each part start with the part id and an underscore, which
     * getDisabledClassProperties strips and adds back.
     */
    private List<ClassDeploymentPart> classDeploymentParts = new ArrayList<>();

    private Map<String, ConfigDirInfo> folders = new HashMap<>();

    private String releaseName;
    private EngineFeatures releaseFeatures;

    /**
     * Builds the Deployment from current state without touching storage, so callers that need the
     * directories present run ensureAllFolders first, as publishToFolder does; localCustomisation
     * may be null.
     */
    public Deployment createDeployment(Map<String, String> localCustomisation) throws Exception{
        Deployment deployment = new Deployment();

        deployment.setConfig(toConfigXml());
        deployment.setReleaseName(releaseName);
        deployment.setReleaseFeatures(releaseFeatures);
        deployment.setProfile(toProfileXml(localCustomisation));
        // A JAVA_OPTS singleton property gives the default, and a JAVA_OPTS entry in
        // localCustomisation is set after it and so wins; with neither, setJavaOpts is not called.
        if (singletonPropertiesAsMap.containsKey("JAVA_OPTS")){
            deployment.setJavaOpts(singletonPropertiesAsMap.get("JAVA_OPTS").getValue());
        }
        if (localCustomisation != null && localCustomisation.containsKey("JAVA_OPTS")){
            deployment.setJavaOpts(localCustomisation.get("JAVA_OPTS"));
        }


        List<ConfigDir> configDirs = new ArrayList<>();

        // Each ConfigDir held by its ConfigDirInfo is stamped with its id in the deployment before
        // being listed, in HashMap iteration order.
        for (ConfigDirInfo configDirInfo : folders.values()) {
            ConfigDir configDir = configDirInfo.getConfigDir();

            configDir.setIdInDeployment(configDirInfo.getIdInDeployment());

            configDirs.add(configDir);
        }

        deployment.setDirs(configDirs);

        return deployment;
    }

    /**
     * Works in two passes. The first pass attaches the stored file to each folder that needs
     * download and is already in storage, and counts the rest to scale progress. The second pass
     * downloads every folder with neither a source dir nor a cached file. Returns false on the
     * first put that yields null, or on any exception, which is also passed to processError;
     * returns true after processFinish.
     */
    public boolean ensureAllFolders(MultipleDownloaderHandler dirHandler, TransferableFileStorage dirStorage) throws Exception{
        try {
            int numberOfAll = 0;
            for (ConfigDirInfo configDirInfo : folders.values()) {
                ConfigDir configDir = configDirInfo.getConfigDir();

                if (configDir.needDownload()) {
                    if (dirStorage.exists(configDir)) {
                        configDirInfo.setCacheFile(dirStorage.get(configDir));
                    } else {
                        numberOfAll++;
                    }
                }
            }

            int counter = 0;

            for (ConfigDirInfo configDirInfo : folders.values()) {
                ConfigDir configDir = configDirInfo.getConfigDir();

                if (configDir.getSourceDir() == null && configDirInfo.getCacheFile() == null) {
                    // The percentage is taken before counter grows, so it reports work already
                    // done: with three downloads it gives 0, then ceil(33.3)=34, then
                    // ceil(66.7)=67.
                    int percent = (int) Math.ceil(((double) counter / (double) numberOfAll) * 100.00);
                    counter++;

                    dirHandler.processAll(percent, "Downloading folder", "Downloading folder " + configDir.getName());

                    InputStream inputStream = configDirInfo.getRepository().downloadDir(configDirInfo.getRecord(), configDirInfo.getReleaseId());
                    // A null from put ends the whole run at this folder, leaving later folders
                    // undownloaded and skipping processFinish.
                    if (dirStorage.put(configDir, inputStream, dirHandler) == null){
                        System.out.println("Skipped directory:" + configDir.getName());
                        return false;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();

            dirHandler.processError(e);

            return false;
        }

        if (dirHandler != null){
            dirHandler.processFinish();
        }

        return true;
    }

    /**
     * Returns null and writes nothing when ensureAllFolders fails; otherwise the folders are in
     * storage before it is handed to WorldBindingUtils.
     */
    public Deployment publishToFolder(File folder, Map<String, String> localCustomisation,
                                      MultipleDownloaderHandler dirHandler, TransferableFileStorage dirStorage) throws Exception {

        if (!ensureAllFolders(dirHandler, dirStorage)){
            return null;
        }

        Deployment deployment = createDeployment(localCustomisation);

        WorldBindingUtils.deployDeploymentToFolder(folder, deployment, dirStorage);

        return deployment;
    }


    /**
     * Writes singleton groups, then class parts, then the local customisation block, so a local
     * value follows the commented-out property it replaces. Disabled singleton properties are
     * computed once for all groups and disabled class properties once per part; empty groups and
     * parts leave no START/END markers.
     */
    public String toProfileXml(Map<String, String> localCustomisation) throws Exception{

        Collection<String> disabledSingletonProperties = getDisabledSingletonProperties();

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        stringBuilder.append("<profile>\n");

        for (PropertyGroup item : singletonProperties) {

            if (item.getProperties().size() > 0) {

                stringBuilder.append("\n\n<!-- START ENTITY ").append(item.getItemId()).append(" -->\n\n");

                doPropertiesInProfile(stringBuilder, item.getProperties(), localCustomisation, disabledSingletonProperties);

                stringBuilder.append("\n\n<!-- END ENTITY ").append(item.getItemId()).append(" -->\n\n");
            }
        }

        for (ClassDeploymentPart info : classDeploymentParts) {

            // Computed before the emptiness check, so module settings are loaded for every class
            // part, empty ones included.
            Collection<String> disabledClassProperties = getDisabledClassProperties(info);

            if (info.getProperties().size() > 0) {

                stringBuilder.append("\n\n<!-- START ENTITY ").append(info.getId()).append(" -->\n\n");

                doPropertiesInProfile(stringBuilder, info.getProperties(), localCustomisation, disabledClassProperties);

                stringBuilder.append("\n\n<!-- END ENTITY ").append(info.getId()).append(" -->\n\n");
            }

        }

        // Each local entry becomes an element named by its key, written as given without escaping;
        // a null map adds no block.
        if (localCustomisation != null) {
            stringBuilder.append("\n\n<!-- START LOCAL CUSTOMISATION -->\n\n");

            for (Map.Entry<String, String> entry : localCustomisation.entrySet()) {
                stringBuilder.append("      <").append(entry.getKey()).append(">");

                stringBuilder.append(entry.getValue());

                stringBuilder.append("</").append(entry.getKey()).append(">\n");
            }

            stringBuilder.append("\n\n<!-- END LOCAL CUSTOMISATION -->\n\n");
        }

        stringBuilder.append("</profile>\n");

        return stringBuilder.toString();
    }

    /**
     * Names in disabledProperties are skipped outright, and a name also present in
     * localCustomisation is wrapped in a comment, matching on the full name including any class
     * prefix. For example PORT=80 with a local PORT gives <!-- DISABLED BY LOCAL CUSTOMISATION
     * <PORT>80</PORT> -->, and the local block supplies the live PORT element.
     */
    private void doPropertiesInProfile(StringBuilder stringBuilder, Collection<Property> items, Map<String, String> localCustomisation, Collection<String> disabledProperties) {
        for (Property record : items) {
            if (disabledProperties != null && disabledProperties.contains(record.getName())) {
                continue;
            }

            String propertyStr = "      <" + record.getName() + ">" + record.getValue() + "</" + record.getName() + ">";

            if (localCustomisation != null && localCustomisation.containsKey(record.getName())) {
                propertyStr = "<!-- DISABLED BY LOCAL CUSTOMISATION" + propertyStr + " -->";
            }

            stringBuilder.append(propertyStr).append("\n");
        }
    }

    /**
     * Module fragments come first, then class snippets, each between START/END comments naming its
     * id; fragments are inserted as given, so the result is well-formed only if each fragment is.
     */
    public String toConfigXml() {

        StringBuilder configBuffer = new StringBuilder();

        configBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<config>");

        for (ModuleDeploymentPart module : singletonModules) {
            configBuffer.append("\n\n<!-- START MODULE ").append(module.getId()).append(" -->\n\n");

            configBuffer.append(module.getConfigPart());

            configBuffer.append("\n\n<!-- END MODULE ").append(module.getId()).append(" -->\n\n");
        }


        for (ClassDeploymentPart info : classDeploymentParts) {
            configBuffer.append("\n\n<!-- START SNIPPET MODULE ").append(info.getModule().getName()).append(" WITH ID ").append(info.getId()).append("-->\n\n");

            configBuffer.append(info.getConfigPart());

            configBuffer.append("\n\n<!-- END SNIPPET MODULE ").append(info.getModule().getName()).append(" WITH ID ").append(info.getId()).append("-->\n\n");
        }

        configBuffer.append("</config>");

        return configBuffer.toString();
    }

    /**
     * Checks every singleton module's settings against the values of all singleton properties and
     * returns the union of disabled ids, with repeats when two modules disable the same id. Values
     * must be non-null, since Collectors.toMap rejects null values.
     */
    private Collection<String> getDisabledSingletonProperties() throws Exception{

        List<String> disabledProperties = new ArrayList<>();

        Map<String, String> propertiesValuesMap = singletonPropertiesAsMap.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().getValue()));

        for (ModuleDeploymentPart modulePart : singletonModules){
            EngineModule module = modulePart.getModule();

            Collection<String> disabledModuleProperties = getDisabledModuleProperties(module, propertiesValuesMap);

            disabledProperties.addAll(disabledModuleProperties);
        }

        return disabledProperties;
    }

    /**
     * Strips the part id and underscore from each name, asks the part's module which are disabled,
     * then restores the prefix: for id c1, c1_PORT becomes PORT, and a disabled PORT returns as
     * c1_PORT. Each name must be longer than the id, and two names stripping to the same key make
     * toMap throw.
     */
    private Collection<String> getDisabledClassProperties(ClassDeploymentPart classDeploymentPart) throws Exception{
        String classId = classDeploymentPart.getId();


        List<Property> classProperties = classDeploymentPart.getProperties();

        Map<String, String> classPropertiesMap = classProperties.stream()
                .collect(Collectors.toMap(property -> property.getName().substring(classDeploymentPart.getId().length() + 1), Property::getValue));

        Collection<String> disabledProperties = getDisabledModuleProperties(classDeploymentPart.getModule(), classPropertiesMap);

        // add class prefix

        return disabledProperties.stream()
                .map(item -> classId + "_" + item).collect(Collectors.toList());
    }

    /**
     * Builds a map of setting defaults keyed by id, keeping the first default when an id repeats,
     * then lays the given values over it. Each setting whose dependencies are not fulfilled
     * against that map is returned by its unprefixed id; the module's name and id are printed to
     * standard output.
     */
    public Collection<String> getDisabledModuleProperties(EngineModule module, Map<String, String> propertiesMap) throws Exception{

        List<String> disabledProperties = new ArrayList<>();

        ModuleSettings moduleSettings = SettingsLoader.loadModuleSettings(module.getSettings());

        String id = module.getId();
        String name = module.getName();


        System.out.println("Module: " + name + " [" + id + "]");

        List<PropertySettingsItem> allPropertiesInside = moduleSettings.getAllPropertiesInside();

        allPropertiesInside.removeIf(item -> !item.getId().equals("ID"));

        Map<String, String> moduleProperties = moduleSettings.getAllPropertiesInside().stream()
                .collect(Collectors.toMap(PropertySettingsItem::getId, PropertySettingsItem::getDefaultValue, (existing, replacement) -> existing));


        // given values override the defaults
        moduleProperties.putAll(propertiesMap);

        for (PropertySettingsItem propertySettings : moduleSettings.getAllPropertiesInside()){
            boolean isEnabled = propertySettings.hasFulfilledDependencies(moduleProperties);

            if (!isEnabled){
                disabledProperties.add(propertySettings.getId());
            }
        }

        return disabledProperties;
    }

    /**
     * Getters return the stored collections themselves and setters replace them, so caller changes
     * show up in the next build.
     */
    public List<ModuleDeploymentPart> getSingletonModules() {
        return singletonModules;
    }

    public void setSingletonModules(List<ModuleDeploymentPart> singletonModules) {
        this.singletonModules = singletonModules;
    }

    public List<PropertyGroup> getSingletonProperties() {
        return singletonProperties;
    }

    public void setSingletonProperties(List<PropertyGroup> singletonProperties) {
        this.singletonProperties = singletonProperties;
    }

    public List<ClassDeploymentPart> getClassDeploymentParts() {
        return classDeploymentParts;
    }

    public void setClassDeploymentParts(List<ClassDeploymentPart> classDeploymentParts) {
        this.classDeploymentParts = classDeploymentParts;
    }

    public Map<String, ConfigDirInfo> getFolders() {
        return folders;
    }

    public void setFolders(Map<String, ConfigDirInfo> folders) {
        this.folders = folders;
    }

    public Map<String, Property> getSingletonPropertiesAsMap() {
        return singletonPropertiesAsMap;
    }

    public void setSingletonPropertiesAsMap(Map<String, Property> singletonPropertiesAsMap) {
        this.singletonPropertiesAsMap = singletonPropertiesAsMap;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReleaseName() {
        return releaseName;
    }

    public void setReleaseName(String releaseName) {
        this.releaseName = releaseName;
    }

    public void setReleaseFeatures(EngineFeatures releaseFeatures) {
        this.releaseFeatures = releaseFeatures;
    }
}
