/*
 * Builds a release node's configuration from an XML element, reading every value once in the
 * constructor and throwing an exception when the repository, server, access or engine child is
 * missing or the port range is invalid. Engine values are then copied into an in-memory Settings
 * object held by one SettingsProvider. getTransferableNodeConfiguration exports a subset of the
 * fields, and changeFromTransferable writes such a subset back and rebuilds the provider's
 * settings, so the two methods form a round trip. Java options are kept as an array and joined
 * with spaces only in the transferable form.
 */
package com.sysazo.config.node;

import com.sysazo.config.api.StaticTransferableFileStorage;
import com.sysazo.config.api.TransferableFileStorage;
import com.sysazo.config.api.node.TransferableReleaseNodeConfiguration;
import com.sysazo.config.auditor.api.DeploymentsAuditorConfiguration;
import com.sysazo.config.jgate.GateServerConfiguration;
import com.sysazo.config.settings.InMemorySettings;
import com.sysazo.config.settings.Settings;
import com.sysazo.config.settings.SettingsProvider;
import com.sysazo.config.utils.DOMUtils;
import com.sysazo.config.utils.FileUtils;
import com.sysazo.config.utils.StringUtils;

import java.io.File;

import org.w3c.dom.Node;

/**
 * Конфигурация release-ноды <br/>
 *
 */
@SuppressWarnings("unused")
public class ReleaseNodeConfiguration {

	private File root;
	private File deploymentsRoot;
	private String userName;
	private String password;
	private String javaBinDir;
	private String[] javaOpts;
	private String oracleLibraryDir;
	private String oracleDriverPath;
	private String oracleDriverTimezone;
	/**
	 * Read from the engine element with a default of 60000; the transferable round trip neither
	 * exports nor changes it.
	 */
	private int cachedDuration;
	private boolean crashEngineOnOutOfMemory;
	/**
	 * Defaults to 120000 and, like cachedDuration, is not part of the transferable round trip.
	 */
	private int keepAliveCheckInterval;
	private File nodeRoot;
	private DeploymentsAuditorConfiguration auditorConfiguration;
	private TransferableFileStorage jarStorage;
	private TransferableFileStorage dirStorage;
	private int minPort;
	private int maxPort;
	/**
	 * The provider instance is never replaced after construction; changeFromTransferable only
	 * swaps the settings it holds.
	 */
	private final SettingsProvider settingsProvider;
	private int maxAuditLogSize;

	private GateServerConfiguration gateServerConfiguration;

	public static final int DEFAULT_CACHED_DURATION = 60000;

	public ReleaseNodeConfiguration(Node root)
			throws Exception {

		Node repository = DOMUtils.getOneNodeChild(root, "repository");
		if (repository == null)
			throw new Exception("Required 'repository' element not found in configuration");

		// The repository root defaults to the relative path "root", and both file storages and the
		// deployments directory sit under it; only the deployments directory is created or checked
		// here.
		this.root = new File(DOMUtils.getParameter(repository, "root", "root"));
		jarStorage = new StaticTransferableFileStorage(new File(this.root, "jars"));
		dirStorage = new StaticTransferableFileStorage(new File(this.root, "dirs"));
		deploymentsRoot = FileUtils.ensureDirectory(this.root, "deployments");

		// nodeRoot falls back to the current directory both when the upgrade element is absent and
		// when it lacks a nodeRoot parameter.
		String nodeRootStr = ".";

		Node upgrade = DOMUtils.getOneNodeChild(root, "upgrade");

		if (upgrade != null)
			nodeRootStr = DOMUtils.getParameter(upgrade, "nodeRoot", ".");

		nodeRoot = new File(nodeRootStr);

		Node paramsBean = DOMUtils.getOneNodeChild(root, "server");
		if (paramsBean == null)
			throw new Exception("Required 'server' element not found in configuration");

		gateServerConfiguration = new GateServerConfiguration(paramsBean);

		Node accessNode = DOMUtils.getOneNodeChild(root, "access");
		if (accessNode == null)
			throw new Exception("Required 'access' element not found in configuration");

		userName = DOMUtils.getParameter(accessNode, "user");
		password = DOMUtils.getParameter(accessNode, "password");

		Node engineNode = DOMUtils.getOneNodeChild(root, "engine");
		if (engineNode == null)
			throw new Exception("Required 'engine' element not found in configuration");

		javaBinDir = DOMUtils.getParameter(engineNode, "javaBinDir", "/opt/sysazo/java/bin");
		oracleLibraryDir = DOMUtils.getParameter(engineNode, "oracleLibraryDir", "");
		oracleDriverPath = DOMUtils.getParameter(engineNode, "oracleDriverPath", "");
		oracleDriverTimezone = DOMUtils.getParameter(engineNode, "oracleDriverTimezone", "");
		crashEngineOnOutOfMemory = DOMUtils.getBooleanParameter(engineNode, "crashOnOutOfMemory", false);
		keepAliveCheckInterval = DOMUtils.getIntParameter(engineNode, "keepAliveCheckInterval", 120_000);
		minPort = DOMUtils.getIntParameter(engineNode, "minPort", 8311);
		maxPort = DOMUtils.getIntParameter(engineNode, "maxPort", 8399);
		maxAuditLogSize = DOMUtils.getIntParameter(engineNode, "maxAuditLogSize", 50_000);
		cachedDuration = DOMUtils.getIntParameter(engineNode, "cachedDuration", DEFAULT_CACHED_DURATION);
		// With the defaults 8311 and 8399 the difference is 88; a negative difference means the
		// bounds are reversed.
		int portDiff = maxPort - minPort;

		if (portDiff < 0)
			throw new Exception("Max port must be equal or greater than min port");

		// Each bound must exceed 1024, so a minPort of 1024 is rejected even when maxPort is 8399.
		if (minPort <= 1024 || maxPort <= 1024)
			throw new Exception("Port must be greater than 1024");

		// A missing or empty javaOpts yields an empty array, so the later String.join gives ""
		// rather than failing on null.
		String opts = DOMUtils.getParameter(engineNode, "javaOpts");
		if (opts != null && !opts.isEmpty())
			javaOpts = StringUtils.parseCommandline(opts);
		else
			javaOpts = new String[0];

		// Without an auditor element auditorConfiguration stays null, and getAuditorConfiguration
		// returns null.
		Node audit = DOMUtils.getOneNodeChild(root, "auditor");

		if (audit != null) {
			auditorConfiguration = new DeploymentsAuditorConfiguration();
			auditorConfiguration.loadFromXml(audit);
		}

		// Must run last because createSettings reads deploymentsRoot, javaOpts and both ports,
		// which are only set above.
		settingsProvider = new SettingsProvider(createSettings());
	}

	/**
	 * Copies only the engine-related fields; cachedDuration, keepAliveCheckInterval and
	 * maxAuditLogSize do not go into the settings.
	 */
	private Settings createSettings() {

		InMemorySettings settings = new InMemorySettings();

		settings.setDeploymentsDir(deploymentsRoot.getAbsolutePath());
		settings.setJavaPath(javaBinDir);
		settings.setJavaOpts(javaOpts);
		settings.setOracleLibraryPath(oracleLibraryDir);
		settings.setOracleDriverPath(oracleDriverPath);
		settings.setOracleDriverTimezone(oracleDriverTimezone);
		settings.setCrashEngineOnOutOfMemory(crashEngineOnOutOfMemory);
		settings.setMinEngineControlPort(minPort);
		settings.setMaxEngineControlPort(maxPort);

		return settings;
	}

	public File getRoot() {
		return root;
	}

	public File getDeploymentsRoot() {
		return deploymentsRoot;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public GateServerConfiguration getGateServerConfiguration() {
		return gateServerConfiguration;
	}

	public TransferableFileStorage getJarStorage() {
		return jarStorage;
	}

	public TransferableFileStorage getDirStorage() {
		return dirStorage;
	}

	public String getJavaBinDir() {
		return javaBinDir;
	}

	public String getOracleLibraryDir() {
		return oracleLibraryDir;
	}

	public String getOracleDriverPath() {
		return oracleDriverPath;
	}

	public int getKeepAliveCheckInterval() {
		return keepAliveCheckInterval;
	}

	public File getNodeRoot() {
		return nodeRoot;
	}

	/**
	 * Builds a new File on each call; with the default nodeRoot this is "./deploy".
	 */
	public File getUpdatePath() {
		return new File(nodeRoot, "deploy");
	}

	public DeploymentsAuditorConfiguration getAuditorConfiguration() {
		return auditorConfiguration;
	}

	public SettingsProvider getSettingsProvider() {
		return settingsProvider;
	}

	public boolean isCrashEngineOnOutOfMemory() {
		return crashEngineOnOutOfMemory;
	}

	public String[] getJavaOpts() {
		return javaOpts;
	}

	public String getOracleDriverTimezone() {
		return oracleDriverTimezone;
	}

	public int getMinPort() {
		return minPort;
	}

	public int getMaxPort() {
		return maxPort;
	}

	/**
	 * The int field is widened to long on return.
	 */
	public long getMaxAuditLogSize() {
		return maxAuditLogSize;
	}

	/**
	 * Exports only the fields that changeFromTransferable accepts back; repository paths,
	 * credentials, gate server settings, keep-alive and cached duration stay local.
	 */
	public TransferableReleaseNodeConfiguration getTransferableNodeConfiguration() {

		TransferableReleaseNodeConfiguration result = new TransferableReleaseNodeConfiguration();

		result.setOracleLibraryDir(oracleLibraryDir);
		result.setOracleDriverPath(oracleDriverPath);
		result.setOracleDriverTimezone(oracleDriverTimezone);
		result.setJavaBinDir(javaBinDir);
		// The array is flattened with single spaces, for example ["-Xmx1g", "-Dx=1"] becomes
		// "-Xmx1g -Dx=1", and changeFromTransferable parses it back with parseCommandline.
		result.setJavaOpts(String.join(" ", javaOpts));
		result.setCrashEngineOnOutOfMemory(crashEngineOnOutOfMemory);
		result.setAuditorConfiguration(auditorConfiguration);
		result.setMaxPort(maxPort);
		result.setMinPort(minPort);
		result.setMaxAuditLogSize(maxAuditLogSize);
		return result;
	}

	/**
	 * Overwrites the fields received from a transferable configuration and then rebuilds the
	 * settings held by the existing provider.
	 */
	public void changeFromTransferable(TransferableReleaseNodeConfiguration newConfig) {

		oracleLibraryDir = newConfig.getOracleLibraryDir();
		oracleDriverPath = newConfig.getOracleDriverPath();
		oracleDriverTimezone = newConfig.getOracleDriverTimezone();
		javaBinDir = newConfig.getJavaBinDir();
		javaOpts = StringUtils.parseCommandline(newConfig.getJavaOpts());
		crashEngineOnOutOfMemory = newConfig.isCrashEngineOnOutOfMemory();
		auditorConfiguration = newConfig.getAuditorConfiguration();
		maxPort = newConfig.getMaxPort();
		minPort = newConfig.getMinPort();
		// Runs after javaOpts, the paths and both ports are assigned, so the new Settings reflect
		// them; maxAuditLogSize is assigned afterwards, which is harmless because createSettings
		// does not read it.
		settingsProvider.setSettings(createSettings());
		maxAuditLogSize = newConfig.getMaxAuditLogSize();
	}

	/**
	 * The int field, 60000 by default, is widened to long.
	 */
	public long getCachedDuration() {
		return cachedDuration;
	}
}
