/*
 * Keeps per-engine installation settings in one XML file under the engines root, keyed by engine
 * name. Every public call rereads the file through loadInstallationSettings, so the file on disk
 * is the only state and nothing is cached between calls. Writes go through
 * setInstallationSettings, which checks the name against the engines EnginesGround currently
 * knows, merges the new entry, drops entries for engines that no longer exist and rewrites the
 * whole file. The synchronized public methods serialize this load-modify-save sequence within the
 * process.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class InstallationsSettingsManager {

	/**
	 * Resolved against the engines root on every load and save, so the file always sits next to
	 * the engines it describes.
	 */
	private static final String SETTINGS_FILENAME = "installations-settings.xml";

	private static Logger log = Logger.getLogger(InstallationsSettingsManager.class.getName());

	private final EnginesGround enginesGround;

	public InstallationsSettingsManager(EnginesGround enginesGround) {
		this.enginesGround = enginesGround;
	}

	public synchronized Map<String, InstallationSettings> getInstallationsSettings() throws IOException, SAXException {
		return loadInstallationSettings();
	}

	/**
	 * An unknown name yields a fresh InstallationSettings built from the name alone; it is not
	 * written to the file, so repeated calls each create a new object.
	 */
	public synchronized InstallationSettings getInstallationSettings(String name) throws IOException, SAXException {
		Map<String, InstallationSettings> data = loadInstallationSettings();
		if (data.containsKey(name))
			return data.get(name);
		else
			return new InstallationSettings(name);

	}

	/**
	 * A name that matches no engine by exact, case-sensitive comparison is rejected before the
	 * file is touched.
	 */
	public synchronized void setInstallationSettings(String name, InstallationSettings settings) throws IOException, SAXException {
		boolean found = false;

		List<EngineGround> engines = enginesGround.getEngines();
		for (EngineGround engine : engines) {
			if (engine.getName().equals(name)) {
				found = true;
				break;
			}
		}

		if (!found)
			throw new IOException("Engine '" + name + "' not found!");

		// The argument name overwrites whatever name the settings object carried, so the map key
		// and the stored name always agree.
		settings.setName(name);

		Map<String, InstallationSettings> data = loadInstallationSettings();
		data.put(name, settings);
		// Pruning runs on every save, so entries left behind by deleted engines vanish the next
		// time any engine's settings are set.
		clearUnusedInstallationSettings(data);
		saveInstallationSettings(data);
	}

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

			if (!found) {
				it.remove();
			}
		}
	}

	/**
	 * A missing or unreadable file gives an empty map rather than an error, while parse failures
	 * are logged and rethrown. Each installation child becomes one entry keyed by its parsed name;
	 * if two share a name, the later one replaces the earlier.
	 */
	private Map<String, InstallationSettings> loadInstallationSettings() throws IOException, SAXException {
		Map<String, InstallationSettings> data = new HashMap<String, InstallationSettings>();

		File file = new File(enginesGround.getRoot(), SETTINGS_FILENAME);
		if (!file.exists() || !file.canRead()) {
			return data;
		}

		FileInputStream in = null;
		try {
			in = new FileInputStream(file);

			Node root = DOMUtils.loadFromInputStream(in).getDocumentElement();

			List<Node> nodes = DOMUtils.getNodeChilds(root, "installation");
			for (Node node : nodes) {
				InstallationSettings settings = InstallationSettings.fromXmlNode(node);
				data.put(settings.getName(), settings);
			}

		} catch (Exception e) {
			log.log(Level.WARNING, "Can`t load installations settings", e);
			throw e;
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException ignored) {
				}
		}

		return data;
	}

	private void saveInstallationSettings(Map<String, InstallationSettings> data) throws IOException {

		// The file is rebuilt from scratch: an installations root wrapping each entry's toXml in
		// map iteration order, encoded as UTF-8 and written over the old file.
		StringBuilder builder = new StringBuilder();
		builder.append("<installations>\n");
		for (InstallationSettings item : data.values()) {
			builder.append(item.toXml()).append("\n");
		}
		builder.append("</installations>\n");

		File file = new File(enginesGround.getRoot(), SETTINGS_FILENAME);

		FileOutputStream out = null;
		try {

			out = new FileOutputStream(file);
			out.write(builder.toString().getBytes("UTF-8"));

		} catch (Exception e) {
			log.log(Level.WARNING, "Unable save installations settings", e);
			throw e;
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException ignored) {}
		}
	}

}
