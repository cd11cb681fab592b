/*
 * Adds virtual levels under release nodes and passes every other record straight to the wrapped
 * repository. A release node's listing gets two synthetic children, one for installations and one
 * for node settings. Expanding the installations child connects to the node through a proxy built
 * from the nearest config record. It then lists one record per deployment the node reports.
 * Expanding one installation yields a console child and a settings child. The proxy for the node
 * is also stored on the context for later use.
 */
package com.sysazo.config.core.virtual.repositories;

import com.sysazo.config.api.ReleaseNodeDeploymentInfo;
import com.sysazo.config.api.ReleaseNodeProxy;
import com.sysazo.config.api.ReleaseNodeProxyFactory;
import com.sysazo.config.api.ReleaseNodeProxyWithDomain;
import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.core.virtual.ConfigContext;
import com.sysazo.config.core.virtual.VirtualConfigItemRecord;
import com.sysazo.config.core.virtual.VirtualConfigItemRecordType;
import com.sysazo.config.core.virtual.VirtualConfigRepository;
import com.sysazo.config.jgate.util.KeyStore;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ReleaseNodeVirtualConfigRepository implements
		VirtualConfigRepository {

	private VirtualConfigRepository parentRepository;

	public ReleaseNodeVirtualConfigRepository(
			VirtualConfigRepository parentRepository) {
		this.parentRepository = parentRepository;
	}

	public List<VirtualConfigItemRecord> goInside(
			VirtualConfigItemRecord parent, ConfigContext configContext)
			throws Exception {
		// The wrapped repository supplies the release node's real children, and the two synthetic
		// records are appended after them.
		if (parent.isReleaseNode()) {
			List<VirtualConfigItemRecord> ret = parentRepository.goInside(
					parent, configContext);
			VirtualConfigItemRecord newItem = new VirtualConfigItemRecord(
					VirtualConfigItemRecordType.INSTALLATIONS_ON_NODE, parent,
					null, parent);
			ret.add(newItem);
			VirtualConfigItemRecord newItem2 = new VirtualConfigItemRecord(
					VirtualConfigItemRecordType.NODE_SETTINGS, parent,
					null, parent);
			ret.add(newItem2);

			return ret;
		}

		// This level has no stored children, so the list is built only from what the remote node
		// reports.
		if (parent.isInstallationsOnNode()) {
			List<VirtualConfigItemRecord> ret = new ArrayList<VirtualConfigItemRecord>();

			ConfigItemRecord configRecord = parent.getNearestConfigItemRecord()
					.getLastConfigRecord();
			// The three additional-info fields of the nearest config record are read as URL, user
			// and password.
			String url = configRecord.getAdditionalInfo1();
			String user = configRecord.getAdditionalInfo2();
			String password = configRecord.getAdditionalInfo3();

			// The key store may be null when the keystore folder or either of its files is absent;
			// the factory receives it as is.
			KeyStore keyStore = getKeyStore(parent, configContext);

			ReleaseNodeProxyFactory proxyFactory = new ReleaseNodeProxyFactory(
					url, user, password, keyStore);
			ReleaseNodeProxy proxy = proxyFactory.createProxy();
			// The context proxy is set before the version check, so it is set even when no
			// deployments are listed.
			configContext.setNodeProxy(new ReleaseNodeProxyWithDomain(
					proxy, new URL(url).getHost(), proxyFactory));
			
			// Deployments are listed only when the node reports exactly the string "31"; any other
			// version yields an empty list.
			if(proxy.getVersion().equals("31")){
				List<ReleaseNodeDeploymentInfo> deploymentsOnNode = proxy
						.getDeployments();
	
				for (ReleaseNodeDeploymentInfo installationOnNodeInfo : deploymentsOnNode) {
					VirtualConfigItemRecord newItem = new VirtualConfigItemRecord(
							VirtualConfigItemRecordType.INSTALLATION_ON_NODE,
							parent, parent.getParentConfigItem(), parent
									.getNearestConfigItemRecord(),
							installationOnNodeInfo);
	
					// Each deployment record gets its own wrapper around the shared proxy and
					// factory, carrying the node's host name.
					URL urlObject = new URL(url);
					newItem.setProxy(new ReleaseNodeProxyWithDomain(
							proxy, urlObject.getHost(), proxyFactory));
					ret.add(newItem);
				}
			}

			return ret;
		}

		// Both children reference the same parent config item and nearest record as the
		// installation itself.
		if (parent.isInstallationOnNode()) {
			List<VirtualConfigItemRecord> ret = new ArrayList<VirtualConfigItemRecord>();
			VirtualConfigItemRecord newItem = new VirtualConfigItemRecord(
					VirtualConfigItemRecordType.INSTALLATION_ON_NODE_CONSOLE,
					parent, parent.getParentConfigItem(), parent
							.getNearestConfigItemRecord());
			ret.add(newItem);
			VirtualConfigItemRecord deploymentSettingsItem = new VirtualConfigItemRecord(
					VirtualConfigItemRecordType.INSTALLATION_ON_NODE_SETTINGS,
					parent, parent.getParentConfigItem(), parent.getNearestConfigItemRecord());
			ret.add(deploymentSettingsItem);

			return ret;
		}

		return parentRepository.goInside(parent, configContext);
	}

	/**
	 * Builds a key store from two standalone files, keystore.jks and access.xml, read from the
	 * outer repository out of the keystore folder. It returns null unless both are found.
	 */
	private KeyStore getKeyStore(
			VirtualConfigItemRecord installationsOnNodeRecord,
			ConfigContext configContext) throws Exception {
		
		VirtualConfigItemRecord keyStoreFolderRecord = getKeyStoreFolder(installationsOnNodeRecord, configContext);
		
		if(keyStoreFolderRecord == null) {
			return null;
		}
		
		InputStream keyStoreFileInputStream = null;
		InputStream accessFileInputStream = null;

		try {
			List<VirtualConfigItemRecord> records = parentRepository
					.goInside(keyStoreFolderRecord, configContext);
			
			// If a name appears more than once, the later stream replaces the earlier one in its
			// variable.
			for (VirtualConfigItemRecord record : records) {
				if (!record.isStandaloneFile()) {
					continue;
				}
				String recordName = record.getName();
				if (recordName.equals("keystore.jks")) {
					keyStoreFileInputStream = configContext.getOuterRepository()
							.readItemWithContent(
									record.getParentConfigItem(),
									null);
				} else if (recordName.equals("access.xml")) {
					accessFileInputStream = configContext.getOuterRepository()
							.readItemWithContent(
									record.getParentConfigItem(),
									null);
				}
			}

			if(keyStoreFileInputStream == null || accessFileInputStream == null) {
				return null;
			}

			return new KeyStore(keyStoreFileInputStream, accessFileInputStream);
		} finally {
			if(keyStoreFileInputStream != null) {
				try {
					keyStoreFileInputStream.close();
				} catch (IOException e) {
					// supress
				}
			}
			if(accessFileInputStream != null) {
				try {
					accessFileInputStream.close();
				} catch (IOException e) {
					// supress
				}
			}
		}
	}
	
	/**
	 * Searches the children of the nearest config record, and the first folder named exactly
	 * "keystore" is used.
	 */
	private VirtualConfigItemRecord getKeyStoreFolder(
			VirtualConfigItemRecord installationsOnNodeRecord,
			ConfigContext configContext) throws Exception {
		
		List<VirtualConfigItemRecord> records = parentRepository
				.goInside(installationsOnNodeRecord.getNearestConfigItemRecord(), configContext);
		
		for (VirtualConfigItemRecord record : records) {
			if (record.isFolder() && record.getName().equals("keystore")) {
				return record;
			}
		}
		
		return null;
	}
}
