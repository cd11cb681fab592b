/*
 * Manual driver that builds a ConfigCore over a devel repository and one local repository, then
 * creates a non-project engine from the Standard Installation deployment path. It runs, stops and
 * deletes that engine through a synchronous wrapper.
 */
package com.sysazo.config.core;

import com.sysazo.config.api.EngineRun;
import com.sysazo.config.api.EnginesGround;
import com.sysazo.config.api.SyncLocalEngineRun;
import com.sysazo.config.api.SystemOutMessageHandler;
import com.sysazo.config.api.hub.ConfigRepository;
import com.sysazo.config.core.repositories.LocalConfigRepository;
import com.sysazo.config.core.virtual.VirtualConfigItemRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ConfigCoreTest {

	public static void main(String[] args) throws Exception {
		File root = new File("/Users/devuser/projects/test");
		String javaPath = "";
		LocalConfigRepository devel = new LocalConfigRepository(new File("/Users/devuser/projects/hieengine/hieengine_config/src/com/sysazo/config/modules"), new File("/Users/devuser/projects/hieengine"));
		List<ConfigRepository> others = new ArrayList<ConfigRepository>();
		LocalConfigRepository local = new LocalConfigRepository(new File("/Users/devuser/projects/testrepo"));
		others.add(local);
		ConfigCore configCore = new ConfigCore(devel, others, root, new EnginesGround(ConfigCore.settingsProvider(root, javaPath, null, null)), javaPath, null, null, false);
		EngineRun engineRun = new SyncLocalEngineRun(configCore.createEngine("Configurations/deployments/Standard/Installation"));
		engineRun.registerHandler(new SystemOutMessageHandler());
		// Run, stop and delete happen in this order on the same wrapper, and the stop is given a
		// null argument.
		engineRun.runEngine();
		engineRun.stopEngine(null);
		engineRun.deleteEngine();
	}

	@SuppressWarnings("unused")
    private static void browseItems(String indent, ConfigCoreResponse response, ConfigCore configCore) throws Exception {
		if (response.getItems() != null) {
			for (VirtualConfigItemRecord record : response.getItems()) {
				System.out.println(indent + record.getName());
				if (record.hasContent())
					browseItems(" " + indent, configCore.goInside(record), configCore);
			}
		}
	}
}
