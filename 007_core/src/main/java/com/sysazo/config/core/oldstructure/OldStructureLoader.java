/*
 * Reads a legacy configuration tree from a root directory (model.xml plus per-item XML files under
 * configs, deployments, architectures, snippets and dirs/scenarios, and a documents folder) and
 * registers it as a hierarchy of ConfigItemRecord entries in an XmlFileConfigItemsStorage. load
 * creates a "Configurations" folder, then reads model.xml twice: first to collect non-scenario
 * dirs into a name-keyed map, then to create folders for modules, deployments, architectures,
 * snippets and scenarios. The helpers attach child records using the id that addInternal returned
 * for their parent. The dirs map is passed to scenario, deployment and snippet loading so that a
 * property whose value names a dir also gets a DIR link record under its owner.
 */
package com.sysazo.config.core.oldstructure;

import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.core.utils.XmlModelUtils;
import com.sysazo.config.core.xmlstorage.XmlFileConfigItemsStorage;
import com.sysazo.config.utils.DOMUtils;
import com.sysazo.config.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;

public class OldStructureLoader {
	
	/**
	 * Every child record needs its parent's storage id, so a parent is always added before its
	 * children and its returned id is passed down.
	 */
	public void load(File rootDir, XmlFileConfigItemsStorage storage) throws Exception {
		Node nodeRoot = DOMUtils.parseFile(new File(rootDir, "model.xml").getAbsolutePath()).getDocumentElement();
		
		ConfigItemRecord configurationsDisc = new ConfigItemRecord(ConfigItemRecordType.CONFIGURATOR_FOLDER);
		configurationsDisc.setName("Configurations");
		configurationsDisc.setParent("");
		String configurationsDiscId = storage.addInternal(configurationsDisc);
		
		// Filled completely in a first pass so that deployments, snippets and scenarios in the
		// second pass can link to any dir, wherever the dirs element sits in model.xml. Keys are
		// dir names; a repeated name replaces the earlier entry, though both records were already
		// stored.
		Map<String, ConfigItemRecord> dirs = new HashMap<>();
		for (Node child : DOMUtils.getNodeChilds(nodeRoot)) {
			if (child.getNodeName().equals("dirs")) {
				ConfigItemRecord recordDirs = new ConfigItemRecord(ConfigItemRecordType.CONFIGURATOR_FOLDER);
				recordDirs.setName("dirs");
				recordDirs.setParent(configurationsDiscId);
				String dirsId = storage.addInternal(recordDirs);
				for (Node itemNode : DOMUtils.getNodeChilds(child)) {
					String type = DOMUtils.getParameter(itemNode, "type");
					ConfigItemRecordType itemType = ConfigItemRecordType.DIR;
					// Scenario-typed entries are skipped here and handled in the second pass under
					// the scenarios folders.
					if (!type.equals("scenario")) {
						ConfigItemRecord record = new ConfigItemRecord(itemType);
						record.setName(DOMUtils.getParameter(itemNode, "name"));
						record.setItemId(record.getName());
						record.setSubType(DOMUtils.getParameter(itemNode, "type"));
						record.setParent(dirsId);
						storage.addInternal(record);
						dirs.put(record.getName(), record);
					}
				}
			}
		}
		
		// Folders are created in the order their elements appear in model.xml, and an element that
		// appears twice produces a second folder of the same name.
		for (Node child : DOMUtils.getNodeChilds(nodeRoot)) {
			if (child.getNodeName().equals("configs")) {
				ConfigItemRecord record = new ConfigItemRecord(ConfigItemRecordType.CONFIGURATOR_FOLDER);
				record.setName("modules");
				record.setParent(configurationsDiscId);
				String id = storage.addInternal(record);
				for (Node itemNode : DOMUtils.getNodeChilds(child)) {
					loadModuleContent(id, DOMUtils.getParameter(itemNode, "name"), rootDir, storage);
				}
			}
			if (child.getNodeName().equals("deployments")) {
				ConfigItemRecord record = new ConfigItemRecord(ConfigItemRecordType.CONFIGURATOR_FOLDER);
				record.setName("deployments");
				record.setParent(configurationsDiscId);
				String id = storage.addInternal(record);
				for (Node itemNode : DOMUtils.getNodeChilds(child)) {
					loadDeploymentContent(id, DOMUtils.getParameter(itemNode, "name"), rootDir, storage, dirs);
				}
			}
			if (child.getNodeName().equals("architectures")) {
				ConfigItemRecord record = new ConfigItemRecord(ConfigItemRecordType.CONFIGURATOR_FOLDER);
				record.setName("architectures");
				record.setParent(configurationsDiscId);
				String id = storage.addInternal(record);
				for (Node itemNode : DOMUtils.getNodeChilds(child)) {
					loadArchitectureContent(id, DOMUtils.getParameter(itemNode, "name"), rootDir, storage);
				}
			}
			if (child.getNodeName().equals("snippets")) {
				ConfigItemRecord record = new ConfigItemRecord(ConfigItemRecordType.CONFIGURATOR_FOLDER);
				record.setName("snippets");
				record.setParent(configurationsDiscId);
				String id = storage.addInternal(record);
				for (Node itemNode : DOMUtils.getNodeChilds(child)) {
					loadSnippetContent(id, DOMUtils.getParameter(itemNode, "name"), rootDir, storage, dirs);
				}
			}
			// Both scenario folders are created for each dirs element, even when it lists no
			// scenario entries.
			if (child.getNodeName().equals("dirs")) {
				ConfigItemRecord recordScenarios = new ConfigItemRecord(ConfigItemRecordType.CONFIGURATOR_FOLDER);
				recordScenarios.setName("scenarios");
				recordScenarios.setParent(configurationsDiscId);
				String scenariosId = storage.addInternal(recordScenarios);
				ConfigItemRecord recordAuto = new ConfigItemRecord(ConfigItemRecordType.CONFIGURATOR_FOLDER);
				recordAuto.setName("auto_scenarios");
				recordAuto.setParent(configurationsDiscId);
				String recordAutoId = storage.addInternal(recordAuto);
				
				for (Node itemNode : DOMUtils.getNodeChilds(child)) {
					String type = DOMUtils.getParameter(itemNode, "type");
					if (type.equals("scenario")) {
						// The scenario file is parsed here only to read its autobuild attribute;
						// the value "yes" places the record under auto_scenarios, and anything
						// else places it under scenarios.
						Node scenarioContent = DOMUtils.parseFile(new File(rootDir, "dirs/scenarios/" + DOMUtils.getParameter(itemNode, "name") + "/"+"scenario.xml").getAbsolutePath()).getDocumentElement();
						ConfigItemRecord record = new ConfigItemRecord(ConfigItemRecordType.SCENARIO);
						record.setName(DOMUtils.getParameter(itemNode, "name"));
						record.setItemId(record.getName());
						record.setSubType("scenarios");
						if (DOMUtils.getParameter(scenarioContent, "autobuild").equals("yes")) {
							record.setParent(recordAutoId);
						} else {
							record.setParent(scenariosId);							
						}
						String id = storage.addInternal(record);
						// The storage id returned for the scenario is passed on as both the parent
						// of its child records and the folder name used to locate scenario.xml.
						loadScenario(id, rootDir, storage, dirs);
						
					}
				}			
			}

			
		}
		
		ConfigItemRecord savingsDir = new ConfigItemRecord(ConfigItemRecordType.CONFIGURATOR_FOLDER);
		savingsDir.setName("documents");
		savingsDir.setParent(configurationsDiscId);
		String savingsDirId = storage.addInternal(savingsDir);
		
		// Only subdirectories of documents become folders; plain files directly under documents
		// are ignored.
		File savings = new File(rootDir, "documents");
		for (File dir : savings.listFiles()) {
			if (dir.isDirectory()) {
				ConfigItemRecord dirRecord = new ConfigItemRecord(ConfigItemRecordType.CONFIGURATOR_FOLDER);
				dirRecord.setName(dir.getName());
				dirRecord.setParent(savingsDirId);
				String dirRecordId = storage.addInternal(dirRecord);
				// Every entry in a subdirectory, including a nested directory, becomes a
				// STANDALONE_FILE record.
				for (File file : dir.listFiles()) {
					ConfigItemRecord configItemRecord = new ConfigItemRecord(ConfigItemRecordType.STANDALONE_FILE);
					configItemRecord.setParent(dirRecordId);
					configItemRecord.setName(file.getName());
					// For documents/reports/a.pdf this yields name and additionalInfo1 "a.pdf" and
					// subType "reports".
					configItemRecord.setAdditionalInfo1(file.getName());
					configItemRecord.setSubType(dir.getName());
					storage.addInternal(configItemRecord);
				}
			}
		}
		
		
	}

	/**
	 * Builds the children of one scenario record: the contents of its referenced deployment, its
	 * module and snippet references, and its properties, each with any dir link.
	 */
	private void loadScenario(String id, File rootDir, XmlFileConfigItemsStorage storage, Map<String, ConfigItemRecord> dirs) throws Exception {
		ConfigScenario scenario = new ConfigScenario();
		scenario.loadFromXml(DOMUtils.parseFile(new File(rootDir, 
				"dirs/scenarios/" + id + "/" + "scenario.xml").getAbsolutePath()).getDocumentElement());
		// The deployment's architecture, modules, snippets and properties are attached directly to
		// the scenario record, not to a separate deployment record.
		if (scenario.getDeployment() != null && !scenario.getDeployment().equals("")) {
			ConfigDeployment deployment = new ConfigDeployment();
			deployment.loadFromXml(DOMUtils.parseFile(new File(rootDir, 
					"deployments/deployment_" + scenario.getDeployment() + ".xml").getAbsolutePath()).getDocumentElement());
			
			doDeploymentContent(rootDir, storage, dirs, deployment, id);
		}
		// Module references carry only the module's original item id and no name.
		for (String module : scenario.getModules()) {
			ConfigItemRecord configItemRecord = new ConfigItemRecord(ConfigItemRecordType.MODULE);
			configItemRecord.setOriginalItemId(module);
			configItemRecord.setParent(id);
			storage.addInternal(configItemRecord);	
		}
		List<String> classSnippets = new ArrayList<>();
		for (String snippet : scenario.getSnippets()) {
			// A snippet file that is missing or fails to parse is reported and skipped, so the
			// remaining snippets and properties still load. In doDeploymentContent the same
			// failure aborts the whole load.
			try {
				Node root = DOMUtils.parseFile(new File(rootDir, 
						"snippets/snippet_" + snippet + ".xml").getAbsolutePath()).getDocumentElement();
				String module = DOMUtils.getParameter(root, "module");
				ConfigItemRecordType type = ConfigItemRecordType.GENERIC_SNIPPET;
				// A non-empty module attribute marks a class snippet, and its name is kept so that
				// properties prefixed with it can be recognised.
				if (!module.equals("")) {
					type = ConfigItemRecordType.CLASS_SNIPPET;
					classSnippets.add(snippet);
				}
				ConfigItemRecord configItemRecord = new ConfigItemRecord(type);
				configItemRecord.setOriginalItemId("snippet_" + snippet);
				configItemRecord.setParent(id);
				storage.addInternal(configItemRecord);	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Scoped to this scenario, so each dir is linked at most once per owner, though another
		// owner may link it again.
		Set<String> alreadyUsed = new HashSet<>();
		for (ConfigProperty property : scenario.getProperties()) {
			String originClassSnippet = getClassSnippetOrigin(classSnippets, property.getName());
			ConfigItemRecord configItemRecord = new ConfigItemRecord(ConfigItemRecordType.PROPERTY);
			if (originClassSnippet != null) {
				// Example: with classSnippets ["db"], property "db_url" is stored as name "url"
				// with subType "snippet_db"; the +1 drops the underscore.
				configItemRecord.setName(property.getName().substring(originClassSnippet.length() + 1));
				configItemRecord.setSubType("snippet_" + originClassSnippet);
			} else {
				configItemRecord.setName(property.getName());
			}
			configItemRecord.setValue(property.getValue());
			configItemRecord.setParent(id);
			storage.addInternal(configItemRecord);
			
			createLinkedDir(storage, dirs, id, property, alreadyUsed);
			
		}

	}

	/**
	 * Creates a snippet record under the snippets folder. Unlike in scenarios and deployments, its
	 * own properties are stored with their full names and no prefix stripping.
	 */
	private void loadSnippetContent(String parentId, String id, File rootDir, XmlFileConfigItemsStorage storage, Map<String, ConfigItemRecord> dirs) throws Exception {
		ConfigSnippet snippet = new ConfigSnippet();
		snippet.loadFromXml(DOMUtils.parseFile(new File(rootDir, 
				"snippets/snippet_" + id + ".xml").getAbsolutePath()).getDocumentElement());

		ConfigItemRecordType type = ConfigItemRecordType.GENERIC_SNIPPET;
		if (!snippet.getModule().equals("")) {
			type = ConfigItemRecordType.CLASS_SNIPPET;
		}

		ConfigItemRecord record = new ConfigItemRecord(type);
		record.setName(snippet.getName());
		record.setItemId("snippet_" + id);
		// Holds the module name, which is empty for a generic snippet.
		record.setSubType(snippet.getModule());
		record.setParent(parentId);
		String snippetId = storage.addInternal(record);
		
		Set<String> alreadyUsed = new HashSet<>();
		for (ConfigProperty property : snippet.getProperties()) {
			ConfigItemRecord propertyRecord = new ConfigItemRecord(ConfigItemRecordType.PROPERTY);
			propertyRecord.setName(property.getName());
			propertyRecord.setValue(property.getValue());
			propertyRecord.setParent(snippetId);
			storage.addInternal(propertyRecord);

			createLinkedDir(storage, dirs, snippetId, property, alreadyUsed);
		}
	}

	/**
	 * Adds a DIR link under entityId when the property value equals a known dir name and that
	 * dir's item id has not yet been linked for this owner. Example: value "logs", with "logs" in
	 * dirs, gives a DIR record with originalItemId "logs" and that dir's subType; a second
	 * property with value "logs" adds nothing.
	 */
	private void createLinkedDir(XmlFileConfigItemsStorage storage, Map<String, ConfigItemRecord> dirs, String entityId, ConfigProperty property, Set<String> alreadyUsed) throws Exception {
		if (dirs.containsKey(property.getValue()) && !alreadyUsed.contains(dirs.get(property.getValue()).getItemId())) {
			ConfigItemRecord linkedDir = new ConfigItemRecord(ConfigItemRecordType.DIR);
			linkedDir.setOriginalItemId(dirs.get(property.getValue()).getItemId());
			linkedDir.setSubType(dirs.get(property.getValue()).getSubType());
			alreadyUsed.add(dirs.get(property.getValue()).getItemId());
			linkedDir.setParent(entityId);
			storage.addInternal(linkedDir);
		}
	}

	private void loadModuleContent(String parentId, String id, File rootDir, XmlFileConfigItemsStorage storage) throws Exception {
		// The file is decoded as UTF-8, and only the part returned by
		// XmlModelUtils.getModuleInfoConfigPart is parsed as XML.
		String moduleFileContent = new String(FileUtils.loadFileToBytes(new File(rootDir, "configs/config_" + id + ".xml")), "UTF-8");
		Node root = DOMUtils.loadFromString(XmlModelUtils.getModuleInfoConfigPart(moduleFileContent)).getDocumentElement();
		
		ConfigItemRecord record = new ConfigItemRecord(ConfigItemRecordType.MODULE);
		// The display name comes from the text of the shortDescription tag; the subtype comes from
		// the root's type attribute.
		record.setName(DOMUtils.getTextContent(DOMUtils.findTagByName(root, "shortDescription")));
		record.setSubType(DOMUtils.getParameter(root, "type"));
		record.setItemId(id);
		record.setParent(parentId);
		
		storage.addInternal(record);
	}

	/**
	 * Architecture records use the bare id as name and "architecture_" plus the id as item id,
	 * which matches the reference form built in doDeploymentContent.
	 */
	private void loadArchitectureContent(String parentId, String id, File rootDir, XmlFileConfigItemsStorage storage) throws Exception {
		
		ConfigArchitecture architecture = new ConfigArchitecture();
		architecture.loadFromXml(DOMUtils.parseFile(new File(rootDir,
			"architectures/architecture_" + id + ".xml").getAbsolutePath()).getDocumentElement());
		
		ConfigItemRecord record = new ConfigItemRecord(ConfigItemRecordType.ARCHITECTURE);
		record.setName(id);
		record.setItemId("architecture_" + id);
		record.setParent(parentId);
		String architectureId = storage.addInternal(record);

		for (String module : architecture.getModules()) {
			ConfigItemRecord configItemRecord = new ConfigItemRecord(ConfigItemRecordType.MODULE);
			configItemRecord.setOriginalItemId(module);
			configItemRecord.setParent(architectureId);
			storage.addInternal(configItemRecord);	
		}
		
	}

	/**
	 * Creates the deployment record, then attaches its contents to it through the same routine
	 * used for scenarios.
	 */
	private void loadDeploymentContent(String parentId, String id, File rootDir, XmlFileConfigItemsStorage storage, Map<String, ConfigItemRecord> dirs) throws Exception {
		
		ConfigDeployment deployment = new ConfigDeployment();
		deployment.loadFromXml(DOMUtils.parseFile(new File(rootDir,
			"deployments/deployment_" + id + ".xml").getAbsolutePath()).getDocumentElement());
		
		
		ConfigItemRecord record = new ConfigItemRecord(ConfigItemRecordType.DEPLOYMENT);
		record.setName(deployment.getName());
		record.setItemId("deployment_" + id);
		record.setParent(parentId);
		String deploymentId = storage.addInternal(record);
		
		doDeploymentContent(rootDir, storage, dirs, deployment, deploymentId);
		
		
	}

	/**
	 * Shared by deployment loading and scenario loading: deploymentId is the owner record, which
	 * is a deployment or a scenario. Empty or null architecture means no architecture reference.
	 */
	private void doDeploymentContent(File rootDir, XmlFileConfigItemsStorage storage, Map<String, ConfigItemRecord> dirs, ConfigDeployment deployment, String deploymentId) throws Exception {
		if (deployment.getArchitecture() != null && !deployment.getArchitecture().equals("")) {
			ConfigItemRecord configItemRecord = new ConfigItemRecord(ConfigItemRecordType.ARCHITECTURE);
			configItemRecord.setOriginalItemId("architecture_" + deployment.getArchitecture());
			configItemRecord.setParent(deploymentId);
			storage.addInternal(configItemRecord);	
		}
		
		for (String module : deployment.getModules()) {
			ConfigItemRecord configItemRecord = new ConfigItemRecord(ConfigItemRecordType.MODULE);
			configItemRecord.setOriginalItemId(module);
			configItemRecord.setParent(deploymentId);
			storage.addInternal(configItemRecord);	
		}

		List<String> classSnippets = new ArrayList<>();
		// Every referenced snippet file is parsed only to read its module attribute; a missing
		// file throws and ends the load.
		for (String snippet : deployment.getSnippets()) {
			Node root = DOMUtils.parseFile(new File(rootDir, 
					"snippets/snippet_" + snippet + ".xml").getAbsolutePath()).getDocumentElement();
			String module = DOMUtils.getParameter(root, "module");
			ConfigItemRecordType type = ConfigItemRecordType.GENERIC_SNIPPET;
			if (!module.equals("")) {
				type = ConfigItemRecordType.CLASS_SNIPPET;
				classSnippets.add(snippet);
			}
			ConfigItemRecord configItemRecord = new ConfigItemRecord(type);
			configItemRecord.setOriginalItemId("snippet_" + snippet);
			configItemRecord.setParent(deploymentId);
			storage.addInternal(configItemRecord);	
		}
		
		Set<String> alreadyUsed = new HashSet<>();
		for (ConfigProperty property : deployment.getProperties()) {
			String originClassSnippet = getClassSnippetOrigin(classSnippets, property.getName());
			ConfigItemRecord configItemRecord = new ConfigItemRecord(ConfigItemRecordType.PROPERTY);
			if (originClassSnippet != null) {
				configItemRecord.setName(property.getName().substring(originClassSnippet.length() + 1));
				configItemRecord.setSubType("snippet_" + originClassSnippet);
			} else {
				configItemRecord.setName(property.getName());
			}
			configItemRecord.setValue(property.getValue());
			// Here the dir link is stored before its property record, whereas loadScenario stores
			// the property first, so the order of records in storage differs between the two
			// owners.
			createLinkedDir(storage, dirs, deploymentId, property, alreadyUsed);
			configItemRecord.setParent(deploymentId);
			storage.addInternal(configItemRecord);
		}
	}
	
	/**
	 * Returns the first class snippet, in list order, whose name plus "_" prefixes the property
	 * name, or null if none does. Example: with ["a", "a_b"], "a_b_x" matches "a", so the stored
	 * name becomes "b_x".
	 */
	private String getClassSnippetOrigin(List<String> classSnippets, String name) {
		for (String classSnippet : classSnippets) {
			if (name.startsWith(classSnippet + "_")) {
				return classSnippet;
			}
		}
		return null;
	}



	
}
