/*
 * Forwards every ConfigRepository call unchanged to a wrapped parent repository and returns its
 * result, adding no behavior of its own. Subclasses can override single methods to intercept them
 * while the rest still reach the parent. The parent is the only state. It comes from the
 * one-argument constructor or from setParent, and must be set before any call, since each method
 * dereferences it directly.
 */
package com.sysazo.config.core;

import com.sysazo.config.api.FileInfo;
import com.sysazo.config.api.TransferableFileStorage;
import com.sysazo.config.api.hub.ConfigDir;
import com.sysazo.config.api.hub.ConfigItemOperationType;
import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemsBulk;
import com.sysazo.config.api.hub.ConfigRepository;
import com.sysazo.config.api.hub.EngineModule;
import com.sysazo.config.api.hub.GetMultipleItemsType;
import com.sysazo.config.api.hub.Release;
import com.sysazo.config.utils.ProgressHandler;
import com.sysazo.config.utils.streams.SizedInputStream;

import java.io.File;
import java.util.List;

public class ConfigRepositoryAdapter implements ConfigRepository {
	
	/**
	 * Protected so subclasses can read it or call the parent directly. It is null until set, and
	 * while it is null every forwarded call throws NullPointerException.
	 */
	protected ConfigRepository parent;
	
	/**
	 * Leaves parent null, so a subclass using this constructor has to call setParent before the
	 * adapter is used.
	 */
	public ConfigRepositoryAdapter() {
	}
	
	public ConfigRepositoryAdapter(ConfigRepository parent) {
		this.parent = parent;
	}

	@Override
	public void disableSaving() {
		parent.disableSaving();
	}

	@Override
	public void enableSaving() throws Exception {
		parent.enableSaving();
	}


	/**
	 * The returned String and any exception come straight from the parent; nothing is caught or
	 * translated here.
	 */
	@Override
	public String doOperation(ConfigItemOperationType operation, ConfigItemRecord item, List<ConfigItemRecord> targetPath)
			throws Exception {
		return parent.doOperation(operation, item, targetPath);
	}
	
	/**
	 * The stream and progress handler are handed over as they are; this method neither reads nor
	 * closes the stream itself.
	 */
	@Override
	public void importOperationWithStream(ConfigItemOperationType operation, ConfigItemRecord item, 
			List<ConfigItemRecord> targetPath, SizedInputStream stream, ProgressHandler progressHandler) throws Exception {
		parent.importOperationWithStream(operation, item, targetPath, stream, progressHandler);
	}

	@Override
	public boolean checkOperation(ConfigItemOperationType operation, ConfigItemRecord item, List<ConfigItemRecord> targetPath)
			throws Exception {
		return parent.checkOperation(operation, item, targetPath);
	}

	@Override
	public List<ConfigItemRecord> getItems(List<ConfigItemRecord> pathToDir, String releaseId) throws Exception {
		return parent.getItems(pathToDir, releaseId);
	}

	@Override
	public ConfigItemRecord getItem(ConfigItemRecord item, String releaseId) throws Exception {
		return parent.getItem(item, releaseId);
	}

	@Override
	public List<ConfigDir> getDirs(List<ConfigItemRecord> dirsPaths, String releaseId) throws Exception {
		return parent.getDirs(dirsPaths, releaseId);
	}

	@Override
	public SizedInputStream readItemWithContent(List<ConfigItemRecord> itemToGetPath, String releaseId) throws Exception {
		return parent.readItemWithContent(itemToGetPath, releaseId);
	}

	@Override
	public String getRepositoryId() throws Exception {
		return parent.getRepositoryId();
	}

	/**
	 * Passes the list through; the adapter itself keeps no reference to it.
	 */
	@Override
	public void setAllRepositories(List<ConfigRepository> configRepositories) throws Exception {
		parent.setAllRepositories(configRepositories);
	}

	@Override
	public Release getRelease(String releaseId, TransferableFileStorage jarStorage, File modulesCacheDir) throws Exception {
		return parent.getRelease(releaseId, jarStorage, modulesCacheDir);
	}

	@Override
	public ConfigItemsBulk getMultipleItems(List<List<ConfigItemRecord>> itemsToGetPaths, String releaseId, GetMultipleItemsType type)
			throws Exception {
		return parent.getMultipleItems(itemsToGetPaths, releaseId, type);
	}

	@Override
	public SizedInputStream downloadDir(ConfigItemRecord dirToGet, String releaseId) throws Exception {
		return parent.downloadDir(dirToGet, releaseId);
	}

	/**
	 * Replaces the delegate at any time; calls made afterwards go to the new parent.
	 */
	protected void setParent(ConfigRepository parent) {
		this.parent = parent;
	}

	@Override
	public List<EngineModule> getModules(String releaseId) throws Exception {
		return parent.getModules(releaseId);
	}

	@Override
	public FileInfo getFileInfo(List<ConfigItemRecord> parentDirs, String name) throws Exception {
		return parent.getFileInfo(parentDirs, name);
	}

}
