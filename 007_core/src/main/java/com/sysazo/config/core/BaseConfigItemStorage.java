/*
 * Stores ConfigItemRecord rows in a database table managed by TableInfoModel, which the
 * constructor binds to a data source and prepares before any other call. Records are addressed by
 * their string itemid rather than by the generated numeric id. Children are found through the
 * parent column, and link records point back through originalitemid.
 */
package com.sysazo.config.core;

import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.utils.db.DbConnectionConfiguration;
import com.sysazo.config.utils.tableinfo.TableInfoModel;

import java.util.List;

public class BaseConfigItemStorage implements ConfigItemsStorage {

	protected TableInfoModel tablesModel;

	public BaseConfigItemStorage(DbConnectionConfiguration dbConfiguration) throws Exception {
		this.tablesModel = new TableInfoModel(dbConfiguration.createDataSource());
		// The record class is registered before ensureStructure so that the structure check covers
		// its table.
		tablesModel.registerClass(ConfigItemRecord.class);
		if (tablesModel.ensureStructure()) {
		}
	}

	public void disableSaving() {

	}

	public void enableSaving() throws Exception {
	}

	/**
	 * createEntity returns the generated id. When the caller gave no itemId, that id as text
	 * becomes the itemId and the row is written a second time, so the itemid-based lookups below
	 * can find it; for example, id 42 gives itemId "42". The id is returned as text in either
	 * case.
	 */
	public String addGenericConfigItemRecord(ConfigItemRecord configItemRecord) throws Exception {
		configItemRecord.setId(tablesModel.createEntity(configItemRecord));
		if (configItemRecord.getItemId() == null) {
			configItemRecord.setItemId(String.valueOf(configItemRecord.getId()));
			tablesModel.updateEntity(configItemRecord);
		}
		return String.valueOf(configItemRecord.getId());
	}

	public void updateGenericConfigItemRecord(ConfigItemRecord configItemRecord) throws Exception {
		// Rows are matched on itemid, so the record's numeric id plays no part in choosing what is
		// overwritten.
		tablesModel.updateEntityWhereFieldStringEquals(configItemRecord, "itemid",
				configItemRecord.getItemId());
	}

	public void removeGenericConfigItemRecord(ConfigItemRecord configItemRecord) throws Exception {
		tablesModel.deleteEntityWhereFieldStringEquals(configItemRecord.getClass(), "itemid",
				configItemRecord.getItemId());
	}

	/**
	 * A null argument lists the records whose parent column is empty. Otherwise it lists the rows
	 * whose parent equals the given record's itemId, queried through that record's own class.
	 */
	public List<ConfigItemRecord> getItems(ConfigItemRecord searchedType) throws Exception {
		if (searchedType == null) {
			return tablesModel.getEntitiesWhereFieldStringEquals(ConfigItemRecord.class,
					"parent", "");
		}
		return tablesModel.getEntitiesWhereFieldStringEquals(searchedType.getClass(),
				"parent", searchedType.getItemId());
	}

	public ConfigItemRecord getItem(ConfigItemRecord searchedItem) throws Exception {
		return (ConfigItemRecord) tablesModel.getEntityWhereFieldStringEquals(searchedItem.getClass(), "itemid",
				searchedItem.getItemId());
	}

	/**
	 * True when some row's originalitemid equals this item's itemId, that is, when another record
	 * refers to it.
	 */
	public boolean hasItemBindedLinks(ConfigItemRecord configItem) throws Exception {
		return tablesModel.existEntityWhereFieldStringEquals(configItem.getClass(), "originalitemid",
				configItem.getItemId());

	}

}
