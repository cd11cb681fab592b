/*
 * Stores config item records through the inherited tablesModel and adds user login and
 * folder-rights lookup on top of it. The usedIds cache is filled with every stored itemId by the
 * constructor and grows as addGenericConfigItemRecord assigns ids, so getUniqueId can choose a
 * free id without a query. Login and rights lookup both start from the first USER record with the
 * given name.
 */
package com.sysazo.config.teamrepository;

import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.core.BaseConfigItemStorage;
import com.sysazo.config.utils.db.DbConnectionConfiguration;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TeamRepositoryStorage extends BaseConfigItemStorage {
	private Set<String> usedIds = new HashSet<String>();

	public TeamRepositoryStorage(DbConnectionConfiguration config)
			throws Exception {
		super(config);
		// This seeds the cache that getUniqueId consults, so ids already in the table are not
		// handed out again.
		usedIds.addAll(tablesModel.getOneColumnForAllEntities(
				ConfigItemRecord.class, "itemId"));
	}

	@Override
	public synchronized String addGenericConfigItemRecord(ConfigItemRecord item)
			throws Exception {
		// The entity is created first so its database id exists as a naming fallback, and it is
		// then updated to store the generated itemId.
		item.setId(tablesModel.createEntity(item));
		if (item.getItemId() == null) {
			String id = getUniqueId(item.getName(), item.getId());
			usedIds.add(id);
			item.setItemId(id);
			tablesModel.updateEntity(item);
		}
		return item.getItemId();
	}

	/**
	 * For example, "My Item (v1)" becomes "My_Item__v1_", and if that and "My_Item__v1__1" are
	 * taken the result is "My_Item__v1__2".
	 */
	private synchronized String getUniqueId(String name, long id) {
		// A nameless item falls back to its database id, so id 42 gives "42".
		if (name == null) {
			name = String.valueOf(id);
		}
		String uniqueId = name.replaceAll(" ", "_");
		uniqueId = uniqueId.replace('/', '_');
		uniqueId = uniqueId.replace('(', '_');
		uniqueId = uniqueId.replace(')', '_');

		if (!usedIds.contains(uniqueId)) {
			return uniqueId;
		}

		// append the first free numeric suffix
		int counter = 1;
		for (; usedIds.contains(uniqueId + "_" + counter); counter++)
			;
		return uniqueId + "_" + counter;
	}

	public boolean checkRights(String userName, List<ConfigItemRecord> path)
			throws Exception {
		List<ConfigItemRecord> rights = getUserNameRights(userName);

		if (rights == null)
			return false;

		// This returns true as soon as any path item's itemId equals a right's originalItemId. An
		// empty path or an empty rights list gives false.
		for (ConfigItemRecord right : rights)
			for (ConfigItemRecord pathItem : path) {
				if (pathItem.getItemId().equals(right.getOriginalItemId()))
					return true;
			}
		return false;
	}

	public boolean checkUsernameAndPassword(String userName, String password)
			throws Exception {
		List<ConfigItemRecord> items = tablesModel
				.getEntitiesWhereFieldStringEquals(ConfigItemRecord.class,
						"name", userName);
		for (ConfigItemRecord item : items) {
			if (item.getType() == ConfigItemRecordType.USER) {
				// Only the first USER record with this name is checked, and its additionalInfo3 is
				// compared as the password.
				return MessageDigest.isEqual(item.getAdditionalInfo3().getBytes(StandardCharsets.UTF_8),
						password.getBytes(StandardCharsets.UTF_8));
			}
		}
		return false;
	}

	public List<ConfigItemRecord> getUserNameRights(String userName)
			throws Exception {
		List<ConfigItemRecord> items = tablesModel
				.getEntitiesWhereFieldStringEquals(ConfigItemRecord.class,
						"name", userName);
		for (ConfigItemRecord item : items) {
			if (item.getType() == ConfigItemRecordType.USER) {
				ConfigItemRecord groupFilter = new ConfigItemRecord(
						ConfigItemRecordType.GROUP, item.getParent());
				// The rights are the CONFIGURATOR_FOLDER records among those returned for a GROUP
				// filter on the user's parent.
				List<ConfigItemRecord> rights = getItems(groupFilter);
				List<ConfigItemRecord> ret = new ArrayList<ConfigItemRecord>();
				for (ConfigItemRecord right : rights) {
					if (right.getType() == ConfigItemRecordType.CONFIGURATOR_FOLDER) {
						ret.add(right);
					}
				}
				return ret;
			}
		}
		// Null means no USER record was found, which checkRights treats as no rights.
		return null;
	}
}
