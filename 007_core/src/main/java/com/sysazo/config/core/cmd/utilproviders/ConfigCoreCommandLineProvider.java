/*
 * Declares hub, directory, Java and Oracle options and turns the parsed values into a ConfigCore
 * backed by a HubConfigRepository, filling in defaults for options left out.
 */
package com.sysazo.config.core.cmd.utilproviders;

import com.sysazo.config.api.EnginesGround;
import com.sysazo.config.core.ConfigCore;
import com.sysazo.config.core.repositories.HubConfigRepository;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class ConfigCoreCommandLineProvider extends CommandLineUtilProvider<ConfigCore> {

	public ConfigCoreCommandLineProvider() {
	}

	@Override
	public Options createOptions() {
		Options options = new Options();
		options.addOption("H", "hubHostname", true, "Release hub hostname");
		options.addOption("U", "hubUsername", true, "Release hub username");
		options.addOption("P", "hubPassword", true, "Release hub password");
		options.addOption("R", "rootDir", true, "Root directory");
		options.addOption("J", "javaBinDir", true, "Java binaries directory");
		// These two options have only a long name, unlike the five above, which also take a
		// one-letter short form.
		options.addOption("oracleLib", true, "Path to oracle library directory");
		options.addOption("oracleDriver", true, "Path to oracle jdbc driver (jar file)");
		return options;
	}

	@Override
	protected ConfigCore createUtil(CommandLine cmd) throws Exception {
		String hubHostname = cmd.getOptionValue("hubHostname", "https://hub.example:9090/");
		// Unset hub credentials become empty strings, and an unset root directory becomes ./_root,
		// resolved against the working directory.
		String hubUsername = cmd.getOptionValue("hubUsername", "");
		String hubPassword = cmd.getOptionValue("hubPassword", "");
		String rootDirStr = cmd.getOptionValue("rootDir", "./_root");
		// The Java and Oracle paths stay null when not given and are passed on as null.
		String javaBinDir = cmd.getOptionValue("javaBinDir", null);
		String oracleLibPath = cmd.getOptionValue("oracleLib", null);
		String oracleDriverPath = cmd.getOptionValue("oracleDriver", null);

		HubConfigRepository hub = new HubConfigRepository(hubHostname, hubUsername, hubPassword);
		File rootDir = new File(rootDirStr);
		// The same rootDir and paths feed both the EnginesGround settings and ConfigCore itself;
		// the list argument starts empty and the last argument is false.
		return new ConfigCore(hub, new ArrayList<>(), rootDir, new EnginesGround(ConfigCore.settingsProvider(rootDir, javaBinDir, oracleLibPath, oracleDriverPath)), javaBinDir, oracleLibPath, oracleDriverPath, false);
	}
}
