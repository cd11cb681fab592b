/*
 * Supplies a ConfigRepository to callers through a single accessor.
 */
package com.sysazo.config.core;

import com.sysazo.config.api.hub.ConfigRepository;

public interface ConfigRepositoryProvider {
	public ConfigRepository getConfigRepository();
}
