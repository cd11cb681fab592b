/*
 * Declares the file-side storage contract for configuration items: modules, directories, files
 * inside directories, and standalone files. Items are identified by ConfigItemRecord values, and a
 * location inside a directory tree is passed as a List<ConfigItemRecord> path. Content goes in and
 * out as SizedInputStream, with a ProgressHandler on uploads. Every operation may throw Exception,
 * so implementations can report any storage failure.
 */
package com.sysazo.config.core;

import com.sysazo.config.api.hub.ConfigDir;
import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.utils.ProgressHandler;
import com.sysazo.config.utils.streams.SizedInputStream;

import java.util.List;

public interface ConfigFilesStorage {
	
	public void addModule(ConfigItemRecord moduleDir) throws Exception;

	public String getConfigForModule(String instanceID) throws Exception;

	public void deleteModule(ConfigItemRecord instanceDir) throws Exception;

	public void copyDir(ConfigItemRecord from, ConfigItemRecord to) throws Exception;

	public void deleteDir(ConfigItemRecord item) throws Exception;

	public String getSettingsForModule(String instanceID) throws Exception;

	public ConfigDir getDir(ConfigItemRecord item) throws Exception;

	public SizedInputStream downloadDir(ConfigItemRecord item) throws Exception;

	public List<ConfigItemRecord> getDirContent(List<ConfigItemRecord> itemsPath) throws Exception;

	public void deleteDirContentItem(List<ConfigItemRecord> dir, ConfigItemRecord path) throws Exception;

	/**
	 * Directory entries and standalone files are written through separate methods, each taking the
	 * parent path, the record to create and its data stream.
	 */
	public void addDirContentRecord(List<ConfigItemRecord> dir, ConfigItemRecord pathToIt, SizedInputStream stream, ProgressHandler progressHandler) throws Exception;

	public void addStandaloneFile(List<ConfigItemRecord> pathToDir, ConfigItemRecord itemToAdd, SizedInputStream fileWithData, ProgressHandler progressHandler) throws Exception;

	public SizedInputStream getFileInDir(List<ConfigItemRecord> path) throws Exception;

	public SizedInputStream getStandaloneFile(List<ConfigItemRecord> path) throws Exception;

	/**
	 * Takes a single record rather than a path, as do deleteStandaloneFile and
	 * updateStandAloneFileInfo.
	 */
	public boolean existsStandaloneFile(ConfigItemRecord itemToDelete) throws Exception;

	public void addDir(List<ConfigItemRecord> itemRecordIds) throws Exception;

	public void deleteFolderInDir(List<ConfigItemRecord> dir, ConfigItemRecord path) throws Exception;

	public void deleteStandaloneFile(ConfigItemRecord itemToDelete) throws Exception;

	public void updateStandAloneFileInfo(ConfigItemRecord item) throws Exception;

	public void addFolderToDir(List<ConfigItemRecord> dir, ConfigItemRecord itemToAddToFolder) throws Exception;

	public void addFileToDir(List<ConfigItemRecord> dir, ConfigItemRecord record) throws Exception;

}
