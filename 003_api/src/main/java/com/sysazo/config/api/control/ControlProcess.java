/*
 * Parses options and one subcommand from the command line, builds the engine environment (engine
 * root, persistence root and Java path settings), and hands the subcommand to a local engine run
 * or its async wrapper. The start path first checks the Java runtime version against the versions
 * the release accepts, asking on standard input and optionally saving a permanent answer in a
 * file. Start and restart poll until the state leaves STOPPED, giving up after 30 seconds. Stop,
 * kill and restart first ask the engine for a jstack, and console mode polls until a shutdown hook
 * clears a shared volatile flag.
 */
package com.sysazo.config.api.control;

import ch.qos.logback.classic.Level;

import com.sysazo.config.api.AsyncEngineProcess;
import com.sysazo.config.api.EngineFeatures;
import com.sysazo.config.api.EngineGround;
import com.sysazo.config.api.EngineProcessState;
import com.sysazo.config.api.LocalEngineRun;
import com.sysazo.config.api.Message;
import com.sysazo.config.api.UserInfo;
import com.sysazo.config.api.UserInfoProvider;
import com.sysazo.config.api.system.OperatingSystem;
import com.sysazo.config.api.system.OperatingSystemFactory;
import com.sysazo.config.settings.InMemorySettings;
import com.sysazo.config.settings.SettingsProvider;
import com.sysazo.config.utils.FileUtils;
import com.sysazo.config.utils.JavaVersionChecker;
import com.sysazo.config.utils.logger.ConfiguratorLoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ControlProcess {

	private static final Logger log = LoggerFactory.getLogger(ControlProcess.class);
	
	/**
	 * Cleared by the shutdown hook in getConsole; volatile so the polling loop sees the write made
	 * on the hook thread.
	 */
	private static volatile boolean consoleKeepRunning = true;

	/** How long start and restart wait for the engine process to show up before they fail. */
	private static final long START_TIMEOUT = 30_000L;

	/**
	 * Allowed subcommands; handleArgs rejects a first positional argument not found here, and the
	 * usage line lists them in this order, joined by "|".
	 */
	private static final String[] options = new String[] { "start", "stop", "kill", "status", "restart", "runCommand", "console", "loggerReset", "list", "getProgress", "jstack" };

	public static void main(String[] args) throws Exception {
		//Arguments Parsing	
		CommandLine cmd = handleArgs(args);
		// Defaults when options are absent: an empty Java bin dir (resolved later from the engine
		// root), the current directory for both roots, and INFO.
		String javaBinDir = cmd.getOptionValue("javaBinDir","");
		String rootDir = cmd.getOptionValue("root",".");
		String logLevel = cmd.getOptionValue("l","INFO");
		String persistentRoot = cmd.getOptionValue("persistentRoot",".");

		// An unrecognised level name falls back to WARN, not INFO, so "-l verbose" yields WARN.
		Level argLevel = Level.toLevel(logLevel, Level.WARN);
		ConfiguratorLoggerFactory loggerFactory = new ConfiguratorLoggerFactory();
		loggerFactory.init(argLevel, "%d{HH:mm:ss} [%p] - %m%n", true);

		// handleArgs exits unless a positional argument exists, so index 0 is present; the rest
		// shift down, e.g. "runCommand cssClient jstack" leaves args {"cssClient","jstack"}.
		String command = cmd.getArgs()[0];
		args = new String[cmd.getArgs().length-1];
		System.arraycopy(cmd.getArgs(), 1, args, 0, args.length);

		//Utils Setup
		File rootDirFile = new File(rootDir);
		EngineGround engineGround = new EngineGround(rootDirFile);
		engineGround.setPersistenceRoot(new File(persistentRoot));
		InMemorySettings settings = new InMemorySettings();
		settings.setJavaPath(javaBinDir);
		// A blank -j value is replaced by the Java bin path the engine root reports.
		if(javaBinDir == null || javaBinDir.isBlank()){
			settings.setJavaPath(engineGround.getPathToJavaBinDir());
		}
		settings.setDeploymentsDir(rootDir);
		SettingsProvider settingsProvider = new SettingsProvider(settings);

		//local Engine Setup
		OperatingSystem operatingSystem = OperatingSystemFactory.getCurrentOperatingSystem(settingsProvider);
		LocalEngineRun localEngineRun = new LocalEngineRun(operatingSystem, engineGround);
		AsyncEngineProcess asyncEngineProcess = new AsyncEngineProcess(localEngineRun);

		//Execute Command
		if (command.equals("start")) {
			checkRuntimeVersion(engineGround);
			UserInfo userInfo = UserInfoProvider.getUserInfo();
			asyncEngineProcess.startProcess(userInfo);
			log.info("ok");
			// Exits 0 explicitly once the state leaves STOPPED; on timeout waitWhileStopped has
			// already exited with 1.
			waitWhileStopped(asyncEngineProcess);
			System.exit(0);
		} else if (command.equals("stop")) {
			UserInfo userInfo = UserInfoProvider.getUserInfo();
			// The jstack is requested before stopping, while the engine still runs; a failure
			// there is only logged and the stop goes ahead.
			sendJStackToCss(asyncEngineProcess, localEngineRun);
			asyncEngineProcess.stopProcess(userInfo);
			log.info("ok");
		} else if (command.equals("loggerReset")) {
			UserInfo userInfo = UserInfoProvider.getUserInfo();
			asyncEngineProcess.restartLogger(userInfo);
			log.info("ok");
		} else if (command.equals("kill")) {
			UserInfo userInfo = UserInfoProvider.getUserInfo();
			sendJStackToCss(asyncEngineProcess, localEngineRun);
			asyncEngineProcess.killProcess(userInfo);
			log.info("ok");
		} else if (command.equals("list")) {
			runList(args);
		} else if (command.equals("restart")) {
			UserInfo userInfo = UserInfoProvider.getUserInfo();
			sendJStackToCss(asyncEngineProcess, localEngineRun);
			asyncEngineProcess.restartProcess(userInfo);
			// "ok" is logged only after the state leaves STOPPED.
			waitWhileStopped(asyncEngineProcess);
			log.info("ok");
		} else if (command.equals("runCommand")) {
			runCommand(localEngineRun, asyncEngineProcess, args);
		} else if (command.equals("console")) {
			getConsole(asyncEngineProcess);
		} else if (command.equals("status")) {
			// With an expected state, prints 1 or 0 and exits 0 or 1; without one, only logs the
			// current state.
			if (args.length > 0) {
				checkProcessState(asyncEngineProcess, args[0]);
			} else {
				log.info(asyncEngineProcess.getState().toString());
			}
		} else if (command.equals("getProgress")) {
			System.out.println(localEngineRun.getProgress().toString());
		} else if (command.equals("jstack")){
			byte[] jstack = localEngineRun.getJstack();
			log.info("JSTACK:\n" + new String(jstack));
		}
	}
	
	/**
	 * Polls every 100 ms and returns on any state other than STOPPED, so STARTING already counts
	 * as started.
	 */
	private static void waitWhileStopped(AsyncEngineProcess asyncEngineProcess) throws Exception {
		long deadline = System.currentTimeMillis() + START_TIMEOUT;
		while(asyncEngineProcess.getState() == EngineProcessState.STOPPED) {
			if (System.currentTimeMillis() > deadline) {
				log.error("Engine did not start");
				System.exit(1);
			}
			Thread.sleep(100);
		}
	}

	/**
	 * A JStackToCss version of -1 means the release lacks the feature; otherwise the engine
	 * command "cssClient jstack" is sent, and any Throwable is caught so the caller's stop, kill
	 * or restart still runs.
	 */
	private static void sendJStackToCss(AsyncEngineProcess asyncEngineProcess, LocalEngineRun localEngineRun){
		EngineFeatures engineFeatures = localEngineRun.getEngineFeatures();
			if (engineFeatures.getJStackToCssVersion() == -1) {
				log.info("Not generating JStack, unsupported by release");
				return;
			}
			log.info("Generating running command");
			try{
				runCommand(localEngineRun, asyncEngineProcess, new String[]{"cssClient", "jstack"});
			}catch(Throwable t){
				log.warn("Error while sending JStack: ",t);
			}
	}

	/**
	 * Returns quietly when the running version equals the release version, when the release
	 * version is unknown, when it is one of the release's ";"-separated versions, or when the
	 * ignore file holds "actual:release". E.g. actual "17", release "11;21" gives no match and the
	 * key "17:11;21".
	 */
	private static void checkRuntimeVersion(EngineGround engineGround) throws Exception {
		//CHECK RUNTIME VERSIONS
		log.info("Checking Runtime Version");
		File ignoreJavaVersionFile = new File(engineGround.getPersistenceRoot(), ".javaIgnoreVersion");
		String actualRuntimeVersion = engineGround.getActualRuntimeVersion();
		log.info("actualRuntimeVersion: {}", actualRuntimeVersion);
		// Falls back to the major version of the JVM running this tool.
		if (actualRuntimeVersion == null || actualRuntimeVersion.isEmpty()) {
			actualRuntimeVersion = JavaVersionChecker.getJavaMajorVersion();
		}
		String releaseJavaVersion = engineGround.getReleaseJavaVersion();
		log.info("releaseJavaVersion: {}", releaseJavaVersion);
		// The equals call is safe with a null release version because it is called on the actual
		// version, so the null check after it is still reached.
		if (actualRuntimeVersion.equals(releaseJavaVersion) || releaseJavaVersion == null || releaseJavaVersion.isEmpty()) {
			return;
		}
		String[] versions = releaseJavaVersion.split(";");
		for (String version : versions) {
			if (version.equals(actualRuntimeVersion)) {
				return;
			}
		}
		String ignorePermanentString = actualRuntimeVersion + ":" + releaseJavaVersion;
		if (ignoreJavaVersionFile.exists()) {
			String ignoreVersionFileContent = FileUtils.loadFileToString(ignoreJavaVersionFile);
			if (ignoreVersionFileContent.trim().equals(ignorePermanentString)) {
				return;
			}
		}
		log.info("Using unsupported version");
		int ignoreJavaVersionResult = -1;
		// Closing the Scanner also closes System.in; an answer of -1 ends the process here.
		try (Scanner scanner = new Scanner(System.in)) {
			ignoreJavaVersionResult = ignoreJavaVersion(scanner);
			if (ignoreJavaVersionResult == -1) {
				System.out.println("Stopping engine start due to unsupported Java version");
				System.exit(-1);
			}
		}
		// The parent is the persistence root, because the file was built from it.
		File persistenceRoot = ignoreJavaVersionFile.getParentFile();
		if (!persistenceRoot.exists() && !persistenceRoot.mkdirs()) {
			log.warn("Could not create dirs in path {}", ignoreJavaVersionFile.getParentFile().getAbsolutePath());
		}
		log.info("Creating file {}", ignoreJavaVersionFile.getAbsolutePath());
		// The file is created for both "yes" and "always", but only "always" writes the key, so
		// after "yes" it is empty, never matches, and the prompt returns on the next start.
		boolean newFile = ignoreJavaVersionFile.createNewFile();
		// createNewFile returns false when the file already exists, so startup stops only if it is
		// still missing.
		if (!newFile && !ignoreJavaVersionFile.exists()) {
			log.warn("Could not create {}", ignoreJavaVersionFile);
			log.warn("Stopping engine startup");
			System.exit(-1);
		}
		if (ignoreJavaVersionResult == 1) {
			// FileOutputStream truncates, so an older key is replaced rather than appended to.
			try (FileOutputStream fos = new FileOutputStream(ignoreJavaVersionFile)) {
				fos.write(ignorePermanentString.getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	/**
	 * Returns 0 for a one-time ignore, 1 for always, -1 for no; matching ignores case under the
	 * ROOT locale, any other line reprints the question, and end of input counts as no.
	 */
	public static int ignoreJavaVersion(Scanner scanner) {
		String question = "You are using unsupported version of Java. Do you want to start engine anyways?\n"
				+ "(y)es - Ignore unsupported version ONCE\n"
				+ "(a)lways - Ignore unsupported version permanently\n"
				+ "(n)o - Stops start";
		System.out.println(question);
		while (scanner.hasNextLine()) {
			String line = scanner.nextLine();
			switch (line.toLowerCase(Locale.ROOT)) {
				case "y":
				case "yes":
					return 0;
				case "n":
				case "no":
					return -1;
				case "a":
				case "always":
					return 1;
				default:
					System.out.println(question);
			}
		}
		return -1;
	}

	/**
	 * Only the lowercase words starting, started and stopped are accepted; the return after
	 * System.exit lets the compiler see expectedState as always assigned.
	 */
	private static void checkProcessState(AsyncEngineProcess asyncEngineProcess, String expectedStateStr) throws Exception {
		EngineProcessState expectedState;
		switch (expectedStateStr) {
			case "starting":
				expectedState = EngineProcessState.STARTING;
				break;
			case "started":
				expectedState = EngineProcessState.STARTED;
				break;
			case "stopped":
				expectedState = EngineProcessState.STOPPED;
				break;
			default:
				log.error("Unknown state: '{}'", expectedStateStr);
				System.exit(1);
				return;
		}
		EngineProcessState state = asyncEngineProcess.getState();
		boolean res = state == expectedState;
		System.out.println(res ? "1" : "0");
		System.exit(res ? 0 : 1);
	}

	private static void runList(String[] args) {
		// Each line is "Y|N", size, lastModified and name joined by this separator, e.g.
		// "N#&&#1024#&&#1700000000000#&&#app.log". Directories report size 0.
		final String SEPARATOR = "#&&#";
		// Prints nothing when the path does not exist, or when listFiles returns null, as it does
		// for a non-directory or an I/O error.
		File root = new File(args[0]);
		if (root.exists()) {
			File[] files = root.listFiles();
			if (files == null) {
				return;
			}
			for (File file : files) {
				String out = file.isDirectory() ? "Y" : "N";
				out += SEPARATOR;
				if (!file.isDirectory()) {
					out += file.length() + SEPARATOR;
				} else {
					out += "0" + SEPARATOR;
				}
				out += file.lastModified() + SEPARATOR;
				out += file.getName();
				System.out.println(out);
			}
		}
	}

	/**
	 * Prints usage and exits 1 when there is no positional argument, when the first one is not a
	 * known subcommand, or when -h is given; e.g. "ControlProcess [options]
	 * <start|stop|...|jstack>".
	 */
	private static CommandLine handleArgs(String[] args) throws ParseException {
		Options options = new Options();
		options.addOption("j", "javaBinDir", true, "Path to java bin directory");
		options.addOption("r", "root", true, "Engine root");
		options.addOption("p", "persistentRoot", true, "Persistent root");
		options.addOption("h", "help", false, "Show this help");
		options.addOption("l", "loggerLevel", true, "Options: OFF, ERROR, WARN, INFO, DEBUG, TRACE, ALL");

		CommandLineParser parser = new DefaultParser();
		CommandLine cmd = parser.parse(options, args);
		boolean optionFound = false;
		if (cmd.getArgs().length > 0) {
			String option = cmd.getArgs()[0];
			for (String allowedOption : ControlProcess.options) {
				if (option.equals(allowedOption)) {
					optionFound = true;
				}
			}
		}
		if (!optionFound || args.length == 0 || cmd.getArgs().length == 0 || cmd.hasOption("h")) {
			String usage = ControlProcess.class.getSimpleName() + " [options] ";
			usage += "<";
			for (int i = 0; i < ControlProcess.options.length; i++) {
				usage += ControlProcess.options[i];
				if (i < ControlProcess.options.length - 1) {
					usage += "|";
				}
			}
			usage += ">";
			
			HelpFormatter formater = new HelpFormatter();
		    formater.setOptionComparator(null); // This will keep the options in the same order when printing the Usage Message
		    formater.printHelp(usage, options, false);
		    System.exit(1);
		}
		return cmd;
	}

	/**
	 * Sends the id of the last message received back on each poll, starting from the empty string,
	 * and loops every 200 ms until JVM shutdown (such as Ctrl+C) runs the hook.
	 */
	private static void getConsole(AsyncEngineProcess asyncEngineProcess) throws Exception {
		String lastMessageId = "";
		Runtime.getRuntime().addShutdownHook(new Thread(){
		    public void run(){
		        consoleKeepRunning = false;
		    }
		});
		while(consoleKeepRunning) {
			List<Message> messages = asyncEngineProcess.getConsole(lastMessageId);      
			for (Message message : messages) {
				lastMessageId = message.getId();
				log.info(message.getValue());
			}
			Thread.sleep(200);
		}
	}
	
	/**
	 * Joins the arguments into one command line, sends it to the engine, then logs the console
	 * messages fetched once from an empty id.
	 */
	private static void runCommand(LocalEngineRun localEngineRun, AsyncEngineProcess asyncEngineProcess ,String[] args) throws Exception {
		localEngineRun.executeEngineCommand(argumentsToString(args));
		List<Message> messages = asyncEngineProcess.getConsole("");      
		for (Message message : messages) {
			log.info(message.getValue());
		}
	}

	/**
	 * Joins with single spaces and no trailing space, e.g. {"cssClient","jstack"} gives "cssClient
	 * jstack"; an empty array gives "".
	 */
	private static String argumentsToString(String[] args) {
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < args.length; i++) {
			stringBuilder.append(args[i]);
			if (i != args.length - 1) {
				stringBuilder.append(" ");
			}
		}
		return stringBuilder.toString();
	}

}
