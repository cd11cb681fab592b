/*
 * Builds the node's configuration from an XML element and keeps it for later lookups. The
 * constructor requires repository, server, access and engine children, reads optional upgrade and
 * auditor children, and rejects port ranges below 1025 or with the minimum above the maximum.
 * Engine launch values are copied into an InMemorySettings held by a SettingsProvider.
 * getTransferableNodeConfiguration exports the changeable subset, and changeFromTransferable
 * writes that subset back and replaces the provider's settings, so the two must cover the same
 * fields.
 */
package com.sysazo.config.node;

import com.sysazo.config.api.StaticTransferableFileStorage;
import com.sysazo.config.api.TransferableFileStorage;
import com.sysazo.config.api.node.TransferableReleaseNodeConfiguration;
import com.sysazo.config.jgate.GateServerConfiguration;
import com.sysazo.config.settings.InMemorySettings;
import com.sysazo.config.settings.Settings;
import com.sysazo.config.settings.SettingsProvider;
import com.sysazo.config.utils.DOMUtils;
import com.sysazo.config.utils.FileUtils;
import com.sysazo.config.utils.StringUtils;

import java.io.File;

import org.w3c.dom.Node;

public class ReleaseNodeConfiguration
{
	/**
	 * Repository directory. Only the constructor sets it, together with the storages and
	 * deploymentsRoot under it; later changes cannot move it.
	 */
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
	 * Read from the engine element, defaulting to DEFAULT_CACHED_DURATION; neither the
	 * transferable form nor createSettings carries it.
	 */
	private int cachedDuration;
	private boolean crashEngineOnOutOfMemory;
	/**
	 * Taken as a raw integer with a default of 120000; no unit conversion is done in this class,
	 * and it is not in the transferable form.
	 */
	private int keepAliveCheckInterval;
	private File nodeRoot;
	private boolean isAuditorEnabled;
	private String auditorUrl;
	private String auditorToken;
	private String auditorNodeId;
	private int auditorTimeout;
	private boolean auditorSkipCertificateCheck;
	private TransferableFileStorage jarStorage;
	private TransferableFileStorage dirStorage;
	private int minPort;
	private int maxPort;
	/**
	 * Final: changeFromTransferable swaps the settings inside it rather than replacing the
	 * provider, so holders of this provider see the new values.
	 */
	private final SettingsProvider settingsProvider;
	private int maxAuditLogSize;

	private GateServerConfiguration gateServerConfiguration;

	/**
	 * 1000 * 60 gives 60000.
	 */
	public static final int DEFAULT_CACHED_DURATION = 1000 * 60;

	public ReleaseNodeConfiguration(Node node) throws Exception
	{
		// Repository
		Node repositoryNode = DOMUtils.getOneNodeChild(node, "repository");
		if (repositoryNode == null)
			throw new Exception("Required 'repository' element not found in configuration");
		// The repository path defaults to the relative path "root" when the parameter is absent.
		root = new File(DOMUtils.getParameter(repositoryNode, "root", "root"));

		jarStorage = new StaticTransferableFileStorage(new File(root, "jars"));
		dirStorage = new StaticTransferableFileStorage(new File(root, "dirs"));

		// The jar and dir storages and the deployments directory all sit side by side under root.
		deploymentsRoot = FileUtils.ensureDirectory(root, "deployments");

		// Upgrade
		String nodeRootStr = ".";
		Node upgradeNode = DOMUtils.getOneNodeChild(node, "upgrade");
		if (upgradeNode != null)
			nodeRootStr = DOMUtils.getParameter(upgradeNode, "nodeRoot", ".");
		// Without an upgrade element, the node root is ".", so getUpdatePath resolves to
		// "./deploy" against the working directory.
		nodeRoot = new File(nodeRootStr);

		// server
		Node serverNode = DOMUtils.getOneNodeChild(node, "server");
		if (serverNode == null)
			throw new Exception("Required 'server' element not found in configuration");
		gateServerConfiguration = new GateServerConfiguration(serverNode);

		// Access
		Node accessNode = DOMUtils.getOneNodeChild(node, "access");
		if (accessNode == null)
			throw new Exception("Required 'access' element not found in configuration");
		// No default is given for user and password, unlike most other parameters here.
		userName = DOMUtils.getParameter(accessNode, "user");
		password = DOMUtils.getParameter(accessNode, "password");

		// Engine
		Node engineNode = DOMUtils.getOneNodeChild(node, "engine");
		if (engineNode == null)
			throw new Exception("Required 'engine' element not found in configuration");
		javaBinDir = DOMUtils.getParameter(engineNode, "javaBinDir", "/opt/sysazo/java/bin");
		oracleLibraryDir = DOMUtils.getParameter(engineNode, "oracleLibraryDir", "");
		oracleDriverPath = DOMUtils.getParameter(engineNode, "oracleDriverPath", "");
		oracleDriverTimezone = DOMUtils.getParameter(engineNode, "oracleDriverTimezone", "");
		crashEngineOnOutOfMemory = DOMUtils.getBooleanParameter(engineNode, "crashOnOutOfMemory", false);
		// This value is read on its own and is not checked against any range.
		keepAliveCheckInterval = DOMUtils.getIntParameter(engineNode, "keepAliveCheckInterval", 120000);
		minPort = DOMUtils.getIntParameter(engineNode, "minPort", 8311);
		maxPort = DOMUtils.getIntParameter(engineNode, "maxPort", 8399);
		maxAuditLogSize = DOMUtils.getIntParameter(engineNode, "maxAuditLogSize", 50000);
		cachedDuration = DOMUtils.getIntParameter(engineNode, "cachedDuration", ReleaseNodeConfiguration.DEFAULT_CACHED_DURATION);
		// A single-port range is allowed: minPort 8311 and maxPort 8311 give portDiff 0 and pass,
		// while 8399 and 8311 give -88 and fail.
		int portDiff = maxPort - minPort;
		if (portDiff < 0)
			throw new Exception("Max port must be equal or greater than min port");
		// Both bounds must be above 1024, so a range of 1024 to 8399 is rejected even though
		// maxPort is fine.
		if (minPort <= 1024 || maxPort <= 1024)
			throw new Exception("Port must be greater than 1024");

		// java options
		String javaOptsStr = DOMUtils.getParameter(engineNode, "javaOpts");
		// An absent or empty option string yields an empty array, never null, so String.join in
		// getTransferableNodeConfiguration gets a real array.
		if (javaOptsStr != null && !javaOptsStr.isEmpty())
		{
			javaOpts = StringUtils.parseCommandline(javaOptsStr);
		}
		else
		{
			javaOpts = new String[0];
		}

		// Auditor
		Node auditorNode = DOMUtils.getOneNodeChild(node, "auditor");
		// Without an auditor element the auditor is disabled and its url, token and node id stay
		// null, with timeout 0; the transferable form carries these as they are.
		if (auditorNode != null)
		{
			isAuditorEnabled = DOMUtils.getBooleanParameter(auditorNode, "enabled");
			auditorUrl = DOMUtils.getParameter(auditorNode, "url");
			// Whitespace around the token is trimmed here, when it is read from XML.
			auditorToken = DOMUtils.getParameter(auditorNode, "token", "").trim();
			auditorNodeId = DOMUtils.getParameter(auditorNode, "nodeId", "");
			auditorTimeout = DOMUtils.getIntParameter(auditorNode, "timeout", 5000);
			auditorSkipCertificateCheck = DOMUtils.getBooleanParameter(auditorNode, "skipCertificateCheck", false);
		}
		else
		{
			isAuditorEnabled = false;
		}

		// Must be the last step: createSettings reads deploymentsRoot and the engine fields, which
		// are only set above.
		this.settingsProvider = new SettingsProvider(this.createSettings());

	}

	/**
	 * Builds a new settings object from the current field values; changeFromTransferable calls it
	 * again after updating the fields.
	 */
	private Settings createSettings()
	{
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

	public File getRoot()
	{
		return root;
	}

	public File getDeploymentsRoot()
	{
		return deploymentsRoot;
	}

	public String getUserName()
	{
		return userName;
	}

	public String getPassword()
	{
		return password;
	}

	public GateServerConfiguration getGateServerConfiguration()
	{
		return gateServerConfiguration;
	}

	public TransferableFileStorage getJarStorage()
	{
		return jarStorage;
	}

	public TransferableFileStorage getDirStorage()
	{
		return dirStorage;
	}

	public String getJavaBinDir()
	{
		return javaBinDir;
	}

	public String getOracleLibraryDir()
	{
		return oracleLibraryDir;
	}

	public String getOracleDriverPath()
	{
		return oracleDriverPath;
	}

	public int getKeepAliveCheckInterval()
	{
		return keepAliveCheckInterval;
	}

	public File getNodeRoot()
	{
		return nodeRoot;
	}

	/**
	 * Built anew from nodeRoot on each call.
	 */
	public File getUpdatePath()
	{
		return new File(nodeRoot, "deploy");
	}

	public String getAuditorUrl()
	{
		return auditorUrl;
	}

	public String getAuditorToken()
	{
		return auditorToken;
	}

	public int getAuditorTimeout()
	{
		return auditorTimeout;
	}

	public boolean isAuditorSkipCertificateCheck()
	{
		return auditorSkipCertificateCheck;
	}

	public String getAuditorNodeId()
	{
		return auditorNodeId;
	}

	public SettingsProvider getSettingsProvider()
	{
		return settingsProvider;
	}

	public boolean isAuditorEnabled()
	{
		return isAuditorEnabled;
	}

	public boolean isCrashEngineOnOutOfMemory()
	{
		return crashEngineOnOutOfMemory;
	}

	public String[] getJavaOpts()
	{
		return javaOpts;
	}

	public String getOracleDriverTimezone()
	{
		return oracleDriverTimezone;
	}

	public int getMinPort()
	{
		return minPort;
	}

	public int getMaxPort()
	{
		return maxPort;
	}

	/**
	 * Stored as an int and widened to long on return.
	 */
	public long getMaxAuditLogSize()
	{
		return maxAuditLogSize;
	}

	/**
	 * Exports only the fields changeFromTransferable can change; repository paths, access data,
	 * cached duration and keep-alive interval stay out.
	 */
	public TransferableReleaseNodeConfiguration getTransferableNodeConfiguration()
	{
		TransferableReleaseNodeConfiguration result = new TransferableReleaseNodeConfiguration();
		result.setOracleLibraryDir(oracleLibraryDir);
		result.setOracleDriverPath(oracleDriverPath);
		result.setOracleDriverTimezone(oracleDriverTimezone);
		result.setJavaBinDir(javaBinDir);
		// Options are joined with single spaces, and changeFromTransferable splits them again with
		// StringUtils.parseCommandline.
		result.setJavaOpts(String.join(" ", javaOpts));
		result.setCrashEngineOnOutOfMemory(crashEngineOnOutOfMemory);
		result.setAuditorEnabled(isAuditorEnabled);
		result.setAuditorUrl(auditorUrl);
		result.setAuditorToken(auditorToken);
		result.setAuditorNodeId(auditorNodeId);
		result.setAuditorTimeout(auditorTimeout);
		result.setAuditorSkipCertificateCheck(auditorSkipCertificateCheck);
		result.setMaxPort(maxPort);
		result.setMinPort(minPort);
		result.setMaxAuditLogSize(maxAuditLogSize);

		return result;
	}

	/**
	 * Port bounds taken from here are not checked again the way the constructor checks them.
	 */
	public void changeFromTransferable(TransferableReleaseNodeConfiguration newConfig)
	{
		oracleLibraryDir = newConfig.getOracleLibraryDir();
		oracleDriverPath = newConfig.getOracleDriverPath();
		oracleDriverTimezone = newConfig.getOracleDriverTimezone();
		javaBinDir = newConfig.getJavaBinDir();
		javaOpts = StringUtils.parseCommandline(newConfig.getJavaOpts());
		crashEngineOnOutOfMemory = newConfig.isCrashEngineOnOutOfMemory();
		isAuditorEnabled = newConfig.isAuditorEnabled();
		auditorUrl = newConfig.getAuditorUrl();
		auditorToken = newConfig.getAuditorToken();
		auditorNodeId = newConfig.getAuditorNodeId();
		auditorTimeout = newConfig.getAuditorTimeout();
		auditorSkipCertificateCheck = newConfig.isAuditorSkipCertificateCheck();
		maxPort = newConfig.getMaxPort();
		minPort = newConfig.getMinPort();
		// Comes after every field that createSettings reads has been updated, so the new settings
		// match. maxAuditLogSize is not part of Settings, so setting it afterwards changes nothing
		// there.
		settingsProvider.setSettings(createSettings());
		maxAuditLogSize = newConfig.getMaxAuditLogSize();
	}

	public long getCachedDuration()
	{
		return cachedDuration;
	}
}
