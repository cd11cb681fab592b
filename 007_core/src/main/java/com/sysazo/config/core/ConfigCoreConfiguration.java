/*
 * Holds the file locations a ConfigCore works under, all derived from one home directory: jar and
 * directory storages plus the modules and engines directories. ConfigCore reads the jar storage
 * and modules directory when building contexts, and the dir storage when publishing deployments.
 */
package com.sysazo.config.core;

import com.sysazo.config.api.StaticTransferableFileStorage;
import com.sysazo.config.api.TransferableFileStorage;

import java.io.File;

public class ConfigCoreConfiguration {

	private TransferableFileStorage jarStorage; // storage for jar files
	private TransferableFileStorage dirStorage; // storage for kept directories
	private File modulesStorage; // directory with module definition files
	private File rootForEngines; // directory with the individual engines
	private File root; // home directory

	public ConfigCoreConfiguration(File root) {
		// The layout under root is jars, dirs, modules and engines; for example, root /x gives
		// /x/jars.
		this.root = root;
		jarStorage = new StaticTransferableFileStorage(new File(root, "jars"));
		dirStorage = new StaticTransferableFileStorage(new File(root, "dirs"));
		modulesStorage = new File(root, "modules");
		rootForEngines = new File(root, "engines");
	}

	public TransferableFileStorage getJarStorage() {
		return jarStorage;
	}

	public void setJarStorage(TransferableFileStorage jarStorage) {
		this.jarStorage = jarStorage;
	}

	public TransferableFileStorage getDirStorage() {
		return dirStorage;
	}

	public void setDirStorage(TransferableFileStorage dirStorage) {
		this.dirStorage = dirStorage;
	}

	public File getModulesStorage() {
		return modulesStorage;
	}

	public void setModulesStorage(File modulesStorage) {
		this.modulesStorage = modulesStorage;
	}

	public File getRootForEngines() {
		return rootForEngines;
	}

	public void setRootForEngines(File rootForEngines) {
		this.rootForEngines = rootForEngines;
	}

	public File getRoot() {
		return root;
	}

	/**
	 * Only this field changes; the four locations derived in the constructor keep pointing under
	 * the old root.
	 */
	public void setRoot(File root) {
		this.root = root;
	}
}
