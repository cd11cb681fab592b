/*
 * The result of one browse step: the virtual items listed under a record, together with the
 * ConfigContext used to list them. ConfigCore's engine and release methods take the deployment and
 * release from that same context.
 */
package com.sysazo.config.core;

import com.sysazo.config.core.virtual.ConfigContext;
import com.sysazo.config.core.virtual.VirtualConfigItemRecord;

import java.util.List;

public class ConfigCoreResponse {
	private List<VirtualConfigItemRecord> items;
	private ConfigContext configContext;

	public ConfigCoreResponse(ConfigContext configContext, List<VirtualConfigItemRecord> items) {
		this.configContext = configContext;
		this.items = items;
	}

	public List<VirtualConfigItemRecord> getItems() {
		return items;
	}

	public void setItems(List<VirtualConfigItemRecord> items) {
		this.items = items;
	}

	public ConfigContext getConfigContext() {
		return configContext;
	}

	public void setConfigContext(ConfigContext configContext) {
		this.configContext = configContext;
	}

}
