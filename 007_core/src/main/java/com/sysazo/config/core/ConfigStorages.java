/*
 * Bundles a files storage and an items storage so they travel together. Both are set once in the
 * constructor and exposed only through getters.
 */
package com.sysazo.config.core;

public class ConfigStorages {

	private ConfigFilesStorage filesStorage;
	private ConfigItemsStorage itemsStorage;

	public ConfigStorages(ConfigFilesStorage filesStorage, ConfigItemsStorage itemsStorage) {
		this.filesStorage = filesStorage;
		this.itemsStorage = itemsStorage;
		
	}
	
	public ConfigFilesStorage getFilesStorage() {
		return filesStorage;
	}

	public ConfigItemsStorage getItemsStorage() {
		return itemsStorage;
	}

}
