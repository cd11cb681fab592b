/*
 * Keeps per-engine installation settings in an XML file under the engines root, keyed by engine
 * name. Every read parses the whole file through loadInstallationSettings. Every write loads the
 * map, changes it, drops entries whose name matches no current engine, then rewrites the file in
 * full through saveInstallationSettings. The synchronized methods share the instance lock, so
 * these load-modify-save sequences on one instance do not interleave.
 */
package com.sysazo.config.node;

import com.sysazo.config.api.EngineGround;
import com.sysazo.config.api.EnginesGround;
import com.sysazo.config.api.node.InstallationSettings;
import com.sysazo.config.utils.DOMUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class InstallationsSettingsManager {
	protected static final String SETTINGS_FILENAME = "installations-settings.xml";
	private static Logger log = LoggerFactory.getLogger(InstallationsSettingsManager.class);

	private final EnginesGround enginesGround;

	public InstallationsSettingsManager(EnginesGround enginesGround) {
		this.enginesGround = enginesGround;
	}

	public synchronized Map<String, InstallationSettings> getInstallationsSettings() throws IOException, SAXException {
		return loadInstallationSettings();
	}

	/**
	 * A missing name yields a new default object rather than a stored one, and nothing is written.
	 */
	public synchronized InstallationSettings getInstallationSettings(String name) throws IOException, SAXException {
		Map<String, InstallationSettings> data = loadInstallationSettings();

		if ( data.containsKey(name) ) {
			return data.get(name);
		} else {
			// Return default
			InstallationSettings installationSettings = new InstallationSettings(name);
			// Default settings always send jstack
			installationSettings.setSendJstack(true);
			return installationSettings;
		}
	}

	/**
	 * Rewrites the file so that it keeps only entries for engines that still exist.
	 */
	protected synchronized void reSaveInstallationSettings() throws IOException, SAXException {
		//TODO check if running engines are existing and synchronized
		Map<String, InstallationSettings> installationSettings = loadInstallationSettings();
		//clear unused engines
		clearUnusedInstallationSettings(installationSettings);
		saveInstallationSettings(installationSettings);
	}

	/**
	 * Names that match no current engine are rejected with an IOException before anything is
	 * loaded or written.
	 */
	public synchronized void setInstallationSettings(String name, InstallationSettings settings)
					throws IOException, SAXException {
		//Check if engine exist
		boolean found = false;
		List<EngineGround> engines = enginesGround.getEngines();
		for (EngineGround engine : engines) {
			if (engine.getName().equals(name)) {
				found = true;
				break;
			}
		}

		if ( !found ) {
			throw new IOException("Engine '" + name + "' not found!");
		}

		// Forces the object's own name to match the key, since loading re-keys entries by that
		// name.
		settings.setName(name);
		Map<String, InstallationSettings> data = loadInstallationSettings();
		data.put(name, settings);

		clearUnusedInstallationSettings(data);
		saveInstallationSettings(data);
	}

	/**
	 * Collects distinct group names from the comma-separated group strings of current engines, in
	 * first-seen order; for example, "a,b" and "b,c" give [a, b, c]. Parts are not trimmed, so "a,
	 * b" yields "a" and " b".
	 */
	public List<String> getAllEngineGroups() throws Exception {
		Map<String, InstallationSettings> installationSettings = loadInstallationSettings();
		clearUnusedInstallationSettings(installationSettings);

		List<String> result = new ArrayList<>();
		for (InstallationSettings value : installationSettings.values()) {
			String groupString = value.getGroups();
			if (groupString.isEmpty()) {
				continue;
			}

			// A single group without a comma is added directly; if it is already present, it falls
			// through to the split, which adds nothing.
			if (!groupString.contains(",") && !result.contains(groupString)) {
				result.add(groupString);
				continue;
			}

			for (String s : groupString.split(",")) {
				if (!result.contains(s)) {
					result.add(s);
				}
			}
		}

		return result;
	}


	/**
	 * Changes the given map in place through its iterator, which allows removal during iteration.
	 */
	private void clearUnusedInstallationSettings(Map<String, InstallationSettings> data) {
		List<EngineGround> engines = enginesGround.getEngines();

		Iterator<Map.Entry<String, InstallationSettings>> it = data.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, InstallationSettings> entry = it.next();
			boolean found = false;
			for (EngineGround engine : engines) {
				if (entry.getKey().equals(engine.getName())) {
					found = true;
					break;
				}
			}

			if ( !found ) {
				it.remove();
			}
		}

	}

	private synchronized Map<String, InstallationSettings> loadInstallationSettings() throws IOException, SAXException {
		Map<String, InstallationSettings> data = new HashMap<String, InstallationSettings>();

		File file = new File(enginesGround.getRoot(), SETTINGS_FILENAME);
		// A missing or unreadable file counts as having no settings rather than as an error.
		if ( !file.exists() || !file.canRead() ) {
			return data;
		}

		try (FileInputStream in = new FileInputStream(file)) {
			Node node = DOMUtils.loadFromInputStream(in).getDocumentElement();
			List<Node> children = DOMUtils.getNodeChilds(node, "installation");
			for (Node child : children) {
				InstallationSettings settings = InstallationSettings.fromXmlNode(child);
				// Keyed by the name read from each installation element, so for duplicate names
				// the last one wins.
				data.put(settings.getName(), settings);
			}

			return data;
		} catch (Exception e) {
			log.warn("Can`t load installations settings", e);
			throw e;
		}
	}

	private void saveInstallationSettings(Map<String, InstallationSettings> data) throws IOException {
		StringBuilder builder = new StringBuilder();
		builder.append("<installations>\n");

		// Entries are written in HashMap iteration order, so their order in the file can change
		// between saves.
		for (InstallationSettings item : data.values()) {
			builder.append(item.toXml()).append("\n");
		}

		builder.append("</installations>\n");

		File file = new File(enginesGround.getRoot(), SETTINGS_FILENAME);
		FileOutputStream out = null;
		try {
			// FileOutputStream truncates the file, so the whole document is replaced on each save.
			out = new FileOutputStream(file);
			out.write(builder.toString().getBytes("UTF-8"));
		} catch ( Exception e ) {
			log.warn("Unable save installations settings", e);
			throw e;
		} finally {
			if ( out != null ) {
				try {
					out.close();
				} catch (IOException e) {}
			}
		}
	}
}
