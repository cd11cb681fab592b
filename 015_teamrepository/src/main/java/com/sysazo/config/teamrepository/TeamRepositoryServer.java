/*
 * Runs a configuration-repository server that exposes ConfigRepository operations to remote
 * clients over a socket gate. main calls init, which reads the XML configuration, opens the
 * database-backed item storage, adds two root folders to an empty store, wraps the base repository
 * in a chain of decorators, starts the gate and registers this object with an access rule
 * resolver. Most gate methods pass straight into that decorator chain. The update methods work on
 * the deploy directory under the upgrade root: startUpdateVersion empties it and creates libs,
 * uploadNodeVersionJar writes jars into libs, and stopUpdateVersion runs the redeploy script and
 * exits, while skipUpdateVersion discards the uploads.
 */
package com.sysazo.config.teamrepository;

import com.sysazo.config.api.FileInfo;
import com.sysazo.config.api.TransferableFileStorage;
import com.sysazo.config.api.hub.ConfigDir;
import com.sysazo.config.api.hub.ConfigItemOperationType;
import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.api.hub.ConfigItemsBulk;
import com.sysazo.config.api.hub.ConfigRepository;
import com.sysazo.config.api.hub.EngineModule;
import com.sysazo.config.api.hub.GetMultipleItemsType;
import com.sysazo.config.api.hub.Release;
import com.sysazo.config.api.system.OperatingSystemFactory;
import com.sysazo.config.core.ConfigStorages;
import com.sysazo.config.core.FileSystemConfigFilesStorage;
import com.sysazo.config.core.configuratormodel.ConfiguratorModelConfigRepository;
import com.sysazo.config.core.repositories.BaseConfigRepository;
import com.sysazo.config.core.repositories.DisableReleaseEditConfigRepository;
import com.sysazo.config.core.repositories.FinalizeItemsConfigRepository;
import com.sysazo.config.core.repositories.HasContentConfigRepository;
import com.sysazo.config.core.repositories.LinkableItemsConfigRepository;
import com.sysazo.config.core.repositories.RecurseConsistencyConfigRepository;
import com.sysazo.config.jgate.SocketGateNode;
import com.sysazo.config.jgate.annotations.GateClass;
import com.sysazo.config.jgate.annotations.GateMethod;
import com.sysazo.config.jgate.annotations.UserName;
import com.sysazo.config.jgate.configuration.GateNodeConfiguration;
import com.sysazo.config.jgate.proxy.ServiceCallMethodHandler;
import com.sysazo.config.jgate.util.GateUtils;
import com.sysazo.config.settings.SettingsProvider;
import com.sysazo.config.utils.DOMUtils;
import com.sysazo.config.utils.FileUtils;
import com.sysazo.config.utils.streams.SizedInputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@GateClass(ConfigRepository.class)
public class TeamRepositoryServer {
	/**
	 * Outermost decorator built in init; every delegating gate method calls through it.
	 */
	private ConfigRepository wrappedConfigRepository;
	private SocketGateNode gateNode;
	private TeamRepositoryConfiguration configuration;
	private TeamRepositoryStorage itemStorage;
	/**
	 * Checked by startUpdateVersion and cleared by skipUpdateVersion.
	 */
	private boolean updating;

	/**
	 * args[0] must be the path of the XML configuration file; calling with no argument throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void main(String args[]) throws Exception {
		TeamRepositoryServer teamRepositoryServer = new TeamRepositoryServer();
		teamRepositoryServer.init(args[0]);
	}

	/**
	 * Each step uses what the one before it built: configuration, then storage, then the
	 * repository chain, then the gate that serves it.
	 */
	private void init(String configFilePath) throws Exception {
		configuration = new TeamRepositoryConfiguration(DOMUtils.parseFile(
				configFilePath).getDocumentElement());

		itemStorage = new TeamRepositoryStorage(configuration
				.getDbConnectionConfiguration());

		ConfigStorages storages = new ConfigStorages(
				new FileSystemConfigFilesStorage(configuration
						.getRepositoryRoot(), false), itemStorage);

		// Uses the absence of any CONFIGURATOR_FOLDER record as the sign of an empty store, so the
		// "Configurations" and "Users" roots are added on first start only and a restart finds
		// them and skips this block.
		if (storages.getItemsStorage().getItems(
				new ConfigItemRecord(
						ConfigItemRecordType.CONFIGURATOR_FOLDER, "")).size() == 0) {
			storages.getItemsStorage().addGenericConfigItemRecord(
					new ConfigItemRecord(null, "Configurations",
							ConfigItemRecordType.CONFIGURATOR_FOLDER, "", true));
			storages.getItemsStorage()
					.addGenericConfigItemRecord(
							new ConfigItemRecord(null, "Users",
									ConfigItemRecordType.CONFIGURATOR_USERS_FOLDER,
									"", true));
		}

		// BaseConfigRepository is innermost and works on the storages under the configured
		// repository id; each wrapper receives a call before the one it wraps, and
		// RecurseConsistencyConfigRepository is applied twice.
		wrappedConfigRepository = new RecurseConsistencyConfigRepository(
				new RecurseConsistencyConfigRepository(
						new DisableReleaseEditConfigRepository(
								new LinkableItemsConfigRepository(
										new ConfiguratorModelConfigRepository(
												new FinalizeItemsConfigRepository(
														new HasContentConfigRepository(
																new BaseConfigRepository(
																		storages,
																		configuration
																				.getRepositoryId()))))))));

		GateNodeConfiguration gateNodeConfiguration = new GateNodeConfiguration();
		gateNodeConfiguration.addInt("CLIENT_CALLING_TIMEOUT", 10000);
		
		gateNode = new SocketGateNode(gateNodeConfiguration);
		gateNode.runAsServer(configuration.getGateServerConfiguration());
		// Registers this instance under the proxy interface name, so the @GateMethod methods below
		// are what remote clients reach.
		gateNode
				.registerService(this,
						"com.sysazo.config.api.team.TeamRepositoryServerProxy");

		// The resolver gets the item storage and the configuration so it can decide access for
		// calls to this service.
		gateNode
				.setRuleResolverToService("", new TeamRepositoryAccessRuleResolver(
						itemStorage, configuration));

		
		System.out.println("************************************");
		System.out.println("Team repository 2.0 started");
		System.out.println("************************************");

		registerSignalHandler();

	}

	@GateMethod
	public String doOperation(ConfigItemOperationType operation,
			ConfigItemRecord fromItem, List<ConfigItemRecord> path)
			throws Exception {
		return wrappedConfigRepository.doOperation(operation, fromItem, path);
	}

	@GateMethod
	@UserName
	public boolean canUserEditOnPath(List<ConfigItemRecord> path, String userName)
			throws Exception {
		// The user name comes from the gate through @UserName; "admin" is allowed on every path,
		// and any other user is checked against the rights in the item storage.
		if (userName.equals("admin")) {
			return true;
		}
		return itemStorage.checkRights(userName, path);
	}

	@GateMethod
	public void importOperationWithStream(ConfigItemOperationType operation,
			ConfigItemRecord item, List<ConfigItemRecord> path,
			SizedInputStream inputStream) throws Exception {
		// Passes null for the fifth argument of the wrapped call.
		wrappedConfigRepository.importOperationWithStream(operation, item,
				path, inputStream, null);
	}

	@GateMethod
	public boolean checkOperation(ConfigItemOperationType operation,
			ConfigItemRecord fromItem, List<ConfigItemRecord> path)
			throws Exception {
		return wrappedConfigRepository.checkOperation(operation, fromItem, path);
	}

	@GateMethod
	public List<ConfigItemRecord> getItems(List<ConfigItemRecord> path,
			String originName) throws Exception {
		return wrappedConfigRepository.getItems(path, originName);
	}

	@GateMethod
	public ConfigItemRecord getItem(ConfigItemRecord originalItem,
			String originName) throws Exception {
		return wrappedConfigRepository.getItem(originalItem, originName);
	}

	@GateMethod
	public List<ConfigDir> getDirs(List<ConfigItemRecord> path, String originName)
			throws Exception {
		List<ConfigDir> dirs = wrappedConfigRepository.getDirs(path, originName);
		// beforeSerialization is called on each directory before the list is sent back over the
		// gate.
		for (ConfigDir dir : dirs) {
			dir.beforeSerialization();
		}
		return dirs;
	}

	@GateMethod
	public SizedInputStream downloadDir(ConfigItemRecord path, String originName)
			throws Exception {
		return wrappedConfigRepository.downloadDir(path, originName);
	}

	@GateMethod
	public SizedInputStream readItemWithContent(List<ConfigItemRecord> path,
			String originName) throws Exception {
		return wrappedConfigRepository.readItemWithContent(path, originName);
	}

	@GateMethod
	public FileInfo getFileInfo(List<ConfigItemRecord> path, String name)
			throws Exception {
		return wrappedConfigRepository.getFileInfo(path, name);
	}

	@GateMethod
	public String getRepositoryId() throws Exception {
		return configuration.getRepositoryId();
	}

	@GateMethod
	public void setAllRepositories(List<ConfigRepository> configRepositories)
			throws Exception {

	}

	@GateMethod
	public Release getRelease(String path, TransferableFileStorage storage,
			File modulesCacheDir) throws Exception {
		return null;
	}

	@GateMethod
	public List<EngineModule> getModules(String uri) throws Exception {
		return null;
	}

	@GateMethod
	public ConfigItemsBulk getMultipleItems(List<List<ConfigItemRecord>> paths,
			String originName, GetMultipleItemsType getMultipleItemsType)
			throws Exception {
		return wrappedConfigRepository.getMultipleItems(paths, originName,
				getMultipleItemsType);
	}

	@GateMethod
	public String getVersion() throws Exception {
		return "31";
	}

	/**
	 * Deletes the whole deploy directory and recreates it with an empty libs subdirectory, so a
	 * new update starts without jars from an earlier upload.
	 */
	@GateMethod
	public void startUpdateVersion() throws Exception {
		if (updating) {
			throw new Exception("Update in progress");
		} else {
			FileUtils.deleteDir(configuration.getUpdatePath());
			configuration.getUpdatePath().mkdir();
			File libs = new File(configuration.getUpdatePath(), "libs");
			libs.mkdir();
		}
	}

	/**
	 * Leaves deploy empty and without libs, so startUpdateVersion must run again before
	 * uploadNodeVersionJar can open a file there.
	 */
	@GateMethod
	public void skipUpdateVersion() throws Exception {
		updating = false;
		FileUtils.deleteDir(configuration.getUpdatePath());
		configuration.getUpdatePath().mkdir();
	}

	/**
	 * Runs redeploy.sh from the upgrade root, then ends the JVM with status 1; the exit triggers
	 * the shutdown hook registered in init.
	 */
	@GateMethod
	public void stopUpdateVersion() throws Exception {
		OperatingSystemFactory.getCurrentOperatingSystem(new SettingsProvider())
				.runScriptNatively(configuration.getUpgradeRoot(),
						"redeploy.sh");
		System.exit(1);
	}

	@GateMethod
	public void uploadNodeVersionJar(String fileName,
			SizedInputStream inputStream) throws Exception {
		FileOutputStream fos = null;
		File libs = new File(configuration.getUpdatePath(), "libs");
		File jar = new File(libs, fileName);
		// Compares canonical paths so that the jar can only land directly in libs: "a.jar" passes,
		// while "../a.jar" resolves to deploy and "sub/a.jar" to libs/sub, and both are rejected.
		if (!libs.getCanonicalFile().equals(
				jar.getCanonicalFile().getParentFile())) {
			throw new Exception("Invalid file name: " + fileName);
		}
		try {
			fos = new FileOutputStream(jar);
			// Copies inputStream.getSize() bytes from the client stream into the jar file.
			GateUtils
					.inputStreamToOutputStreamWithHandler(inputStream, fos,
							(ServiceCallMethodHandler) null, "", inputStream.getSize(), 10000);
		} catch (Exception e) {
			// On a failed copy, closes the stream and deletes the partial jar before rethrowing,
			// so libs keeps no truncated file.
			if (fos != null) {
				fos.close();
			}
			jar.delete();
			e.printStackTrace();
			throw e;
		}
	}

	// SIGNAL HANDLER

	private void registerSignalHandler() {
		// Runs on normal JVM shutdown, including the System.exit in stopUpdateVersion, and closes
		// the gate receivers.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				TeamRepositoryServer.this.stop();
			}
		});
	}

	private void stop() {
		gateNode.closeAllReceivers();
	}
}
