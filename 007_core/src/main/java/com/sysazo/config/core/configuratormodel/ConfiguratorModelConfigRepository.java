/*
 * Decides add, move, import and link requests in the configurator tree by looking up the record
 * type and its parent's type in ConfiguratorModelMatrix; other operations go to the wrapped
 * repository.
 */
package com.sysazo.config.core.configuratormodel;

import com.sysazo.config.api.hub.ConfigItemOperationType;
import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.api.hub.ConfigRepository;
import com.sysazo.config.core.ConfigRepositoryAdapter;
import com.sysazo.config.core.utils.PlacementType;

import java.util.List;

public class ConfiguratorModelConfigRepository extends ConfigRepositoryAdapter {

	public ConfiguratorModelConfigRepository(ConfigRepository parent) {
		super(parent);
	}

	@Override
	public boolean checkOperation(ConfigItemOperationType operation, ConfigItemRecord record, List<ConfigItemRecord> path) throws Exception {
		// With an empty path there is no parent, so every operation is refused, including those
		// otherwise delegated.
		if (path.size() == 0) {
			return false;
		}

		// The last path entry is the direct parent.
		ConfigItemRecord parent = path.get(path.size() - 1);
		switch (operation) {
		case ADD: {
			// Property and folder-right records can never be added new; other types are checked as
			// normal, not linked, placement.
			if (canBeNew(record.getType())) {
				{
					return ConfiguratorModelMatrix.canBeAddInside(record.getType(), PlacementType.NORMAL, parent.getType());
				}
			} else {
				return false;
			}
		}
		case MOVE:
		case IMPORT:
			// Move and import keep the record's current linked state, so a linked record is
			// checked against the linked rules.
			if (record.isLinked()) {
				{
					boolean ret = ConfiguratorModelMatrix.canBeAddInside(record.getType(), PlacementType.LINKED, parent.getType());
					return ret;
				}
			} else {
				{
					boolean ret = ConfiguratorModelMatrix.canBeAddInside(record.getType(), PlacementType.NORMAL, parent.getType());
					return ret;
				}
			}
		case LINK: {
			return ConfiguratorModelMatrix.canBeAddInside(record.getType(), PlacementType.LINKED, parent.getType());
		}
		default:
			return super.checkOperation(operation, record, path);
		}
	}

	private boolean canBeNew(ConfigItemRecordType what) {
		return what != ConfigItemRecordType.PROPERTY && what != ConfigItemRecordType.CONFIGURATOR_FOLDER_RIGHT;
	}
}
