/*
 * Base for command-line tools in which run parses the arguments once and then calls doWork. The
 * accepted options are the subclass's createOptions plus those of every util provider class it
 * lists. Each provider is built with its no-argument constructor, and after parsing the tool and
 * all providers share the same CommandLine.
 */
package com.sysazo.config.core.cmd;

import com.sysazo.config.core.cmd.utilproviders.CommandLineUtilProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public abstract class CommandLineTool {

	private CommandLine cmd;
	private CommandLineUtilProvider[] utilProviders;

	protected abstract String createUsage();

	protected abstract Options createOptions();

	protected abstract Class[] getUtilProviderClasses();

	protected abstract void doWork() throws Exception;

	public void printUsage() {

	}

	private void init(String[] args) throws Exception {
		// init runs at most once per instance; utilProviders is assigned only after a successful
		// parse, so a failed parse leaves this guard open.
		if (this.utilProviders != null)
			return;

		Class[] utilProviderClasses = getUtilProviderClasses();
		CommandLineUtilProvider[] utilProviders = new CommandLineUtilProvider[utilProviderClasses.length];
		List<Option> optionsList = new ArrayList<>();
		for (int i = 0; i < utilProviderClasses.length; i++){
			Class utilProviderClass = utilProviderClasses[i];
			CommandLineUtilProvider utilProvider = (CommandLineUtilProvider)utilProviderClass.newInstance();
			optionsList.addAll(utilProvider.createOptions().getOptions());

			utilProviders[i] = utilProvider;
		}

		Options options = createOptions();
		for (Option option : optionsList){
			// Provider options are added after the tool's own, so a provider option with the same
			// key replaces the tool's.
			options.addOption(option);
		}

		CommandLineParser parser = new DefaultParser();
		CommandLine cmd = parser.parse(options, modifyInitialArguments(args));
		for (CommandLineUtilProvider utilProvider : utilProviders){
			utilProvider.setCmd(cmd);
		}

		this.cmd = cmd;
		this.utilProviders = utilProviders;
	}

	protected String[] modifyInitialArguments(String[] args) {
		return args;
	}

	public void run(String[] args) {
		try{
			init(args);
			doWork();
		}
		catch (Exception e){
			// Any failure while parsing or in doWork prints the stack trace and ends the process
			// with exit status 1.
			e.printStackTrace();
			System.exit(1);
		}
	}

	protected CommandLineUtilProvider getUtilProvider(Class utilClass){
		for (CommandLineUtilProvider utilProvider : utilProviders){
			// Matches the exact class, so a subclass of the requested class is not found; returns
			// null when no listed provider has that class.
			if (utilProvider.getClass().equals(utilClass)){
				return utilProvider;
			}
		}

		return null;
	}

	protected CommandLine getCmd() {
		return cmd;
	}
}
