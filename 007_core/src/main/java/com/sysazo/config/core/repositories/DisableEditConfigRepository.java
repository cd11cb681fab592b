/*
 * Wraps a parent repository and refuses every operation check by always returning false, whatever
 * the operation, record or path.
 */
package com.sysazo.config.core.repositories;

import com.sysazo.config.api.hub.ConfigItemOperationType;
import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigRepository;
import com.sysazo.config.core.ConfigRepositoryAdapter;

import java.util.List;

public class DisableEditConfigRepository extends ConfigRepositoryAdapter {

	public DisableEditConfigRepository(ConfigRepository parent) {
		super(parent);
	}

	@Override
	public boolean checkOperation(ConfigItemOperationType operation, ConfigItemRecord record,
			List<ConfigItemRecord> path) throws Exception {
		return false;
	}

}
