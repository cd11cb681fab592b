/*
 * Turns an XML configuration element into typed settings for the repository server, reading the
 * child elements "database", "server", "admin", "repository" and "upgrade". Everything is read
 * once in the constructor, which also creates the repository root directory if it is absent. Later
 * code only reads the values through getters, apart from the admin password and upgrade root,
 * which can be replaced.
 */
package com.sysazo.config.teamrepository;

import com.sysazo.config.jgate.GateServerConfiguration;
import com.sysazo.config.utils.DOMUtils;
import com.sysazo.config.utils.db.DbConnectionConfiguration;

import java.io.File;

import org.w3c.dom.Node;

public class TeamRepositoryConfiguration {

	private DbConnectionConfiguration dbConnectionConfiguration;
	private GateServerConfiguration gateServerConfiguration;
	private File repositoryRoot;
	private String repositoryId;
	private String adminPassword;
	private File upgradeRoot;

	public TeamRepositoryConfiguration(Node sourceNode) {
		dbConnectionConfiguration = new DbConnectionConfiguration(DOMUtils
				.getOneNodeChild(sourceNode, "database"));
		gateServerConfiguration = new GateServerConfiguration(DOMUtils
				.getOneNodeChild(sourceNode, "server"));

		adminPassword = DOMUtils.getParameter(DOMUtils.getOneNodeChild(
				sourceNode, "admin"), "password");

		Node repositoryNode = DOMUtils.getOneNodeChild(sourceNode, "repository");

		repositoryRoot = new File(DOMUtils.getParameter(repositoryNode,
				"dirRoot"));
		// The file storage built on this root needs the directory to exist; mkdir creates only the
		// last path element, so the parent must already exist.
		if (!repositoryRoot.exists()) {
			repositoryRoot.mkdir();
		}
		repositoryId = DOMUtils.getParameter(repositoryNode, "repositoryId");

		Node upgradeNode = DOMUtils.getOneNodeChild(sourceNode, "upgrade");

		// Unlike the repository root, the upgrade root is not created here.
		upgradeRoot = new File(DOMUtils.getParameter(upgradeNode, "root"));
	}

	public DbConnectionConfiguration getDbConnectionConfiguration() {
		return dbConnectionConfiguration;
	}

	public File getRepositoryRoot() {
		return repositoryRoot;
	}

	public String getRepositoryId() {
		return repositoryId;
	}

	public GateServerConfiguration getGateServerConfiguration() {
		return gateServerConfiguration;
	}

	public String getAdminPassword() {
		return adminPassword;
	}

	public void setAdminPassword(String adminPassword) {
		this.adminPassword = adminPassword;
	}

	public File getUpgradeRoot() {
		return upgradeRoot;
	}

	public void setUpgradeRoot(File upgradeRoot) {
		this.upgradeRoot = upgradeRoot;
	}

	/**
	 * Builds a new File on each call, so a changed upgrade root takes effect at once; for example,
	 * root /opt/upgrade gives /opt/upgrade/deploy.
	 */
	public File getUpdatePath() {
		return new File(upgradeRoot, "deploy");
	}
}
