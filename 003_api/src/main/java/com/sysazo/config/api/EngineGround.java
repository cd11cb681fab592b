/*
 * Describes one deployed engine: its directory, port, ids, name, release, Java settings, deployer
 * and deploy time, read from and written as an engine XML element. Each constructor registers a
 * start consumer that writes the started process's pid to engine.pid inside the engine directory.
 * Callers get these consumers from getStartConsumers to hand to the code that launches the
 * process. Release features are kept in engine_features.xml in the same directory, and deletion is
 * delegated to the owning EnginesGround by engine id.
 */
package com.sysazo.config.api;

import com.sysazo.config.utils.DOMUtils;
import com.sysazo.config.utils.FileUtils;
import com.sysazo.config.utils.JavaVersionChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

public class EngineGround {

	private File file;
	private int port;
	private String engineId;
	private String externalId;
	private String releaseName;
	private String releaseJavaVersion;
	private String pathToJavaBinDir;
	private String name;
	private UserInfo userInfo;
	private Date deployed;
	private File persistenceRoot;
	private EnginesGround enginesGround;
	private static final Logger log = LoggerFactory.getLogger(EngineGround.class.getName());
	/**
	 * This mutable list is returned as-is by getStartConsumers, so additions made through either
	 * path are seen by whoever launches the process.
	 */
	private final List<Consumer<Process>> startConsumers = new ArrayList<>();

	/**
	 * Neither this nor the no-argument constructor sets file, so setFile must come before a
	 * process starts for engine.pid to land in the engine directory.
	 */
	public EngineGround(EnginesGround enginesGround) {
		this.enginesGround = enginesGround;
		addPidListener();
	}

	public EngineGround(File file) throws Exception {
		this.file = file;
		// Parse or read errors on engine.xml propagate out of the constructor.
		loadFromXml(DOMUtils.parseFile(new File(file, "engine.xml").getAbsolutePath()).getDocumentElement());
		addPidListener();
	}

	public EngineGround() {
		addPidListener();
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getReleaseJavaVersion() {
		return releaseJavaVersion;
	}

	public void setReleaseJavaVersion(String releaseJavaVersion) {
		this.releaseJavaVersion = releaseJavaVersion;
	}

	public String getEngineId() {
		return engineId;
	}

	public void setEngineId(String engineId) {
		this.engineId = engineId;
	}

	public void loadFromXml(org.w3c.dom.Node node) {
		// A missing port defaults to 9999.
		port = DOMUtils.getIntParameter(node, "port", 9999);
		engineId = DOMUtils.getParameter(node, "engineId");
		externalId = DOMUtils.getParameter(node, "externalId");
		name = DOMUtils.getParameter(node, "name");
		releaseName = DOMUtils.getParameter(node, "releaseName");
		releaseJavaVersion = DOMUtils.getParameter(node, "releaseJavaVersion");
		pathToJavaBinDir = DOMUtils.getParameter(node, "pathToJavaBinDir");

		long timestamp = DOMUtils.getLongParameter(node, "deployedTimestamp", 0);
		// A zero or missing timestamp leaves deployed unchanged, null on a fresh instance; only
		// deployedTimestamp is read, not the formatted deployed text.
		if (timestamp > 0) {
			deployed = new Date(timestamp);
		}

		Node userInfoNode = DOMUtils.getOneNodeChild(node, "userInfo");
		// Without a userInfo child, any existing userInfo is kept.
		if (userInfoNode != null) {
			userInfo = UserInfo.fromXml(userInfoNode);
		}
	}

	public String saveToXml() {
		StringBuilder builder = new StringBuilder();

		builder.append("<engine\n");
		builder.append("    port=\"").append(port).append("\"\n");
		// Only name is escaped with stringToEntity; the other values are written as they are.
		builder.append("    name=\"").append(DOMUtils.stringToEntity(name)).append("\"\n");
		if (externalId != null)
			builder.append("    externalId=\"").append(externalId).append("\"\n");
		builder.append("    engineId=\"").append(engineId).append("\"\n");
		builder.append("    releaseName=\"").append(releaseName).append("\"\n");
		builder.append("    releaseJavaVersion=\"").append(releaseJavaVersion == null ? "" : releaseJavaVersion).append("\"\n");
		builder.append("    pathToJavaBinDir=\"").append(pathToJavaBinDir == null ? "" : pathToJavaBinDir).append("\"\n");

		if (deployed != null) {
			// The formatted date is informational; loadFromXml restores the date from
			// deployedTimestamp only.
			DateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
			builder.append("    deployed=\"").append(dateFormat.format(deployed)).append("\"\n");
			builder.append("    deployedTimestamp=\"").append(deployed.getTime()).append("\"\n");
		}

		// With user info the element gets a body holding the user XML indented four spaces per
		// line; otherwise it is self-closing.
		if (userInfo != null) {
			builder.append(">\n");
			String userInfoXml = userInfo.getXml();
			for (String line : userInfoXml.split("\n")) {
				builder.append("    ").append(line).append("\n");
			}
			builder.append("</engine>");
		} else
			builder.append("/>");
		return builder.toString();
	}

	public File getPersistenceRoot() {
		return persistenceRoot;
	}

	public void setPersistenceRoot(File persistenceRoot) {
		this.persistenceRoot = persistenceRoot;
	}

	public void deleteEngine() {
		// Needs enginesGround, which only the EnginesGround constructor or setEnginesGround
		// provide.
		enginesGround.deleteEngine(this.engineId);
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getReleaseName() {
		return releaseName;
	}

	public void setReleaseName(String releaseName) {
		this.releaseName = releaseName;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public Date getDeployed() {
		return deployed;
	}

	public void setDeployed(Date deployed) {
		this.deployed = deployed;
	}

	public String getPathToJavaBinDir() {
		return pathToJavaBinDir;
	}

	public void setPathToJavaBinDir(String pathToJavaBinDir) {
		this.pathToJavaBinDir = pathToJavaBinDir;
	}

	public String getActualRuntimeVersion() throws Exception {
		return JavaVersionChecker.getJavaVersion(pathToJavaBinDir);
	}

	public EnginesGround getEnginesGround() {
		return enginesGround;
	}

	public void setEnginesGround(EnginesGround enginesGround) {
		this.enginesGround = enginesGround;
	}

	public byte[] readFile(String name) throws Exception {
		// The name is resolved against the engine directory.
		return FileUtils.loadFileToBytes(new File(file, name));
	}

	public void addStartConsumer(Consumer<Process> startConsumer) {
		startConsumers.add(startConsumer);
	}

	public List<Consumer<Process>> getStartConsumers() {
		return startConsumers;
	}

	/**
	 * Each call adds another consumer. The pid is written as decimal UTF-8 text, replacing any
	 * earlier file; write errors are logged, not thrown, so a failure here never stops the start.
	 */
	public void addPidListener() {
		Consumer<Process> pidCreator = (process) -> {
			File pidFile = new File(this.file, "engine.pid");
			long pid = process.pid();
			try (FileOutputStream fos = new FileOutputStream(pidFile)) {
				fos.write(String.valueOf(pid).getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				log.warn("could not write pid file" + pidFile.getAbsolutePath(), e);
			}
		};
		addStartConsumer(pidCreator);
	}

	public void createReleaseFeatures(EngineFeatures engineFeatures) throws IOException
	{
		File releaseFeaturesFile = new File(getFile(), "engine_features.xml");
		FileUtils.saveBytesToFile(releaseFeaturesFile, engineFeatures.toXml().getBytes(StandardCharsets.UTF_8));
	}

	public EngineFeatures getEngineFeatures() throws Exception
	{
		File engineFeaturesFile = new File(getFile(), "engine_features.xml");
		// A missing file means both features are UNSUPPORTED.
		if (!engineFeaturesFile.exists()) {
			return new EngineFeatures();
		}

		return EngineFeatures.fromXml(FileUtils.loadFileToString(engineFeaturesFile));
	}
}
