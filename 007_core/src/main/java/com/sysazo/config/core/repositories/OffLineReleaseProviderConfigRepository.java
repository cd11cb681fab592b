/*
 * Repository layer whose getRelease serves a single offline release, built once from a root
 * directory and the given storages.
 */
package com.sysazo.config.core.repositories;

import com.sysazo.config.api.TransferableFileStorage;
import com.sysazo.config.api.hub.ConfigRepository;
import com.sysazo.config.api.hub.Release;
import com.sysazo.config.core.ConfigRepositoryAdapter;
import com.sysazo.config.core.ConfigStorages;
import com.sysazo.config.core.release.OffLineRelease;

import java.io.File;

public class OffLineReleaseProviderConfigRepository extends ConfigRepositoryAdapter
{
    private OffLineRelease offLineRelease;

    public OffLineReleaseProviderConfigRepository(ConfigRepository parent, File root, ConfigStorages storages) throws Exception
    {
        super(parent);
        // The release gets this layer as its repository, so it reads through the same stack that
        // serves it.
        offLineRelease = new OffLineRelease(root, storages, this);
    }

    public Release getRelease(String releaseId, TransferableFileStorage jarStorage, File modulesCache) throws Exception
    {
        // Only the exact id of the offline release matches. A null id or any other id gives null,
        // and the jar storage and cache arguments are not used.
        if(releaseId != null && releaseId.equals(offLineRelease.getId())) return offLineRelease;
        else return null;
    }
}
