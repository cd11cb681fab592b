/*
 * Declares a release node's remote operations, implemented by ReleaseNodeBase: checking and
 * uploading jars and config folders, deploying, running, inspecting and removing engines, and
 * downloading SQL upgrade scripts. It also exposes the storages, engines ground, operating system
 * and Java bin directory that these operations draw on.
 */
package com.sysazo.config.nodes_common;

import com.sysazo.config.api.Deployment;
import com.sysazo.config.api.EnginesGround;
import com.sysazo.config.api.TransferableFileStorage;
import com.sysazo.config.api.UserInfo;
import com.sysazo.config.api.hub.ConfigDir;
import com.sysazo.config.api.hub.JarRecord;
import com.sysazo.config.api.system.OperatingSystem;
import com.sysazo.config.jgate.proxy.ServiceCallMethodHandler;
import com.sysazo.config.utils.streams.SizedInputStream;

import java.util.List;

public interface ReleaseNodeBaseInt {

	/**
	 * The result is true when an existing instance was found and stopped without error before the
	 * new one was set up.
	 */
	Boolean deployDeployment(String deploymentExternalId, Deployment deployment, UserInfo userInfo) throws Exception;

	String getEngineIdByExternalId(String deploymentExternalId) throws Exception;

	void runProcessSync(String engineId, UserInfo userInfo, ServiceCallMethodHandler handler) throws Exception;

	String getConsole(String id) throws Exception;

	SizedInputStream downloadSqlUpgradeScripts(String deploymentExternalId, String folderName) throws Exception;

	void removeDeployment(String deploymentExternalId, UserInfo userInfo) throws Exception;

	List<JarRecord> getMissingJars(List<JarRecord> jars) throws Exception;

	List<ConfigDir> getMissingFolders(List<ConfigDir> folders) throws Exception;

	void uploadJar(JarRecord jarCoords, SizedInputStream in) throws Exception;

	void uploadDir(ConfigDir configDir, SizedInputStream in) throws Exception;

	/**
	 * Jars uploaded through uploadJar land in this storage, and deployments resolve their jars
	 * from it.
	 */
	TransferableFileStorage getJarStorage();

	EnginesGround getEnginesGround();

	OperatingSystem getOperatingSystem();

	String getJavaBinDir();

	TransferableFileStorage getDirStorage();

}
