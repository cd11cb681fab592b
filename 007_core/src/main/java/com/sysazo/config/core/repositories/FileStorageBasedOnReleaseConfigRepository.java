/*
 * Routes every repository call to a fresh BaseConfigRepository whose storages depend on a release
 * id. Reads receive the release id as an argument, while imports and operations derive it from the
 * item path. A non-null id selects a file storage rooted at configsRoot/releaseId, and a null id
 * selects othersRoot. Both cases share the same item storage. For an ADD of a configurator folder
 * inside a release, doOperation may first give the record a composite id built from the release id
 * and the folder name.
 */
package com.sysazo.config.core.repositories;

import com.sysazo.config.api.hub.ConfigDir;
import com.sysazo.config.api.hub.ConfigItemOperationType;
import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.api.hub.ConfigItemsBulk;
import com.sysazo.config.api.hub.ConfigRepository;
import com.sysazo.config.api.hub.GetMultipleItemsType;
import com.sysazo.config.core.ConfigFilesStorage;
import com.sysazo.config.core.ConfigItemsStorage;
import com.sysazo.config.core.ConfigRepositoryAdapter;
import com.sysazo.config.core.ConfigStorages;
import com.sysazo.config.core.FileSystemConfigFilesStorage;
import com.sysazo.config.core.utils.ItemsStorageUtils;
import com.sysazo.config.utils.ProgressHandler;
import com.sysazo.config.utils.streams.SizedInputStream;

import java.io.File;
import java.util.List;

public class FileStorageBasedOnReleaseConfigRepository extends ConfigRepositoryAdapter {


    /**
     * Parent directory holding one subdirectory per release id.
     */
    private File configsRoot;
    /**
     * Files root used when the path or argument carries no release id.
     */
    private File othersRoot;
    /**
     * The same instance is handed to every ConfigStorages built here, so item data is shared
     * across all releases and the null case.
     */
    private ConfigItemsStorage configItemsStorage;

    public FileStorageBasedOnReleaseConfigRepository(ConfigRepository parent, File configsRoot, File othersRoot,
                                                     ConfigItemsStorage configItemsStorage) {
        super(parent);
        this.configsRoot = configsRoot;
        this.othersRoot = othersRoot;
        this.configItemsStorage = configItemsStorage;
    }

    @Override
    public List<ConfigItemRecord> getItems(List<ConfigItemRecord> path, String releaseId) throws Exception {
        return solveRepository(releaseId).getItems(path, releaseId);
    }

    @Override
    public ConfigItemsBulk getMultipleItems(List<List<ConfigItemRecord>> paths, String releaseId, GetMultipleItemsType type) throws Exception {
        return solveRepository(releaseId).getMultipleItems(paths, releaseId, type);
    }

    @Override
    public List<ConfigDir> getDirs(List<ConfigItemRecord> records, String releaseId) throws Exception {
        return solveRepository(releaseId).getDirs(records, releaseId);
    }

    @Override
    public SizedInputStream downloadDir(ConfigItemRecord record, String releaseId) throws Exception {
        return solveRepository(releaseId).downloadDir(record, releaseId);
    }

    @Override
    public SizedInputStream readItemWithContent(List<ConfigItemRecord> path, String releaseId) throws Exception {
        return solveRepository(releaseId).readItemWithContent(path, releaseId);
    }

    @Override
    public ConfigItemRecord getItem(ConfigItemRecord record, String releaseId) throws Exception {
        return solveRepository(releaseId).getItem(record, releaseId);
    }

    /**
     * Builds a new repository on every call and caches nothing. Each delegated method therefore
     * constructs fresh storages, and the repository id comes from this adapter's getRepositoryId.
     */
    public BaseConfigRepository solveRepository(String releaseId) throws Exception {
        return new BaseConfigRepository(solveStorages(releaseId), getRepositoryId());
    }

    @Override
    public void importOperationWithStream(ConfigItemOperationType operation, ConfigItemRecord record, List<ConfigItemRecord> path, SizedInputStream inputStream, ProgressHandler progressHandler) throws Exception {
        // The release id comes from the path, not from an argument. When it is null, solveStorages
        // falls back to othersRoot.
        String releaseId = ItemsStorageUtils.getReleaseIdFromPath(path);
        ConfigRepository configRepository = solveRepository(releaseId);
        configRepository.importOperationWithStream(operation, record, path, inputStream, progressHandler);
    }

    @Override
    public String doOperation(ConfigItemOperationType operation, ConfigItemRecord record, List<ConfigItemRecord> path) throws Exception {
        String releaseId = ItemsStorageUtils.getReleaseIdFromPath(path);
        if (releaseId != null) {
            if (operation == ConfigItemOperationType.ADD) {
                if (record.getType() == ConfigItemRecordType.CONFIGURATOR_FOLDER) {
                    // Composite id of release id, an asterisk, and the folder name. For example,
                    // release "r1" and folder "db" give "r1*db".
                    String newId = releaseId + "*" + record.getName();
                    try {
                        // The lookup only serves as an existence check. The record receives the
                        // composite id only when getItem throws, so if an item with that id is
                        // found, the record keeps the id it already had.
                        solveRepository(releaseId).getItem(new ConfigItemRecord(ConfigItemRecordType.CONFIGURATOR_FOLDER, newId), releaseId);
                    } catch (Exception e) {
                        record.setItemId(newId);
                    }
                }
            }
        }
        // A null release id reaches here unchanged and is served from the othersRoot storage.
        return solveRepository(releaseId).doOperation(operation, record, path);
    }

    /**
     * Resolves to the same directory solveStorages uses for a non-null id; nothing checks that it
     * exists.
     */
    public File getRootOfRelease(String releaseId) {
        return new File(configsRoot, releaseId);
    }

    public ConfigStorages solveStorages(String releaseId) throws Exception {
        // The null branch passes false to the file storage and the release branch passes true.
        // Both reuse the shared item storage.
        if (releaseId == null) {
            return new ConfigStorages(new FileSystemConfigFilesStorage(othersRoot, false), configItemsStorage);
        } else {
            File root = new File(configsRoot, releaseId);
            ConfigFilesStorage filesStorage = new FileSystemConfigFilesStorage(root, true);
            return new ConfigStorages(filesStorage, configItemsStorage);
        }
    }

}
