/*
 * Declares command-line options and builds a tool from the parsed CommandLine; setCmd must be
 * called before get, which hands the stored command line to createUtil.
 */
package com.sysazo.config.core.cmd.utilproviders;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public abstract class CommandLineUtilProvider<T> {
	private CommandLine cmd;

	public abstract Options createOptions();

	protected abstract T createUtil(CommandLine cmd) throws Exception;

	public T get() throws Exception {
		return createUtil(getCmd());
	}

	public CommandLine getCmd() {
		return cmd;
	}

	public void setCmd(CommandLine cmd) {
		this.cmd = cmd;
	}

}
