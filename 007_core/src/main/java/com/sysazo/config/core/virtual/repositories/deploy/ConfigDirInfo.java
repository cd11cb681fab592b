/*
 * Ties one config directory to where it is fetched from and where it ends up locally. Deployer
 * creates it with the repository, record and release used to download the dir. It later sets
 * configDir by matching the record's hash against the repository's getDirs answer.
 * ConfigDirsDownloader then reads configDir and fills cacheFile, either from storage or after a
 * download.
 */
package com.sysazo.config.core.virtual.repositories.deploy;

import com.sysazo.config.api.hub.ConfigDir;
import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigRepository;

import java.io.File;

/**
 * This class contains info about config directory.
 */
public class ConfigDirInfo {

    private ConfigRepository repository;
    private ConfigItemRecord record;
    private String releaseId;
    /**
     * Null after construction; set only once a ConfigDir returned by the repository is matched to
     * this info by record hash.
     */
    private ConfigDir configDir;
    /**
     * The key Deployer files this info under: a property value, an XML folderName, or a folder
     * setting's default value.
     */
    private String idInDeployment;
    /**
     * Name of the referring property or id of the folder setting; null when the four-argument
     * constructor is used.
     */
    private String propertyId;
    /**
     * Null until ConfigDirsDownloader finds the dir in storage or downloads it.
     */
    private File cacheFile;

    @Deprecated
    public ConfigDirInfo(ConfigRepository repository, ConfigItemRecord record, String releaseId, String idInDeployment) {
        this(repository, record, releaseId, idInDeployment, null);
    }

    public ConfigDirInfo(ConfigRepository repository, ConfigItemRecord record, String releaseId, String idInDeployment, String propertyId) {
        this.repository = repository;
        this.record = record;
        this.releaseId = releaseId;
        this.idInDeployment = idInDeployment;
        this.propertyId = propertyId;
    }

    public ConfigRepository getRepository() {
        return repository;
    }

    public void setRepository(ConfigRepository repository) {
        this.repository = repository;
    }

    public ConfigItemRecord getRecord() {
        return record;
    }

    public void setRecord(ConfigItemRecord record) {
        this.record = record;
    }

    public String getReleaseId() {
        return releaseId;
    }

    public void setReleaseId(String releaseId) {
        this.releaseId = releaseId;
    }

    public ConfigDir getConfigDir() {
        return configDir;
    }

    public void setConfigDir(ConfigDir configDir) {
        this.configDir = configDir;
    }

    public File getCacheFile() {
        return cacheFile;
    }

    public void setCacheFile(File cacheFile) {
        this.cacheFile = cacheFile;
    }

    public String getIdInDeployment() {
        return idInDeployment;
    }

    public void setIdInDeployment(String idInDeployment) {
        this.idInDeployment = idInDeployment;
    }

    public String getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(String propertyId) {
        this.propertyId = propertyId;
    }

}
