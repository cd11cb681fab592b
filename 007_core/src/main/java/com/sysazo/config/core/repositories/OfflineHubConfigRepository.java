/*
 * Assembles a hub repository over one local directory. A file storage and an XML item storage
 * share that directory and feed a base repository with id "hub". Layers are stacked on it from the
 * inside out, the outermost being the offline release provider, and this object becomes a thin
 * shell whose parent is that outermost layer.
 */
package com.sysazo.config.core.repositories;

import com.sysazo.config.api.hub.ConfigRepository;
import com.sysazo.config.core.ConfigRepositoryAdapter;
import com.sysazo.config.core.ConfigStorages;
import com.sysazo.config.core.FileSystemConfigFilesStorage;
import com.sysazo.config.core.xmlstorage.XmlFileConfigItemsStorage;

import java.io.File;

public class OfflineHubConfigRepository extends ConfigRepositoryAdapter
{
    public OfflineHubConfigRepository(File directory) throws Exception
    {
        // The same storages object goes to both the base repository and the release provider, so
        // releases and items read the same data.
        ConfigStorages storages = new ConfigStorages(new FileSystemConfigFilesStorage(directory, true), new XmlFileConfigItemsStorage(directory));

        ConfigRepository configRepository = new OffLineReleaseProviderConfigRepository(
            new RecurseConsistencyConfigRepository(
                new DisableEditConfigRepository(
                    new FinalizeItemsConfigRepository(
                        new HasContentConfigRepository(
                            new BaseConfigRepository(
                                storages,
                                "hub"
                            )
                        )
                    )
                )
            ),
            directory,
            storages
        );
        // The constructor passes no parent to super, so the parent is set here once the stack
        // exists.
        setParent(configRepository);
    }

    public String getRepositoryId() throws Exception
    {
        // Fixed to "hub" so that MixedConfigRepository treats this repository as the hub for
        // releases and link ids.
        return "hub";
    }
}
