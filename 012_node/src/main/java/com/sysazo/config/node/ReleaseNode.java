/*
 * Runs a release node that receives deployments over a socket gate, lays them out on disk as
 * engines, and starts, stops and inspects their processes. The constructor builds everything from
 * the XML configuration node: the engines root, installation settings, the operating system
 * adapter that writes scripts and runs processes, and the auditor client. run then auto-starts
 * engines whose settings ask for it, opens the gate server and exposes the @GateMethod methods as
 * a remote service guarded by ReleaseNodeAccessRuleResolver. Each call wraps the engine found by
 * id in a new LocalEngineRun, so nothing about a running process is held here between calls. A
 * separate update flow stages files under the update path and then exits the JVM so that a script
 * can redeploy the node.
 */
package com.sysazo.config.node;

import com.sysazo.config.api.AsyncEngineProcess;
import com.sysazo.config.api.Deployment;
import com.sysazo.config.api.EngineGround;
import com.sysazo.config.api.EngineProcess;
import com.sysazo.config.api.EngineProcessState;
import com.sysazo.config.api.EngineRun;
import com.sysazo.config.api.EnginesGround;
import com.sysazo.config.api.LocalEngineRun;
import com.sysazo.config.api.Message;
import com.sysazo.config.api.ReleaseNodeDeploymentInfo;
import com.sysazo.config.api.UserInfo;
import com.sysazo.config.api.WorldBindingUtils;
import com.sysazo.config.api.hub.ConfigDir;
import com.sysazo.config.api.hub.JarRecord;
import com.sysazo.config.api.node.InstallationSettings;
import com.sysazo.config.api.release.ReleaseVerifier;
import com.sysazo.config.api.system.OperatingSystem;
import com.sysazo.config.api.system.OperatingSystemFactory;
import com.sysazo.config.api.system.WindowsOperatingSystem;
import com.sysazo.config.jgate.SocketGateNode;
import com.sysazo.config.jgate.annotations.GateMethod;
import com.sysazo.config.jgate.configuration.GateNodeConfiguration;
import com.sysazo.config.jgate.util.GateUtils;
import com.sysazo.config.node.audit.DeploymentsAuditorActions;
import com.sysazo.config.node.audit.DeploymentsAuditorClient;
import com.sysazo.config.node.audit.DeploymentsAuditorClientImpl;
import com.sysazo.config.node.audit.DummyDeploymentsAuditorClientImpl;
import com.sysazo.config.utils.DOMUtils;
import com.sysazo.config.utils.FileUtils;
import com.sysazo.config.utils.Hash;
import com.sysazo.config.utils.streams.SizedInputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Node;

public class ReleaseNode {
	Logger log = Logger.getLogger(ReleaseNode.class.getName());

	private ReleaseNodeConfiguration configuration;
	private SocketGateNode gateNode;
	private EnginesGround enginesGround;
	private InstallationsSettingsManager installationsSettingsManager;
	private OperatingSystem operatingSystem;
	private DeploymentsAuditorClient auditorClient;

	private boolean updating;

	public ReleaseNode(Node configNode) throws Exception {

		configuration = new ReleaseNodeConfiguration(configNode);
		enginesGround = new EnginesGround(configuration.getDeploymentsRoot());
		installationsSettingsManager = new InstallationsSettingsManager(enginesGround);

		// The adapter is picked once for the current OS and reused by every engine run created
		// afterwards.
		operatingSystem = OperatingSystemFactory.getCurrentOperatingSystem(configuration.getJavaBinDir(), configuration.getOracleLibraryDir(),
				configuration.getOracleDriverPath());

		auditorClient = createAuditorClient(configuration);
	}

	/**
	 * Auto-start runs before the gate server opens, and its errors are only logged, so the node
	 * comes up even if starting fails. The shutdown hook is registered first but reads gateNode
	 * only when the JVM shuts down.
	 */
	public void run() throws Exception {
		registerSignalHandler();

		enginesAutoStart();

		GateNodeConfiguration gateNodeConfiguration = new GateNodeConfiguration();

		gateNodeConfiguration.addInt("CLIENT_CALLING_TIMEOUT", 10000);

		gateNode = new SocketGateNode(gateNodeConfiguration);

		gateNode.runAsServer(configuration.getGateServerConfiguration());
		gateNode.registerService(this, "com.sysazo.config.api.ReleaseNodeProxy");

		gateNode.setRuleResolverToService("", new ReleaseNodeAccessRuleResolver(this.configuration));

		System.out.println("************************************");
		System.out.println("Release Node 2.0 started");
		System.out.println("************************************");
	}

	/**
	 * The first argument is the config file path. With no second argument the node runs as a
	 * server, and with stop-engines it stops every engine and returns. Any other command, or a
	 * missing path, exits with status 1.
	 */
	public static void main(String args[]) throws Exception {
		if (args.length < 1) {
			System.out.println("Missing required config-path parameter!");
			System.exit(1);
		}

		Node node = DOMUtils.parseFile(new File(args[0]).getAbsolutePath()).getDocumentElement();
		if (args.length == 1) {
			new ReleaseNode(node).run();
		} else {
			String cmd = args[1];
			if (cmd.equals("stop-engines")) {
				new ReleaseNode(node).stopEngines();
			} else {
				System.out.println("Unknown command '" + cmd + "'");
				System.exit(1);
			}
		}
	}

	@GateMethod
	public void uploadJar(JarRecord jarRecord, SizedInputStream inputStream) throws Exception {
		configuration.getJarStorage().put(jarRecord, inputStream, null);
	}

	@GateMethod
	public void uploadDir(ConfigDir configDir, SizedInputStream inputStream) throws Exception {
		configuration.getDirStorage().put(configDir, inputStream, null);
	}

	@GateMethod
	public List<JarRecord> getMissingJars(List<JarRecord> records) throws Exception {
		return configuration.getJarStorage().filter(records);
	}

	@GateMethod
	public List<ConfigDir> getMissingFolders(List<ConfigDir> folders) throws Exception {
		return configuration.getDirStorage().filter(folders);
	}

	@GateMethod
	public void deployDeployment(String deploymentId, Deployment deployment, UserInfo userInfo) throws Exception {
		// Any exception while stopping a previous engine with this external id is ignored, so
		// deployment goes on whether or not one was running.
		try {
			EngineGround engineGround = enginesGround.getEngineByExternalId(deploymentId);
			EngineRun engineRun = new LocalEngineRun(operatingSystem, engineGround);
			EngineProcess engineProcess = new AsyncEngineProcess(engineRun);
			engineProcess.stopProcess(userInfo);
		} catch (Exception ignored) {
		}

		// Each jar record is bound to its file in the jar storage, and the whole set is verified
		// before newEngine, so a failed verification throws before any engine folder is created.
		List<JarRecord> jars = deployment.getJars();
		for (JarRecord jar : jars) {
			File jarFile = configuration.getJarStorage().get(jar);
			jar.setJarFile(jarFile, false);
		}

		ReleaseVerifier.verify(jars);

		EngineGround engineGround = enginesGround.newEngine(deploymentId, deployment.getName(), deployment.getReleaseName());

		// The audit runs once the engine exists and before any of its files are laid out.
		auditorClient.auditDeployment(engineGround, deployment, userInfo);

		WorldBindingUtils.deployDeploymentToFolder(engineGround.getFile(), deployment, configuration.getDirStorage());

		// Jars are copied into a jars subfolder. The result of deployJarsToFolder goes straight
		// into the script generator, together with the engine's folder and persistence root.
		File jarsFolder = new File(engineGround.getFile(), "jars");
		jarsFolder.mkdir();

		operatingSystem.createScripts(engineGround.getEngineId(), engineGround.getFile(), engineGround.getFile().getAbsolutePath(), engineGround
				.getPersistenceRoot().getAbsolutePath(), WorldBindingUtils.deployJarsToFolder(jarsFolder, deployment.getJars(), configuration
				.getJarStorage()), false, deployment.getJavaOpts());
	}

	@GateMethod
	public void removeDeployment(String engineId, UserInfo userInfo) throws Exception {
		EngineGround engine = enginesGround.getEngine(engineId);
		auditorClient.auditSimpleDeploymentAction(DeploymentsAuditorActions.ENGINE_REMOVE, engine, userInfo);
		try {
			getProcess(engineId).stopProcess(userInfo);
		} catch (Exception ignored) {
		}
		engine.deleteEngine();
	}

	@GateMethod
	public void startProcess(String engineId, UserInfo userInfo) throws Exception {
		EngineGround engine = enginesGround.getEngine(engineId);
		auditorClient.auditSimpleDeploymentAction(DeploymentsAuditorActions.ENGINE_START, engine, userInfo);
		getProcess(engineId).startProcess(userInfo);
	}

	@GateMethod
	public void killProcess(String engineId, UserInfo userInfo) throws Exception {
		EngineGround engine = enginesGround.getEngine(engineId);
		auditorClient.auditSimpleDeploymentAction(DeploymentsAuditorActions.ENGINE_KILL, engine, userInfo);
		getProcess(engineId).killProcess(userInfo);
	}

	@GateMethod
	public void restartProcess(String engineId, UserInfo userInfo) throws Exception {
		EngineGround engine = enginesGround.getEngine(engineId);
		auditorClient.auditSimpleDeploymentAction(DeploymentsAuditorActions.ENGINE_RESTART, engine, userInfo);
		getProcess(engineId).restartProcess(userInfo);
	}

	@GateMethod
	public void stopProcess(String engineId, UserInfo userInfo) throws Exception {
		EngineGround engine = enginesGround.getEngine(engineId);
		auditorClient.auditSimpleDeploymentAction(DeploymentsAuditorActions.ENGINE_STOP, engine, userInfo);
		getProcess(engineId).stopProcess(userInfo);
	}

	@GateMethod
	public void clearDeployments(UserInfo userInfo) throws Exception {
		auditorClient.auditSimpleDeploymentAction(DeploymentsAuditorActions.ENGINES_CLEAR, null, userInfo);

		List<EngineGround> engines = enginesGround.getEngines();
		for (EngineGround engineGround : engines) {

			LocalEngineRun localEngineRun = new LocalEngineRun(operatingSystem, engineGround);
			if (localEngineRun.getState() != EngineProcessState.STOPPED) {
				localEngineRun.stopEngine(userInfo);
			}

			engineGround.deleteEngine();
		}
	}

	@GateMethod
	public void setAddHocPassword(String adHocPassword) throws Exception {
		File file = new File(configuration.getRoot(), "password.txt");
		FileUtils.saveBytesToFile(file, adHocPassword.getBytes("UTF-8"));
	}

	@GateMethod
	public String getAddHocPassword() throws Exception {
		File file = new File(configuration.getRoot(), "password.txt");
		if (file.exists())
			return FileUtils.loadFileToString(file, "UTF-8").trim();
		else
			return "";
	}

	@GateMethod
	public String getVersion() throws Exception {
		return "31";
	}

	@GateMethod
	public void startUpdateVersion() throws Exception {
		if (updating)
			throw new Exception("Update in progress");

		FileUtils.deleteDir(configuration.getUpdatePath());
		configuration.getUpdatePath().mkdir();

		File libs = new File(configuration.getUpdatePath(), "libs");
		libs.mkdir();
	}

	@GateMethod
	public void skipUpdateVersion() throws Exception {
		updating = false;
		FileUtils.deleteDir(configuration.getUpdatePath());
		configuration.getUpdatePath().mkdir();
	}

	@GateMethod
	public void stopUpdateVersion(Map<String, String> files) throws Exception {

		try {
			for (Map.Entry<String, String> entry : files.entrySet()) {
				String path = entry.getKey();
				String hash = entry.getValue();

				File file = new File(configuration.getUpdatePath(), path);
				if (!isInsideDir(configuration.getUpdatePath(), file))
					throw new Exception("Update file path '" + path + "' is outside allowed update path!");
				if (!file.exists())
					throw new FileNotFoundException("Update file '" + path + "' not found!");

				String fileHash = Hash.toHex(Hash.forFile(file));
				if (!fileHash.equals(hash))
					throw new Exception("Update file hash '" + fileHash + "' differs from expected hash '" + hash + "'");

			}
		} catch (Exception e) {
			log.log(Level.WARNING, "Skipping update, error occurred during pre-check", e);
			skipUpdateVersion();
			throw e;
		}

		// Once the checks pass, a non-Windows host runs redeploy.sh from the node root. On every
		// OS the JVM then exits with status 0, so this method never returns to its caller.
		OperatingSystem os = OperatingSystemFactory.getCurrentOperatingSystem(null, null, null);
		if (!(os instanceof WindowsOperatingSystem))
			os.runScriptNatively(configuration.getNodeRoot(), "redeploy.sh");

		System.exit(0);
	}

	@GateMethod
	public void executeEngineCommand(String engineId, String command) throws Exception {
		getProcess(engineId).executeEngineCommand(command);
	}

	@GateMethod
	public void uploadUpdateFile(String path, String hash, SizedInputStream inputStream) throws Exception {
		log.info("Receiving update file '" + path + "' [" + hash + "] of size " + inputStream.getSize());

		// Both paths are normalized and made absolute before the prefix test, so a name such as
		// ../x that climbs out of the update path is refused before any directory or file is
		// created.
		Path updatePath = configuration.getUpdatePath().toPath().normalize().toAbsolutePath();

		File destFile = new File(configuration.getUpdatePath(), path);
		Path destPath = destFile.toPath().normalize().toAbsolutePath();

		if (!destPath.startsWith(updatePath)) {
			String msg = "Destination path '" + path + "' is outside allowed update path!";
			log.warning(msg);
			throw new Exception(msg);
		}

		// Missing parent folders are created, so a nested path such as libs/a.jar needs no earlier
		// setup.
		File destDir = destFile.getParentFile();
		if (!destDir.exists()) {
			boolean res = destDir.mkdirs();
			if (!res) {
				String msg = "Unable to create directory '" + destDir.getAbsolutePath() + "'";
				log.warning(msg);
				throw new Exception(msg);
			}
		}

		try(FileOutputStream fileOutputStream = new FileOutputStream(destFile)) {
			GateUtils.inputStreamToOutputStreamWithHandler(inputStream, fileOutputStream, null, inputStream.getSize(), 1024);

			// The file on disk is hashed after the copy and compared with the caller's hash. On a
			// mismatch the method throws, but the file has already been written at that point.
			String fileHash = Hash.toHex(Hash.forFile(destFile));
			if (!fileHash.equals(hash)) {
				String msg = "Received file hash is different from stored file hash!";
				log.warning(msg);
				throw new Exception(msg);
			}
		}

		// Shell scripts get the executable bit so that staged scripts such as redeploy.sh can be
		// run later.
		if (path.endsWith(".sh")) {
			boolean res = destFile.setExecutable(true);
			if (!res) {
				String msg = "Unable to set file '" + path + "' as executable";
				log.warning(msg);
				throw new Exception(msg);
			}
		}

		log.info("Update file '" + destFile + "' successfully stored");
	}

	@GateMethod
	public long getJarSize(String name) throws Exception {
		File libs = new File(configuration.getUpdatePath(), "libs");
		File file = new File(libs, name);
		if (!isInsideDir(libs, file))
			throw new Exception("Jar name '" + name + "' is outside allowed update path!");
		if (!file.exists())
			return 0L;
		else
			return file.length();
	}

	@GateMethod
	public List<ReleaseNodeDeploymentInfo> getDeployments() throws Exception {
		List<EngineGround> engines = enginesGround.getEngines();
		List<ReleaseNodeDeploymentInfo> ret = new ArrayList<ReleaseNodeDeploymentInfo>();
		for (EngineGround engineGround : engines) {
			ReleaseNodeDeploymentInfo deploymentInfo = new ReleaseNodeDeploymentInfo();
			LocalEngineRun localEngineRun = new LocalEngineRun(operatingSystem, engineGround);
			deploymentInfo.setState(localEngineRun.getState());
			deploymentInfo.setName(engineGround.getName());
			deploymentInfo.setId(engineGround.getEngineId());
			deploymentInfo.setReleaseName(engineGround.getReleaseName());
			ret.add(deploymentInfo);
		}

		return ret;
	}

	@GateMethod
	public String getConsole(String id) throws Exception {
		return getProcess(id).getConsole();
	}

	@GateMethod
	public List<Message> readConsole(String id, String lastMessageId) throws Exception {
		return getProcess(id).getConsole(lastMessageId);
	}

	@GateMethod
	public EngineProcessState getState(String engineId) throws Exception {
		return getRun(engineId).getState();
	}

	@GateMethod
	public byte[] handleStepRequest(String boxId, byte[] o, String engineId) throws Exception {
		EngineRun run = getRun(engineId);
		if (run.getState() != EngineProcessState.STARTED)
			throw new Exception("Process not running");
		return run.handleStepRequest(boxId, o);
	}

	@GateMethod
	public byte[] readFile(String engineId, String name) throws Exception {
		EngineRun run = getRun(engineId);
		return run.readFile(name);
	}

	@GateMethod
	public InstallationSettings getInstallationSettings(String name) throws Exception {
		return installationsSettingsManager.getInstallationSettings(name);
	}

	@GateMethod
	public void setInstallationSettings(String name, InstallationSettings installationSettings) throws Exception {
		installationsSettingsManager.setInstallationSettings(name, installationSettings);
	}

	/**
	 * Adds the AsyncEngineProcess layer used for start, stop, kill and restart. getRun below
	 * returns the bare LocalEngineRun for state queries, step requests and file reads.
	 */
	private EngineProcess getProcess(String id) throws Exception {
		return new AsyncEngineProcess(getRun(id));
	}

	/**
	 * Compares normalized absolute paths, so libs/../../x resolves outside the update path and
	 * fails, while libs/a.jar passes. Path.startsWith matches whole path elements, so a sibling
	 * folder update2 does not count as inside update.
	 */
	private static boolean isInsideDir(File dir, File file) {
		Path dirPath = dir.toPath().toAbsolutePath().normalize();
		Path filePath = file.toPath().toAbsolutePath().normalize();
		return filePath.startsWith(dirPath);
	}

	private EngineRun getRun(String id) throws Exception {
		return new LocalEngineRun(operatingSystem, enginesGround.getEngine(id));
	}

	/**
	 * Starts only engines whose settings exist and have autoStart set, and skips those already
	 * STARTED or STARTING; these starts carry null user info. A single exception ends the whole
	 * pass and is only logged.
	 */
	private void enginesAutoStart() {
		try {
			Map<String, InstallationSettings> settingsMap = installationsSettingsManager.getInstallationsSettings();

			List<EngineGround> engines = enginesGround.getEngines();
			for (EngineGround engine : engines) {
				if (!settingsMap.containsKey(engine.getName()))
					continue;

				InstallationSettings engineSettings = settingsMap.get(engine.getName());
				if (!engineSettings.getAutoStart())
					continue;

				EngineProcess engineProcess = getProcess(engine.getEngineId());
				EngineProcessState state = engineProcess.getState();
				if (state != EngineProcessState.STARTED && state != EngineProcessState.STARTING) {
					engineProcess.startProcess(null);
				}
			}
		} catch (Exception e) {
			log.log(Level.WARNING, "Auto start error", e);
		}
	}

	/**
	 * Asks every engine to stop, then polls every 500 ms, dropping each engine from the list once
	 * it reports STOPPED. Whatever is left when the deadline passes is killed, because the list is
	 * shrunk in place and the final loop sees only those engines.
	 */
	public void stopEngines() throws Exception {
		List<EngineGround> engines = enginesGround.getEngines();
		for (EngineGround engine : engines) {
			System.out.println("Stopping engine '" + engine.getName() + "'");
			EngineProcess engineProcess = getProcess(engine.getEngineId());
			engineProcess.stopProcess(null);
		}

		long start = System.currentTimeMillis();
		// The condition means less than 15000 ms have passed: with start = 1000, polling continues
		// while the clock reads below 16000.
		while (!engines.isEmpty() && start > System.currentTimeMillis() - 15000) {
			Thread.sleep(500);
			Iterator<EngineGround> iterator = engines.iterator();
			while (iterator.hasNext()) {
				EngineGround engine = iterator.next();
				EngineProcess engineProcess = getProcess(engine.getEngineId());
				if (engineProcess.getState().equals(EngineProcessState.STOPPED)) {
					System.out.println("Engine '" + engine.getName() + "' stopped");
					iterator.remove();
				}
			}
		}

		for (EngineGround engine : engines) {
			System.out.println("Killing engine '" + engine.getName() + "'");
			EngineProcess engineProcess = getProcess(engine.getEngineId());
			engineProcess.killProcess(null);
		}

		System.out.println("\nFinished.");
	}

	/**
	 * A null or empty auditor URL selects the dummy client. Otherwise the real client gets the
	 * URL, token, node id, timeout and certificate-check flag from the configuration.
	 */
	private DeploymentsAuditorClient createAuditorClient(ReleaseNodeConfiguration configuration) {
		String url = configuration.getAuditorUrl();
		if (url == null || url.isEmpty())
			return new DummyDeploymentsAuditorClientImpl();
		else
			return new DeploymentsAuditorClientImpl(url, configuration.getAuditorToken(), configuration.getAuditorNodeId(), configuration.getAuditorTimeout(), configuration.isAuditorSkipCertificateCheck());
	}

	/**
	 * The hook closes the gate's receivers when the JVM shuts down, including the shutdown started
	 * by System.exit in stopUpdateVersion.
	 */
	private void registerSignalHandler() {
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				gateNode.closeAllReceivers();
			}
		});
	}

}
