/*
 * Implements a config repository on top of two backends taken from ConfigStorages: an items
 * storage holding records, and a files storage holding directory contents, standalone files and
 * modules. Writes dispatch first on the record type and then on the operation. Adds stamp a date
 * and store a record, and directory-like types also get a matching directory. Deletes remove a
 * record's whole subtree, children first. Reads build their lists from the items storage, the
 * files storage or both. getMultipleItems gathers results into a bulk in one of three modes. The
 * releaseId arguments are passed along, but no storage call here uses them.
 */
package com.sysazo.config.core.repositories;

import static com.sysazo.config.api.hub.ConfigItemRecordType.*;
import static com.sysazo.config.core.utils.ItemsStorageUtils.getLast;

import com.sysazo.config.api.FileInfo;
import com.sysazo.config.api.TransferableFileStorage;
import com.sysazo.config.api.hub.ConfigDir;
import com.sysazo.config.api.hub.ConfigItemOperationType;
import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.api.hub.ConfigItemsBulk;
import com.sysazo.config.api.hub.ConfigRepository;
import com.sysazo.config.api.hub.EngineModule;
import com.sysazo.config.api.hub.GetMultipleItemsType;
import com.sysazo.config.api.hub.Release;
import com.sysazo.config.core.ConfigStorages;
import com.sysazo.config.core.utils.ItemsStorageUtils;
import com.sysazo.config.core.utils.XmlModelUtils;
import com.sysazo.config.core.xmlstorage.XmlFileChangedException;
import com.sysazo.config.utils.ProgressHandler;
import com.sysazo.config.utils.streams.SizedInputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BaseConfigRepository implements ConfigRepository {

	/**
	 * Source of both backends; every method looks up the current items or files storage through it
	 * on each call rather than caching them.
	 */
	private ConfigStorages storages;
	private String repositoryId;

	public BaseConfigRepository(ConfigStorages storages, String repositoryId) {
		this.storages = storages;
		this.repositoryId = repositoryId;
	}

	@Override
	public void disableSaving() {
		// Only the saving toggles check for a missing items storage; the other methods call it
		// without a check.
		if (null != storages.getItemsStorage())
			storages.getItemsStorage().disableSaving();
	}

	@Override
	public void enableSaving() throws Exception {
		if (null != storages.getItemsStorage())
			storages.getItemsStorage().enableSaving();
	}

	@Override
	public Release getRelease(String releaseId, TransferableFileStorage jarStorage, File modulesCacheDir)
			throws Exception {
		return null;
	}

	@Override
	public void importOperationWithStream(ConfigItemOperationType operation, ConfigItemRecord record,
			List<ConfigItemRecord> path, SizedInputStream inputStream, ProgressHandler progressHandler)
					throws Exception {
		// For FILE_IN_DIR, IMPORT, ADD and UPDATE all go to the same directory-content write; any
		// other operation is ignored.
		switch (record.getType()) {
		case FILE_IN_DIR:
			switch (operation) {
			case IMPORT:
			case ADD:
			case UPDATE:
				storages.getFilesStorage().addDirContentRecord(path, record, inputStream, progressHandler);
				break;
			default:
				break;
			}
			break;
		// IMPORT and ADD store the file once; the stream can be read only once.
		case STANDALONE_FILE:
			switch (operation) {
			case IMPORT:
			case ADD:
				// Timestamp pattern is month/day/year hour:minute, formatted in the JVM's default
				// time zone; the same pattern is used in doOperation.
				record.setDate(new SimpleDateFormat("MM/dd/yyyy HH:mm").format((new Date())));
				storages.getItemsStorage().addGenericConfigItemRecord(record);
				// The filename is derived from the item id as it stands after the add, and is
				// persisted by the update that follows; the file content is written last.
				ensureValidFilename(record);
				storages.getItemsStorage().updateGenericConfigItemRecord(record);
				storages.getFilesStorage().addStandaloneFile(path, record, inputStream, progressHandler);
				break;
			case UPDATE:
				storages.getFilesStorage().addStandaloneFile(path, record, inputStream, progressHandler);
				break;
			default:
				break;
			}
		default:
			break;
		}
	}

	/**
	 * Each asterisk becomes two underscores ("a*b" gives "a__b"), and the result goes to
	 * additionalInfo1; the record's item id itself is left unchanged.
	 */
	private void ensureValidFilename(ConfigItemRecord record) {
		String filename = record.getItemId();
		filename = filename.replaceAll("\\*", "__");
		record.setAdditionalInfo1(filename);
	}

	/**
	 * Returns the new item id only for a successful ADD of the generic types; every other path
	 * returns an empty string, including an add, move or link refused by the duplicate check.
	 */
	@Override
	public String doOperation(ConfigItemOperationType operation, ConfigItemRecord record, List<ConfigItemRecord> path)
			throws Exception {
		// The last path element serves as the new parent for MOVE and as the link target's parent
		// for LINK.
		ConfigItemRecord last = getLast(path);
		switch (record.getType()) {
		case FILE_IN_DIR:
			switch (operation) {
			case ADD:
				storages.getFilesStorage().addFileToDir(path, record);
				break;
			case DELETE:
				storages.getFilesStorage().deleteDirContentItem(path, record);
				break;
			default:
				break;
			}
			break;
		case STANDALONE_FILE:
		case CONFIGURATOR_FOLDER:
		case CONFIGURATOR_USERS_FOLDER:
		case CLASS_SNIPPET:
		case GENERIC_SNIPPET:
		case ARCHITECTURE:
		case DEPLOYMENT:
		case MODULE:
		case PROPERTY:
		case RELEASE:
		case RELEASE_NODE:
		case USER:
		case GROUP:
		case DIR:
		case SCENARIO:
		case RELEASEHUB_FOLDER:
		case RELEASEHUB_USERS_FOLDER:
		case DOCUMENT:
		case MULTI_SCENARIO:
			switch (operation) {
			case ADD:
				// A detected duplicate aborts the add silently with an empty id. LINK passes true
				// for the last argument, while ADD and MOVE pass false.
				if (ItemsStorageUtils.checkMultiplications(storages, record, path, false))
					return "";
				record.setDate(new SimpleDateFormat("MM/dd/yyyy HH:mm").format((new Date())));
				String newId = storages.getItemsStorage().addGenericConfigItemRecord(record);
				if (record.getType() == MODULE) {
				}
				if (record.getType() == SCENARIO || record.getType() == MULTI_SCENARIO) {
					record.setSubType("scenarios");
				}
				if (record.getType() == DOCUMENT) {
					record.setSubType("document");
				}
				// A linked directory-like item gets no directory of its own; an unlinked one gets
				// a directory at the parent path extended by the record.
				if (record.getType() == DIR || record.getType() == SCENARIO || record.getType() == DOCUMENT
						|| record.getType() == MULTI_SCENARIO) {
					if (!record.isLinked())
						storages.getFilesStorage().addDir(ItemsStorageUtils.extendPath(path, record));
				}
				// A standalone file with no stored content gets an empty zero-length file;
				// try-with-resources closes the byte stream afterwards.
				if (record.getType() == STANDALONE_FILE && !storages.getFilesStorage().existsStandaloneFile(record)) {
					try (InputStream inputStream = new ByteArrayInputStream("".getBytes())) {
						storages.getFilesStorage().addStandaloneFile(path, record,
								new SizedInputStream(inputStream, 0), null);
					}
				}
				return newId;
			case UPDATE:
				ConfigItemRecord clone = record.cloneRecord();
				storages.getItemsStorage().updateGenericConfigItemRecord(clone);
				break;
			case MOVE:
				if (ItemsStorageUtils.checkMultiplications(storages, record, path, false))
					return "";
				// MOVE rewrites only the parent reference, pointing it at the last path element's
				// id, and stores a clone rather than the caller's record.
				ConfigItemRecord record1 = record.cloneRecord();
				record1.setParent(last.getItemId());
				storages.getItemsStorage().updateGenericConfigItemRecord(record1);
				break;
			case LINK:
				if (ItemsStorageUtils.checkMultiplications(storages, record, path, true))
					return "";
				// A record from another repository is relinked under an id of the form
				// "<repositoryId>@<itemId with release id removed>".
				if (!record.getRepositoryId().equals(repositoryId))
					record.setItemId(
							record.getRepositoryId() + "@" + XmlModelUtils.removeReleaseId(record.getItemId()));
				ItemsStorageUtils.linkItem(record, last.getItemId(), storages.getItemsStorage());
				break;
			case DELETE:
				// A linked record never removes backing files, either here or in deleteItem; it
				// only loses its records.
				if (!record.isLinked()) {
					if (record.getType() == STANDALONE_FILE)
						storages.getFilesStorage().deleteStandaloneFile(record);
					else if (record.getType() == DIR)
						storages.getFilesStorage().deleteDir(record);
				}
				deleteTree(record);
				break;
			default:
				break;
			}
			break;
		case FOLDER_IN_DIR:
			switch (operation) {
			case ADD:
				storages.getFilesStorage().addFolderToDir(path, record);
				break;
			case DELETE:
				storages.getFilesStorage().deleteFolderInDir(path, record);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		return "";
	}

	/**
	 * Synchronized on this repository instance, so two deletes on the same repository do not
	 * interleave. The list is built children first, so each parent record is removed after
	 * everything beneath it.
	 */
	private synchronized void deleteTree(ConfigItemRecord record) throws Exception {
		List<ConfigItemRecord> items = new ArrayList<ConfigItemRecord>();
		getTree(record, items, 0);
		for (ConfigItemRecord record1 : items) {
			deleteItem(record1);
		}
	}

	/**
	 * Builds a post-order list, adding each record after all of its descendants. A child whose
	 * item id is null or empty is neither descended into nor added.
	 */
	private void getTree(ConfigItemRecord record, List<ConfigItemRecord> ret, int depth) throws Exception {
		List<ConfigItemRecord> records = storages.getItemsStorage().getItems(record);
		for (ConfigItemRecord configItemRecord : records) {
			if (configItemRecord.getItemId() != null && !configItemRecord.getItemId().equals(""))
				getTree(configItemRecord, ret, depth + 1);
		}
		ret.add(record);
	}

	/**
	 * The record is always removed. For an unlinked record, its backing data is then removed as
	 * well: module files for MODULE, the directory for DIR, SCENARIO, MULTI_SCENARIO and DOCUMENT,
	 * and the file for STANDALONE_FILE.
	 */
	private void deleteItem(ConfigItemRecord record) throws Exception {
		storages.getItemsStorage().removeGenericConfigItemRecord(record);
		if (record.isLinked())
			return;
		if (record.getType() == MODULE)
			storages.getFilesStorage().deleteModule(record);
		else if (record.getType() == DIR)
			storages.getFilesStorage().deleteDir(record);
		else if (record.getType() == SCENARIO)
			storages.getFilesStorage().deleteDir(record);
		else if (record.getType() == MULTI_SCENARIO)
			storages.getFilesStorage().deleteDir(record);
		else if (record.getType() == DOCUMENT)
			storages.getFilesStorage().deleteDir(record);
		else if (record.getType() == STANDALONE_FILE) {
			storages.getFilesStorage().deleteStandaloneFile(record);
		}
	}

	/**
	 * Failures are isolated per path. A path whose last item cannot be found is skipped. The top
	 * item is inserted before its children are gathered, so it stays in the bulk even when
	 * gathering fails. XmlFileChangedException is ignored without output, and other exceptions are
	 * printed and the loop continues.
	 */
	@Override
	public ConfigItemsBulk getMultipleItems(List<List<ConfigItemRecord>> paths, String releaseId,
			GetMultipleItemsType type) throws Exception {
		ConfigItemsBulk bulk = new ConfigItemsBulk();
		for (List<ConfigItemRecord> path : paths) {
			try {
				ConfigItemRecord item = getItem(ItemsStorageUtils.getLast(path), releaseId);
				if (item == null)
					continue;
				item.setRepositoryId(repositoryId);
				bulk.insertItem(item);
				try {
					switch (type) {
					case SINGLE:
						bulkItems(releaseId, bulk, path);
						break;
					case TREE_CACHED:
						bulkTree(bulk, path, releaseId);
						break;
					case TREE:
						bulkWholeTree(bulk, path, releaseId);
						break;
					}
				} catch (XmlFileChangedException e) {
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bulk;
	}

	/**
	 * Gathers one level of children. Each internal link, meaning linked but not external, also has
	 * its target inserted.
	 */
	private void bulkItems(String releaseId, ConfigItemsBulk bulk, List<ConfigItemRecord> path) throws Exception {
		List<ConfigItemRecord> items = getItems(path, releaseId);
		if (items == null)
			return;
		for (ConfigItemRecord one : items) {
			one.setRepositoryId(repositoryId);
			if (one.isLinked() && !one.isExternal()) {
				insertLinkToBulk(bulk, releaseId, one);
			}
		}
		bulk.insertItems(path, items);
	}

	/**
	 * Reads children straight from the items storage, so directory contents and file info
	 * refreshes are not included. It recurses through every unlinked child with no depth limit;
	 * links are inserted but not followed.
	 */
	private void bulkWholeTree(ConfigItemsBulk bulk, List<ConfigItemRecord> path, String releaseId) throws Exception {
		ConfigItemRecord last = getLast(path);
		List<ConfigItemRecord> items = storages.getItemsStorage().getItems(last);
		if (items == null)
			return;
		for (ConfigItemRecord item : items)
			item.setRepositoryId(repositoryId);
		bulk.insertItems(path, items);
		for (ConfigItemRecord item : items) {
			if (!item.isLinked())
				bulkWholeTree(bulk, ItemsStorageUtils.extendPath(path, item), releaseId);
		}
	}

	/**
	 * Recursion stops at RELEASE items. A link is followed through its target's path, and a plain
	 * item only when it has content. Both cases also require isMeaningfulForCache to hold for the
	 * item's type.
	 */
	private void bulkTree(ConfigItemsBulk bulk, List<ConfigItemRecord> path, String releaseId) throws Exception {
		ConfigItemRecord last = getLast(path);
		if (last.getType() == RELEASE)
			return;
		List<ConfigItemRecord> items = getItems(path, releaseId);
		for (ConfigItemRecord item : items)
			item.setRepositoryId(repositoryId);
		bulk.insertItems(path, items);
		for (ConfigItemRecord item : items) {
			if (item.isLinked()) {
				if (!item.isExternal()) {
					ConfigItemRecord clone = insertLinkToBulk(bulk, releaseId, item);
					if (ItemsStorageUtils.isMeaningfulForCache(item.getType()))
						bulkTree(bulk, ItemsStorageUtils.createPath(clone), releaseId);
				}
			} else if (item.hasContent()) {
				if (ItemsStorageUtils.isMeaningfulForCache(item.getType()))
					bulkTree(bulk, ItemsStorageUtils.extendPath(path, item), releaseId);
			}
		}
	}

	/**
	 * Builds a clone that points at the link's original item and has its original-id cleared. It
	 * then fetches that target, stamps it with this repository id and inserts it. The clone, not
	 * the fetched record, is returned for use as a path root. On any failure it logs the link's
	 * name, parent and release, then rethrows.
	 */
	private ConfigItemRecord insertLinkToBulk(ConfigItemsBulk bulk, String releaseId, ConfigItemRecord item)
			throws Exception {
		try {
			ConfigItemRecord clone = item.cloneRecord();
			clone.setOriginalItemId(null);
			clone.setItemId(item.getOriginalItemIdAsObject().getItemId());
			ConfigItemRecord ret = getItem(clone, releaseId);
			ret.setRepositoryId(repositoryId);
			bulk.insertItem(ret);
			return clone;
		} catch (Exception e) {
			System.err.println(String.format(
					"Unexpected exception when inserting '%s' (item\'s parent: '%s') link to bulk for release '%s'",
					item.getName(), item.getParent(), releaseId));
			throw e;
		}
	}

	/**
	 * A linked record always passes. Any other record passes only when no links are bound to it.
	 * The operation and path are not consulted.
	 */
	@Override
	public boolean checkOperation(ConfigItemOperationType operation, ConfigItemRecord record,
			List<ConfigItemRecord> path) throws Exception {
		if (record.isLinked())
			return true;
		return !storages.getItemsStorage().hasItemBindedLinks(record);
	}

	@Override
	public List<ConfigItemRecord> getItems(List<ConfigItemRecord> path, String releaseId) throws Exception {
		// An empty path lists the root items by asking the items storage for the children of null.
		if (path.size() == 0)
			return storages.getItemsStorage().getItems(null);
		ConfigItemRecord item = getLast(path);
		switch (item.getType()) {
		// FILE_IN_DIR is a leaf, so it yields a fresh empty list.
		case FILE_IN_DIR:
			return new ArrayList<ConfigItemRecord>();
		case DIR:
			return storages.getFilesStorage().getDirContent(path);
		case SCENARIO:
		case MULTI_SCENARIO: {
			// Scenario and document nodes combine their child records with the content of their
			// directory, records first.
			List<ConfigItemRecord> records = storages.getItemsStorage().getItems(item);
			records.addAll(storages.getFilesStorage().getDirContent(path));
			return records;
		}
		case DOCUMENT:
			List<ConfigItemRecord> recs = storages.getItemsStorage().getItems(item);
			recs.addAll(storages.getFilesStorage().getDirContent(path));
			return recs;
		case FOLDER_IN_DIR:
			return storages.getFilesStorage().getDirContent(path);
		default:
			// Child records whose type is STANDALONE_FILE have their file info refreshed from the
			// files storage before being returned.
			List<ConfigItemRecord> ret = storages.getItemsStorage().getItems(item);
			for (ConfigItemRecord retItem : ret) {
				if (retItem.getType() == STANDALONE_FILE) {
					storages.getFilesStorage().updateStandAloneFileInfo(retItem);
				}
			}
			return ret;
		}
	}

	@Override
	public ConfigItemRecord getItem(ConfigItemRecord record, String releaseId) throws Exception {
		// The type check uses the requested record, not the stored one. A failure to refresh file
		// info is printed, and the stored record is still returned.
		ConfigItemRecord out = storages.getItemsStorage().getItem(record);
		if (record.getType() == STANDALONE_FILE) {
			try {
				storages.getFilesStorage().updateStandAloneFileInfo(out);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return out;
	}

	@Override
	public List<ConfigDir> getDirs(List<ConfigItemRecord> records, String releaseId) throws Exception {
		List<ConfigDir> ret = new ArrayList<ConfigDir>();
		for (ConfigItemRecord record : records) {
			try {
				ConfigItemRecord configItemRecord = storages.getItemsStorage().getItem(record);
				// The caller's hash is copied onto the stored record before the directory is read.
				// On failure the item id is printed and the exception rethrown, so one bad record
				// aborts the whole call.
				configItemRecord.setHash(record.getHash());
				ret.add(storages.getFilesStorage().getDir(configItemRecord));
			} catch (Exception e) {
				System.out.println(record.getItemId());
				throw e;
			}
		}
		return ret;
	}

	@Override
	public SizedInputStream downloadDir(ConfigItemRecord record, String releaseId) throws Exception {
		ConfigItemRecord configItemRecord = storages.getItemsStorage().getItem(record);
		return storages.getFilesStorage().downloadDir(configItemRecord);
	}

	@Override
	public SizedInputStream readItemWithContent(List<ConfigItemRecord> path, String releaseId) throws Exception {
		ConfigItemRecord record = getLast(path);
		// Only FILE_IN_DIR and STANDALONE_FILE carry content; every other type yields null.
		switch (record.getType()) {
		case FILE_IN_DIR:
			return storages.getFilesStorage().getFileInDir(path);
		case STANDALONE_FILE:
			return storages.getFilesStorage().getStandaloneFile(path);
		default:
			break;
		}
		return null;
	}

	@Override
	public String getRepositoryId() throws Exception {
		return repositoryId;
	}

	@Override
	public List<EngineModule> getModules(String releaseId) throws Exception {
		// The modules are listed from the children of a one-element path holding a
		// CONFIGURATOR_FOLDER record named "Configurations", fetched with an empty release id.
		ConfigItemRecord record = new ConfigItemRecord(ConfigItemRecordType.CONFIGURATOR_FOLDER, "Configurations");
		return ItemsStorageUtils.getModules(getItems(ItemsStorageUtils.createPath(record), ""), storages);
	}

	@Override
	public void setAllRepositories(List<ConfigRepository> configRepositories) throws Exception {

	}

	/**
	 * No file information is kept for local items; like the hub proxy, this gives null.
	 */
	@Override
	public FileInfo getFileInfo(List<ConfigItemRecord> parentDirs, String name) throws Exception {
		return null;
	}
}
