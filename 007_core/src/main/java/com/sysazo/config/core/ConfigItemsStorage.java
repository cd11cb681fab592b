/*
 * Declares the metadata store for ConfigItemRecord entries: add, update, remove and lookup, with
 * the add returning a String.
 */
package com.sysazo.config.core;

import com.sysazo.config.api.hub.ConfigItemRecord;

import java.util.List;

public interface ConfigItemsStorage{

	/**
	 * Unlike enableSaving, this declares no checked exception, so callers can invoke it without a
	 * try block.
	 */
	public void disableSaving();

	public void enableSaving() throws Exception;

	public String addGenericConfigItemRecord(ConfigItemRecord itemToAdd) throws Exception;

	public void updateGenericConfigItemRecord(ConfigItemRecord itemToEdit) throws Exception;

	public void removeGenericConfigItemRecord(ConfigItemRecord itemToDelete) throws Exception;

	public List<ConfigItemRecord> getItems(ConfigItemRecord item) throws Exception;

	public ConfigItemRecord getItem(ConfigItemRecord record) throws Exception;

	public boolean hasItemBindedLinks(ConfigItemRecord theirLinkItem) throws Exception;

}
