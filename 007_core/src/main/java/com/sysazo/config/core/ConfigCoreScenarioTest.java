/*
 * Manual driver that builds a ConfigCore from a devel LocalConfigRepository plus one other local
 * repository, then passes the items listed under Configurations/scenarios to ScenariosRunner.
 */
package com.sysazo.config.core;

import com.sysazo.config.api.EnginesGround;
import com.sysazo.config.api.MessageHandler;
import com.sysazo.config.api.hub.ConfigRepository;
import com.sysazo.config.core.repositories.LocalConfigRepository;
import com.sysazo.config.core.scenario.ScenariosRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConfigCoreScenarioTest {

	public static void main(String[] args) throws Exception {
		File root = new File("/Users/devuser/projects/test");
		String javaPath = "";
		LocalConfigRepository devel = new LocalConfigRepository(new File("/Users/devuser/projects/hieengine/hieengine_config/src/com/sysazo/config/modules"), new File("/Users/devuser/projects/hieengine"));
		List<ConfigRepository> others = new ArrayList<ConfigRepository>();
		LocalConfigRepository local = new LocalConfigRepository(new File("/Users/devuser/projects/testrepo"));
		others.add(local);
		// The constructor appends devel to others, so the list ends up holding both repositories;
		// gui is false, so the chain has no UI layers.
		ConfigCore configCore = new ConfigCore(devel, others, root, new EnginesGround(ConfigCore.settingsProvider(root, javaPath, null, null)), javaPath, null, null, false);

		ScenariosRunner scenariosRunner = new ScenariosRunner(false);
		// followPath returns null when the path is not found, so the scenarios folder must exist
		// for getItems to be reached.
		scenariosRunner.runScenarios(configCore, configCore.followPath("Configurations/scenarios").getItems(), new HashMap<String, String>(), new MessageHandler() {
			@Override
			public void message(String message, String type) {
				// Only messages with a non-null type are printed.
				if (type != null)
					System.out.println(message);
			}
		});
	}
}
