package com.sysazo.config.api.hub;

import com.sysazo.config.api.FileInfo;
import com.sysazo.config.api.TransferableFileStorage;
import com.sysazo.config.utils.streams.SizedInputStream;

import java.io.File;
import java.util.List;

/**
 * Contract for one configuration store. A Release keeps a reference back to the repository it was
 * found in, and setAllRepositories gives each store the full list of stores.
 */
public interface ConfigRepository {
    String doOperation(com.sysazo.config.api.hub.ConfigItemOperationType type, com.sysazo.config.api.hub.ConfigItemRecord recordData, List<com.sysazo.config.api.hub.ConfigItemRecord> parentDirs) throws java.lang.Exception;
    /**
     * Each inner list is one path of records. getItemsType picks the listing mode for
     * subdirectories, as listed in GetMultipleItemsType.
     */
    com.sysazo.config.api.hub.ConfigItemsBulk getMultipleItems(List<List<com.sysazo.config.api.hub.ConfigItemRecord>> paths, String prefix, com.sysazo.config.api.hub.GetMultipleItemsType getItemsType) throws java.lang.Exception;
    void importOperationWithStream(com.sysazo.config.api.hub.ConfigItemOperationType type, com.sysazo.config.api.hub.ConfigItemRecord recordData, List<com.sysazo.config.api.hub.ConfigItemRecord> parentDirs, com.sysazo.config.utils.streams.SizedInputStream sizedInputStream, com.sysazo.config.utils.ProgressHandler progressHandler) throws java.lang.Exception;
    /**
     * Takes the same arguments as doOperation but returns a boolean instead of a result string.
     */
    boolean checkOperation(ConfigItemOperationType type, com.sysazo.config.api.hub.ConfigItemRecord recordData, List<com.sysazo.config.api.hub.ConfigItemRecord> parentDirs) throws java.lang.Exception;

    List<com.sysazo.config.api.hub.ConfigItemRecord> getItems(List<com.sysazo.config.api.hub.ConfigItemRecord> parentDirs, String extension) throws java.lang.Exception;
    com.sysazo.config.api.hub.ConfigItemRecord getItem(com.sysazo.config.api.hub.ConfigItemRecord parentDir, String name) throws java.lang.Exception;
    List<com.sysazo.config.api.hub.ConfigDir> getDirs(List<com.sysazo.config.api.hub.ConfigItemRecord> parentDirs, String name) throws java.lang.Exception;
    SizedInputStream downloadDir(com.sysazo.config.api.hub.ConfigItemRecord parentDir, String extension) throws java.lang.Exception;

    SizedInputStream readItemWithContent(List<com.sysazo.config.api.hub.ConfigItemRecord> parentDirs, String field) throws java.lang.Exception;

    String getRepositoryId() throws java.lang.Exception;

    void setAllRepositories(List<com.sysazo.config.api.hub.ConfigRepository> configRepositories) throws java.lang.Exception;

    /**
     * Does nothing by default, so stores without deferred saving need not override it.
     * enableSaving may throw and disableSaving cannot, so callers pairing the two must handle the
     * exception from enableSaving.
     */
    default void disableSaving() {
    }

    default void enableSaving() throws java.lang.Exception {
    }

    /**
     * Get release - no task to resolve classPath for this release - only application info, or null if repository does not know the release (it does not exists there)
     * @param releaseId  - release name
     * @param storageForEnsuredItems - where to store downloaded objects
     * @param workDir - working directory
     * @return Object which has id, and list of jar files with their paths, checksums and hashes (to check and download if required), possible errors during finding or creating directory with artifacts, modules that are required, engine main class name
     */
    Release getRelease(String releaseId, TransferableFileStorage storageForEnsuredItems, File workDir)  throws java.lang.Exception;

    List<EngineModule> getModules(String releaseId) throws java.lang.Exception;

    /**
     *
     * @param parentDirs - directory where file is located
     * @param name - name of the file
     * @return file information
     * @throws java.lang.Exception - when error - item does not exists
     */
    FileInfo getFileInfo(List<com.sysazo.config.api.hub.ConfigItemRecord> parentDirs, String name) throws java.lang.Exception;

    /**
     * Does nothing by default; stores that hold nothing to refresh can leave it as is.
     */
    default void reload() {
    }
}
