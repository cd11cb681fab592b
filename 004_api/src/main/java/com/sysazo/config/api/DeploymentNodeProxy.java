/*
 * Declares the remote operations a deployment node offers. It can receive jars and config
 * directories as sized streams with progress reporting, and report which jars or folders it lacks.
 * It also deploys or removes a deployment for a user, reads an engine console, resolves an engine
 * id from an external id, downloads SQL upgrade scripts, and runs a process synchronously through
 * a method handler.
 */
package com.sysazo.config.api;

import com.sysazo.config.api.hub.ConfigDir;
import com.sysazo.config.api.hub.JarRecord;
import com.sysazo.config.jgate.proxy.handlers.SyncMethodHandler;
import com.sysazo.config.utils.ProgressHandler;
import com.sysazo.config.utils.streams.SizedInputStream;

import java.util.List;

/**
 * This interface is for both ReleaseNode and KubeNode
 */
public interface DeploymentNodeProxy {

    void uploadJar(JarRecord jar, SizedInputStream is, ProgressHandler progressHandler) throws Exception;

    void uploadDir(ConfigDir dir, SizedInputStream is, ProgressHandler progressHandler) throws Exception;

    String getConsole(String engineId) throws Exception;

    SizedInputStream downloadSqlUpgradeScripts(String releaseId, String scriptsType) throws Exception;

    Boolean deployDeployment(String deploymentId, Deployment deployment, UserInfo userInfo) throws Exception;

    String getEngineIdByExternalId(String releaseId) throws Exception;

    List<ConfigDir> getMissingFolders(List<ConfigDir> folder) throws Exception;

    void removeDeployment(String id, UserInfo userInfo) throws Exception;

    List<JarRecord> getMissingJars(List<JarRecord> jars) throws Exception;

    void runProcessSync(String id, UserInfo userInfo, SyncMethodHandler smh) throws Exception;
}
