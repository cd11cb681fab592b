/*
 * Wraps a parent repository and refuses an operation when a release id can be read from the path
 * after it is cut down with cutOffPath to its size minus two. Standalone files and configurator
 * folders are exempt. Otherwise the parent's check decides. Exceptions are printed and rethrown.
 */
package com.sysazo.config.core.repositories;

import com.sysazo.config.api.hub.ConfigItemOperationType;
import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.api.hub.ConfigRepository;
import com.sysazo.config.core.ConfigRepositoryAdapter;
import com.sysazo.config.core.utils.ItemsStorageUtils;

import java.util.List;

public class DisableReleaseEditConfigRepository extends ConfigRepositoryAdapter {

	public DisableReleaseEditConfigRepository(ConfigRepository parent) {
		super(parent);
	}

	@Override
	public boolean checkOperation(ConfigItemOperationType operation, ConfigItemRecord record,
			List<ConfigItemRecord> path) throws Exception {
		try {
			if(ItemsStorageUtils.getReleaseIdFromPath(ItemsStorageUtils.cutOffPath(path, path.size() - 2)) != null && 
					record.getType() != ConfigItemRecordType.STANDALONE_FILE 
					&& record.getType() != ConfigItemRecordType.CONFIGURATOR_FOLDER)
				return false;
			return super.checkOperation(operation, record, path);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
}
