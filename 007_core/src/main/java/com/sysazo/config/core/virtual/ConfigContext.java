/*
 * Holds the per-session view of a configuration repository. The constructor asks the mixed
 * repository for the release, passing the jar storage and the module cache directory. When a
 * release comes back, it builds a ModulesBuffer over that release's modules. Module lookups go
 * through that buffer, item queries are forwarded to the repository, and the deployment assembly
 * and node proxy are mutable slots that callers set now and read later.
 */
package com.sysazo.config.core.virtual;

import com.sysazo.config.api.ReleaseNodeProxyWithDomain;
import com.sysazo.config.api.TransferableFileStorage;
import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.api.hub.ConfigRepository;
import com.sysazo.config.api.hub.EngineModule;
import com.sysazo.config.api.hub.Release;
import com.sysazo.config.core.properties.ModuleSettings;
import com.sysazo.config.core.repositories.MixedConfigRepository;
import com.sysazo.config.core.virtual.repositories.deploy.DeploymentAssembly;

import java.io.File;
import java.util.List;

public class ConfigContext {

    private final Release release;

    private final MixedConfigRepository outerRepository;
    private final ModulesBuffer modulesBuffer;
    private final boolean hub;
    private DeploymentAssembly deployment;
    private ReleaseNodeProxyWithDomain nodeProxy;

    /**
     * getRelease may return null; then modulesBuffer stays null and isReleaseDefined reports
     * false, so module lookups need a defined release.
     */
    public ConfigContext(MixedConfigRepository outerRepository, boolean hub, TransferableFileStorage jarsStorage, File modulesCache) throws Exception {
        this.outerRepository = outerRepository;
        this.hub = hub;
        this.release = outerRepository.getRelease(jarsStorage, modulesCache);
        modulesBuffer = (release == null) ? null : new ModulesBuffer(release);
    }

    /**
     * Returns the first record of type RELEASE in list order; a null list or no such record gives
     * null.
     */
    private ConfigItemRecord findReleaseLinkAmongItems(List<ConfigItemRecord> items) {
        if (items == null) {
            return null;
        }
        for (ConfigItemRecord record : items) {
            if (record.getType() == ConfigItemRecordType.RELEASE) {
                return record;
            }
        }
        return null;
    }

    /**
     * Gives null instead of an id when no release was found at construction.
     */
    public String getReleaseId() throws Exception {
        return isReleaseDefined() ? release.getId() : null;
    }

    public boolean isReleaseDefined() {
        return release != null;
    }

    /**
     * Copies the module's name into the label of the settings object held in the buffer's map on
     * every call, so the returned instance is the shared one, not a copy.
     */
    public ModuleSettings getModuleSettings(String moduleId) throws Exception {
        ModuleSettings moduleSettings = modulesBuffer.getModulesSettings().get(moduleId);
        moduleSettings.setLabel(modulesBuffer.getModulesMap().get(moduleId).getName());
        return moduleSettings;
    }

    /**
     * Using getOrDefault with null behaves like get: an unknown id yields null.
     */
    public EngineModule getModule(String id) {
        return modulesBuffer.getModulesMap().getOrDefault(id, null);
    }

    public Release getRelease() {
        return release;
    }

    public ConfigRepository getRepository() {
        return outerRepository;
    }

    public ModulesBuffer getModulesBuffer() {
        return modulesBuffer;
    }

    /**
     * Passes straight through to the repository, with no buffering here.
     */
    public List<ConfigItemRecord> getItems(List<ConfigItemRecord> parentConfigItem, String releaseId) throws Exception {
        return outerRepository.getItems(parentConfigItem, releaseId);
    }

    public DeploymentAssembly getDeployment() {
        return deployment;
    }

    public void setDeployment(DeploymentAssembly deployment) {
        this.deployment = deployment;
    }

    public boolean isHub() {
        return hub;
    }

    public void resetCache() {
    }

    public MixedConfigRepository getOuterRepository() {
        return outerRepository;
    }

    public ReleaseNodeProxyWithDomain getNodeProxy() {
        return nodeProxy;
    }

    public void setNodeProxy(ReleaseNodeProxyWithDomain nodeProxy) {
        this.nodeProxy = nodeProxy;
    }

}
