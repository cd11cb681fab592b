/*
 * Keeps the node's keep-alive configuration in an XML file under the engines root and serves it
 * through a time-limited cache. Reads go through getKeepAliveSettings, which parses the file, adds
 * a DEFAULT entry for each current engine that lacks one, puts group keys sorted by name before
 * engine keys and drops keys that name no current engine or known group. Each write goes through
 * save, which rewrites the whole file and puts the written object into the cache.
 * migrateOldSettings creates the file once, either from the keep-alive flags of the older
 * installation settings file or from defaults, and does nothing once the file exists. The public
 * methods are synchronized on the instance, so a read-modify-save sequence inside one of them is
 * not interleaved with another.
 */
package com.sysazo.config.node;

import com.sysazo.config.api.EngineGround;
import com.sysazo.config.api.EnginesGround;
import com.sysazo.config.api.exception.UserErrorException;
import com.sysazo.config.api.node.KeepAliveSettings;
import com.sysazo.config.api.node.KeepAliveSettingsKey;
import com.sysazo.config.api.node.KeepAliveSettingsValue;
import com.sysazo.config.utils.Cached;
import com.sysazo.config.utils.DOMUtils;
import com.sysazo.config.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class KeepAliveSettingsManager {

    /**
     * Name of the settings file, resolved against the engines root both in the constructor and
     * again in loadFromFile.
     */
    public static final String FILENAME = "keep-alive-settings.xml";
    private static final String ROOT_ELEMENT = "settings";
    /**
     * Tag of the element holding the global switch; loadFromFile handles this tag before treating
     * any other tag as a key type name.
     */
    private static final String ALL_KEY = "ALL";

    private final EnginesGround enginesGround;
    private final InstallationsSettingsManager settingsManager;

    private static Logger log = LoggerFactory.getLogger(KeepAliveSettingsManager.class);

    private final File file;
    private final ReleaseNodeConfiguration configuration;

    /**
     * Holds the last loaded or saved settings; the 60 000 ms timeout given here is replaced in the
     * constructor by the configured cache duration.
     */
    private final Cached<KeepAliveSettings> lastValue = new Cached<>(60_000L);

    public KeepAliveSettingsManager(EnginesGround enginesGround,
                                    InstallationsSettingsManager settingsManager,
                                    ReleaseNodeConfiguration configuration) {
        this.enginesGround = enginesGround;
        this.settingsManager = settingsManager;
        file = new File(enginesGround.getRoot(), FILENAME);
        this.configuration = configuration;
        lastValue.setTimeout(configuration.getCachedDuration());
    }

    /**
     * Returns the cached keep alive settings, reloading them from the file once the cached value has expired.
     *
     * @return KeepAliveSettings
     * @throws Exception if the settings can't be loaded
     */
    public synchronized KeepAliveSettings getKeepAliveSettings() throws Exception {
        // When the cache has expired the settings are parsed again from the file and cached;
        // otherwise the cached object is returned without touching the file.
        if (lastValue.isExpired()) {
            KeepAliveSettings loadedSettings = loadKeepAliveSettings();
            lastValue.set(loadedSettings);
            return loadedSettings;
        }
        return lastValue.get();
    }

    /**
     * Saves the settings unless they were changed in the meantime (hash mismatch) and override is not requested.
     *
     * @return true if the settings were saved
     */
    public synchronized boolean saveWithOverrideCheck(KeepAliveSettings keepAliveSettings, byte[] originalHash,
                                                      boolean override) throws Exception {
        // The current settings come through the cache, so the hash is compared with the last
        // loaded or saved version. Example: a client reads settings with hash A, another save then
        // makes the current hash B; without override this call returns false and writes nothing.
        KeepAliveSettings original = getKeepAliveSettings();
        if (!override && !Arrays.equals(originalHash, original.getHash())) {
            return false;
        }
        save(keepAliveSettings);
        return true;
    }

    /**
     * Save keep alive settings
     *
     * @param keepAliveSettings - settings value
     * @throws Exception
     */
    public synchronized void save(KeepAliveSettings keepAliveSettings) throws Exception {
        // The file is built by hand: a root element with the check interval and the watcher
        // switch, one ALL element, then one element per key whose tag is the key type name and
        // whose enabled attribute is the value's string form. Keys are written in the map's order,
        // and loadFromFile turns each tag back into a type with Type.valueOf.
        StringBuilder sb = new StringBuilder();
        sb.append("<").append(ROOT_ELEMENT).append(" checkInterval=\"").append(keepAliveSettings.getKeepAliveCheckInterval()).append("\" enabled=\"").append(keepAliveSettings.isKeepAliveCheckEnabled()).append("\">\n");

        // global switch for all engines and groups
        sb.append("<").append(ALL_KEY).append(" enabled=\"").append(keepAliveSettings.isAllKeepAliveActive() ? "ENABLED" : "DISABLED").append("\" />\n");

        LinkedHashMap<KeepAliveSettingsKey, KeepAliveSettingsValue> settings = keepAliveSettings.getValueMap();

        for (KeepAliveSettingsKey key : settings.keySet()) {
            sb.append("<").append(key.getType()).append(" enabled=\"").append(settings.get(key)).append("\"").append(" name=\"").append(escapeXml(key.getName())).append("\"").append("/>\n");
        }
        sb.append("</").append(ROOT_ELEMENT).append(">");

        FileUtils.saveStringToFileWithEncoding(file, sb.toString(), "UTF-8");

        // The cache now holds the saved object itself, so the next getKeepAliveSettings returns it
        // without reading the file back, and the ordering and pruning of loadKeepAliveSettings are
        // not applied to it until the cache is refreshed from the file.
        lastValue.set(keepAliveSettings);
    }

    /**
     * Turns the five XML special characters into entities so a name cannot break the attribute
     * quoting; & is replaced first so the ampersands of the other entities are not escaped again,
     * and null is returned unchanged.
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    /**
     * Creates the settings file once. If it already exists nothing happens, even when the older
     * installation settings file is still present; otherwise its content comes from that older
     * file if it exists, or from defaults.
     */
    public synchronized void migrateOldSettings() throws Exception {
        File settingsFile = new File(enginesGround.getRoot(), "installations-settings.xml");

        boolean createNewFile = !settingsFile.exists();

        if (file.exists()) {
            log.debug("Data are already migrated");
            return;
        }
        // Without an older file each current engine gets DEFAULT, the watcher switch is on and the
        // global ALL switch is off.
        if (createNewFile) {
            log.debug("Nothing to migrate");

            List<EngineGround> engines = enginesGround.getEngines();

            LinkedHashMap<KeepAliveSettingsKey, KeepAliveSettingsValue> mapValues = new LinkedHashMap<>();
            for (EngineGround engineGround : engines) {
                mapValues.put(new KeepAliveSettingsKey(engineGround.getName(), KeepAliveSettingsKey.Type.ENGINE), KeepAliveSettingsValue.DEFAULT);
            }

            // The configured interval is in ms and the file holds seconds, as in the migration path below.
            KeepAliveSettings value = new KeepAliveSettings(mapValues, configuration.getKeepAliveCheckInterval() / 1000, true, false);

            save(value);

            return;

        }
        LinkedHashMap<KeepAliveSettingsKey, KeepAliveSettingsValue> toMigrate = new LinkedHashMap<>();

        // Each installation element becomes an ENGINE key named by its name attribute; a
        // keep-alive child whose text equals true in any case gives ENABLED, and a missing child
        // or any other text gives DEFAULT.
        try (FileInputStream in = new FileInputStream(settingsFile)) {
            Node node = DOMUtils.loadFromInputStream(in).getDocumentElement();

            List<Node> children = DOMUtils.getNodeChilds(node, "installation");
            for (Node child : children) {
                String name = DOMUtils.getParameter(child, "name");

                Node keepAliveNode = DOMUtils.getOneNodeChild(child, "keep-alive");

                boolean keepAlive = false;

                if (keepAliveNode != null) {
                    keepAlive = DOMUtils.getTextContent(keepAliveNode).equalsIgnoreCase("true");
                }

                KeepAliveSettingsValue value = KeepAliveSettingsValue.DEFAULT;
                if (keepAlive) {
                    value = KeepAliveSettingsValue.ENABLED;
                }

                KeepAliveSettingsKey key = new KeepAliveSettingsKey(name, KeepAliveSettingsKey.Type.ENGINE);

                toMigrate.put(key, value);

            }

        } catch (Exception e) {
            // A read or parse failure is logged and rethrown before anything is written, so no new
            // file exists and the next call tries the migration again.
            log.warn("Can`t load and migrate old installations settings", e);
            throw e;
        }

        //check all engines
        for (EngineGround engine : enginesGround.getEngines()) {
            KeepAliveSettingsKey key = new KeepAliveSettingsKey(engine.getName(), KeepAliveSettingsKey.Type.ENGINE);
            if (!toMigrate.containsKey(key)) {
                toMigrate.put(key, KeepAliveSettingsValue.DEFAULT);
            }
        }

        //clear installation settings
        log.info("deleting old keep alive installation settings");
        // The installation settings are saved again before the new file is written; if this
        // throws, save below is not reached and the next call migrates again.
        settingsManager.reSaveInstallationSettings();
        log.info("deleted old keep alive installation settings");

        // The configured interval is turned from ms into seconds, and the watcher is switched on
        // only for a positive interval. Example: 30 000 ms gives checkInterval 30 and enabled
        // true; 0 gives 0 and false.
        save(new KeepAliveSettings(toMigrate, configuration.getKeepAliveCheckInterval() / 1000, configuration.getKeepAliveCheckInterval() > 0, false));
    }

    /**
     * Removes every key whose name is not the name of a current engine, except group keys naming a
     * known engine group. The type is not checked against engines, so a GROUP key also survives
     * when its name matches an engine. Removal goes through the key-set iterator, which lets the
     * map change during the loop. Example: engine e1, group g1; keys GROUP g1, GROUP g2, ENGINE
     * e1, ENGINE e9 leave GROUP g1 and ENGINE e1.
     */
    private void clearUnusedInstallationSettings(Map<KeepAliveSettingsKey, KeepAliveSettingsValue> data) throws Exception {
        List<String> allEngineGroups = settingsManager.getAllEngineGroups();
        List<EngineGround> engines = enginesGround.getEngines();

        for (Iterator<KeepAliveSettingsKey> iterator = data.keySet().iterator(); iterator.hasNext(); ) {
            KeepAliveSettingsKey key = iterator.next();
            if (key.getType() == KeepAliveSettingsKey.Type.GROUP && allEngineGroups.contains(key.getName())) {
                continue;
            }

            boolean found = false;
            for (EngineGround engine : engines) {
                if (Objects.equals(engine.getName(), key.getName())) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                iterator.remove();
            }
        }
    }

    /**
     * Builds the settings handed to callers from the parsed file. Example: a file with GROUP b,
     * GROUP a and ENGINE e1, with engines e1 and e2 installed, yields GROUP a, GROUP b, then
     * ENGINE e1 and ENGINE e2, e2 being DEFAULT.
     */
    private synchronized KeepAliveSettings loadKeepAliveSettings() throws Exception {
        LoadedSettings loadedSettings = loadFromFile();

        LinkedHashMap<KeepAliveSettingsKey, KeepAliveSettingsValue> resultMap = new LinkedHashMap<>();
        Map<KeepAliveSettingsKey, KeepAliveSettingsValue> data = loadedSettings.getMap();

        // Groups are collected before missing engines are added; only ENGINE keys are added below,
        // so this list stays complete.
        List<KeepAliveSettingsKey> sortedGroups = data.keySet().stream()
                .filter(key -> key.getType() == KeepAliveSettingsKey.Type.GROUP)
                .sorted(Comparator.comparing(KeepAliveSettingsKey::getName))
                .collect(Collectors.toList());

        for (EngineGround engine : enginesGround.getEngines()) {
            KeepAliveSettingsKey engineKey = new KeepAliveSettingsKey(engine.getName(), KeepAliveSettingsKey.Type.ENGINE);
            // An engine installed after the last save appears here as DEFAULT.
            if (!data.containsKey(engineKey)) {
                data.put(engineKey, KeepAliveSettingsValue.DEFAULT);
            }
        }

        // Engine keys are not sorted; they follow the iteration order of the parsed map.
        List<KeepAliveSettingsKey> sortedEngines = data.keySet().stream()
                .filter(key -> key.getType() == KeepAliveSettingsKey.Type.ENGINE)
                .collect(Collectors.toList());

        for (KeepAliveSettingsKey groupKey : sortedGroups) {
            resultMap.put(groupKey, data.getOrDefault(groupKey, KeepAliveSettingsValue.DEFAULT));
        }

        for (KeepAliveSettingsKey engineKey : sortedEngines) {
            resultMap.put(engineKey, data.getOrDefault(engineKey, KeepAliveSettingsValue.DEFAULT));
        }

        // Pruning runs on the ordered result, and removal keeps the order of the remaining keys.
        clearUnusedInstallationSettings(resultMap);

        return new KeepAliveSettings(resultMap,
                loadedSettings.keepAliveCheckInterval,
                loadedSettings.isKeepAliveEnabled(),
                loadedSettings.allKeepAliveSettingsValue);
    }

    /**
     * Mutable holder for what loadFromFile read; fields left unset keep Java defaults, so a
     * missing file yields an empty map, interval 0, watcher off and ALL off.
     */
    private static class LoadedSettings {
        private Map<KeepAliveSettingsKey, KeepAliveSettingsValue> map;
        private boolean keepAliveEnabled;
        private int keepAliveCheckInterval;
        private boolean allKeepAliveSettingsValue;

        public Map<KeepAliveSettingsKey, KeepAliveSettingsValue> getMap() {
            return map;
        }

        public void setMap(Map<KeepAliveSettingsKey, KeepAliveSettingsValue> map) {
            this.map = map;
        }

        public boolean isKeepAliveEnabled() {
            return keepAliveEnabled;
        }

        public void setKeepAliveEnabled(boolean keepAliveEnabled) {
            this.keepAliveEnabled = keepAliveEnabled;
        }

        public int getKeepAliveCheckInterval() {
            return keepAliveCheckInterval;
        }

        public void setKeepAliveCheckInterval(int keepAliveCheckInterval) {
            this.keepAliveCheckInterval = keepAliveCheckInterval;
        }

        public boolean isAllKeepAliveSettingsValue() {
            return allKeepAliveSettingsValue;
        }

        public void setAllKeepAliveSettingsValue(boolean allKeepAliveSettingsValue) {
            this.allKeepAliveSettingsValue = allKeepAliveSettingsValue;
        }
    }

    /**
     * A missing or unreadable file is not an error: the empty defaults are returned, and because
     * the watcher switch stays off, KeepAliveWatcher then only rechecks every 60 seconds.
     */
    private synchronized LoadedSettings loadFromFile() throws IOException, SAXException {
        File file = new File(enginesGround.getRoot(), FILENAME);

        boolean skipLoadingFile = false;
        if (!file.exists() || !file.canRead()) {
            skipLoadingFile = true;
        }

        Map<KeepAliveSettingsKey, KeepAliveSettingsValue> data = new HashMap<>();

        LoadedSettings settings = new LoadedSettings();
        settings.setMap(data);

        if (!skipLoadingFile) {
            try (FileInputStream in = new FileInputStream(file)) {
                Node node = DOMUtils.loadFromInputStream(in).getDocumentElement();
                // Missing root attributes fall back to enabled false and checkInterval 10_000.
                boolean keepAliveWatcherActive = DOMUtils.getBooleanParameter(node, "enabled", false);
                int keepAliveCheckInterval = DOMUtils.getIntParameter(node, "checkInterval", 10_000);
                settings.setKeepAliveCheckInterval(keepAliveCheckInterval);
                settings.setKeepAliveEnabled(keepAliveWatcherActive);

                List<Node> children = DOMUtils.getNodeChilds(node);
                for (Node child : children) {
                    String nodeName = child.getNodeName();

                    // A missing enabled attribute on ALL counts as ENABLED; only the exact text
                    // ENABLED after trimming turns the switch on.
                    if (nodeName.equals(ALL_KEY)) {
                        String stringVal = DOMUtils.getParameter(child, "enabled", "ENABLED");
                        settings.setAllKeepAliveSettingsValue(stringVal.trim().equals("ENABLED"));
                        continue;
                    }

                    // Any other tag must be the name of a Type constant; an unknown tag makes
                    // valueOf throw IllegalArgumentException, which the outer catch logs and
                    // rethrows, failing the whole load.
                    KeepAliveSettingsKey.Type type = KeepAliveSettingsKey.Type.valueOf(nodeName);
                    String name = DOMUtils.getParameter(child, "name");

                    String stringVal = DOMUtils.getParameter(child, "enabled", "DEFAULT");

                    KeepAliveSettingsValue val;
                    // An unrecognised enabled value does not fail the load; the key falls back to
                    // DEFAULT, as with a missing attribute.
                    try {
                        val = KeepAliveSettingsValue.fromString(stringVal);
                    } catch (IllegalArgumentException e) {
                        val = KeepAliveSettingsValue.DEFAULT;
                    }

                    KeepAliveSettingsKey keepAliveSettings = new KeepAliveSettingsKey(name, type);
                    data.put(keepAliveSettings, val);
                }
            } catch (Exception e) {
                log.warn("Can`t load installations settings", e);
                throw e;
            }
        }
        return settings;
    }

    private void loadAllNode(Node child, LoadedSettings settings) {

    }

    /**
     * Adds a DEFAULT entry for each known engine group that has none, keeping existing values,
     * saves, then reloads from the file so the cache holds the sorted and pruned form rather than
     * the object passed to save.
     */
    public synchronized void reloadGroups() throws Exception {
        List<String> allEngineGroups = settingsManager.getAllEngineGroups();
        KeepAliveSettings keepAliveSettings = getKeepAliveSettings();
        for (String engineGroup : allEngineGroups) {
            KeepAliveSettingsKey key = new KeepAliveSettingsKey(engineGroup, KeepAliveSettingsKey.Type.GROUP);
            if (keepAliveSettings.getValueMap().containsKey(key)) {
                continue;
            }
            keepAliveSettings.getValueMap().put(key, KeepAliveSettingsValue.DEFAULT);
        }
        save(keepAliveSettings);

        KeepAliveSettings reloadedSettings = loadKeepAliveSettings();
        lastValue.set(reloadedSettings);
    }

    /**
     * Looks the engine up by id but keys the entry by engine name, matching the keys built on load
     * and migration; an unknown id throws UserErrorException before anything is read or written.
     * The whole settings object is then saved, replacing any earlier value for that engine.
     */
    public synchronized void setKeepAliveForEngine(String engineId, KeepAliveSettingsValue value) throws Exception {
        EngineGround engine = enginesGround.getEngine(engineId);
        if (engine == null) {
            throw new UserErrorException("Engine not found");
        }
        KeepAliveSettings keepAliveSettings = getKeepAliveSettings();

        KeepAliveSettingsKey key = new KeepAliveSettingsKey(engine.getName(), KeepAliveSettingsKey.Type.ENGINE);

        keepAliveSettings.getValueMap().put(key, value);
        save(keepAliveSettings);
    }
}
