/*
 * Supplies Release objects for hub release ids, creating each as a HubRelease bound to the shared
 * proxy. Each created release is memoized in this instance's map and also registered in the static
 * HubRelease.hubReleases. A later request for the same id returns the cached object. Every other
 * repository call is passed to the parent unchanged.
 */
package com.sysazo.config.core.repositories;

import com.sysazo.config.api.TransferableFileStorage;
import com.sysazo.config.api.hub.ConfigRepository;
import com.sysazo.config.api.hub.Release;
import com.sysazo.config.api.hub.ReleaseHubServerProxy;
import com.sysazo.config.core.ConfigRepositoryAdapter;
import com.sysazo.config.core.release.HubRelease;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HubReleaseProviderConfigRepository extends ConfigRepositoryAdapter {

    private ReleaseHubServerProxy proxy;

    /**
     * Keyed by release id; entries are added and never removed.
     */
    private final Map<String, HubRelease> releases = new ConcurrentHashMap<>();

    public HubReleaseProviderConfigRepository(ConfigRepository parent, ReleaseHubServerProxy proxy) {
        super(parent);
        this.proxy = proxy;
    }

    @Override
    public Release getRelease(String releaseId, TransferableFileStorage jarStorage, File modulesCache) throws Exception {
        // Releases are cached per repository by id (and also registered in HubRelease.hubReleases), so the jarStorage
        // and modulesCache passed on later calls are ignored for ids already cached.
        if (releaseId != null) {
            if (releases.containsKey(releaseId)) {
                return releases.get(releaseId);
            }
            HubRelease hubRelease = new HubRelease(proxy, releaseId, jarStorage, modulesCache);
            releases.put(releaseId, hubRelease);
            // The static registry is overwritten whenever any instance creates a release for the
            // same id.
            HubRelease.hubReleases.put(releaseId, hubRelease);
            return hubRelease;
        }
        // A null id returns null without consulting the parent.
        return null;
    }
}
