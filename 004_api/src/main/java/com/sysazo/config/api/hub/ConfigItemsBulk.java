/*
 * Caches fetched records in two maps keyed by toKey, which has the form "repositoryId-itemId".
 * itemLists holds the list returned for the last record of a path, and items holds single records.
 * Inserts never overwrite a key, so the first entry stored for a key wins, also when add merges
 * another bulk. getLinksToOtherRepositories scans the cached lists for external records and wraps
 * each one as a one-element path.
 */
package com.sysazo.config.api.hub;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigItemsBulk implements Serializable {

	private Map<String, List<ConfigItemRecord>> itemLists = new HashMap<>();
	private Map<String, ConfigItemRecord> items = new HashMap<>();

	public List<List<ConfigItemRecord>> getLinksToOtherRepositories() {
		List<List<ConfigItemRecord>> ret = new ArrayList<>();
		for (List<ConfigItemRecord> path : itemLists.values()) {
			for (ConfigItemRecord record : path) {
				if (record.isExternal()) {
					ret.add(createPath(record));
				}
			}
		}
		return ret;
	}

	public void insertItems(List<ConfigItemRecord> path, List<ConfigItemRecord> response) {
		if (response != null) {
			// An empty path throws IndexOutOfBoundsException here, whereas getItems returns null
			// for one.
			ConfigItemRecord last = path.get(path.size() - 1);
			String key = last.toKey();
			insertItemList(response, key);
		}
	}

	/**
	 * Only the records change; the map keys keep the repositoryId they were built with.
	 */
	public void setRepositoryIdToAll(String repositoryId) {
		for (List<ConfigItemRecord> list : itemLists.values()) {
			for (ConfigItemRecord record : list) {
				record.setRepositoryId(repositoryId);
			}
		}

		for (ConfigItemRecord entry : items.values()) {
			entry.setRepositoryId(repositoryId);
		}
	}

	private void insertItemList(List<ConfigItemRecord> response, String key) {
		if (!itemLists.containsKey(key)) {
			itemLists.put(key, response);
		}
	}

	public void insertItem(ConfigItemRecord response) {
		String key = response.toKey();
		insertItem(response, key);
	}

	private void insertItem(ConfigItemRecord response, String key) {
		if (!items.containsKey(key)) {
			items.put(key, response);
		}
	}

	public List<ConfigItemRecord> getItems(List<ConfigItemRecord> path) {
		if (path.size() == 0) {
			return null;
		}
		ConfigItemRecord last = path.get(path.size() - 1);
		String key = last.toKey();
		if (itemLists.containsKey(key)) {
			return itemLists.get(key);
		} else {
			return null;
		}
	}

	public ConfigItemRecord getItem(ConfigItemRecord record) {
		String key = record.toKey();
		if (items.containsKey(key)) {
			return items.get(key);
		} else {
			return null;
		}
	}

	/**
	 * On a key clash this bulk's entries are kept; the lists and records taken from the other bulk
	 * are shared, not copied.
	 */
	public void add(ConfigItemsBulk bulk) {
		for (Map.Entry<String, List<ConfigItemRecord>> entry : bulk.getItemLists().entrySet()) {
			insertItemList(entry.getValue(), entry.getKey());
		}
		for (Map.Entry<String, ConfigItemRecord> entry : bulk.getItems().entrySet()) {
			insertItem(entry.getValue(), entry.getKey());
		}
	}

	public Map<String, List<ConfigItemRecord>> getItemLists() {
		return itemLists;
	}

	public Map<String, ConfigItemRecord> getItems() {
		return items;
	}

	private List<ConfigItemRecord> createPath(ConfigItemRecord record) {
		List<ConfigItemRecord> newPath = new ArrayList<>();
		newPath.add(record);
		return newPath;
	}

}
