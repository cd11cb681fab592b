// Part of the replacement for the release hub server, which is not in this repository (see
// ReleaseHubServer): it serves only the ReleaseHubServerProxy members that the configurator tools call.
package com.sysazo.config.stubs.hub;

import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.api.hub.EngineModule;
import com.sysazo.config.api.hub.JarRecord;
import com.sysazo.config.api.hub.ModuleType;
import com.sysazo.config.utils.DOMUtils;
import com.sysazo.config.utils.FileUtils;
import com.sysazo.config.utils.Hash;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * The hub's folder. Layout:
 * <pre>
 * root/hub_model.xml                 hub tree: RELEASEHUB_FOLDER and RELEASE elements (model XML, numeric ids)
 * root/releases/ID/release.xml       &lt;release id name gitId builder&gt;&lt;jar&gt;file&lt;/jar&gt;...&lt;/release&gt;
 * root/releases/ID/jars/             the release's jars
 * root/releases/ID/new_model.xml     the release's configuration items (model XML)
 * root/releases/ID/configs/M.xml     module M's config, settings/M.xml its settings
 * root/releases/ID/dirs/TYPE/ITEM/   content of DIR / SCENARIO items (TYPE = the item's sub type)
 * root/releases/ID/documents/        standalone files (sub folder = sub type, file = additional1)
 * root/build-commands/NAME           executables that build a release (see ReleaseBuilder)
 * root/tmp/                          build folders
 * </pre>
 * Items of a release get the id "ID*localId"; files and folders of a dir "ID*dirLocalId/relative/path".
 */
class HubStore {

    static final String REPOSITORY_ID = "hub";
    static final String DATE_FORMAT = "MM/dd/yyyy HH:mm";

    final File root;
    private final File hubModelFile;
    private final List<ConfigItemRecord> hubItems = new ArrayList<>();
    private final Map<String, ReleaseContent> contents = new HashMap<>();
    private final Map<String, String[]> jarHashes = new HashMap<>();

    /** Items of one release, loaded from its new_model.xml. */
    static final class ReleaseContent {
        final String releaseId;
        final File dir;
        final long loadedStamp;
        final List<ConfigItemRecord> items = new ArrayList<>();
        final Map<String, ConfigItemRecord> byId = new HashMap<>();

        ReleaseContent(String releaseId, File dir, long stamp) {
            this.releaseId = releaseId;
            this.dir = dir;
            this.loadedStamp = stamp;
        }
    }

    HubStore(File root) throws Exception {
        this.root = root;
        FileUtils.ensureDirectory(root);
        FileUtils.ensureDirectory(new File(root, "releases"));
        FileUtils.ensureDirectory(new File(root, "build-commands"));
        hubModelFile = new File(root, "hub_model.xml");
        if (hubModelFile.exists()) {
            // items written without an id get the next free numeric ids, and the file is rewritten
            int[] counter = {0};
            ModelXml.load(hubModelFile, "", id -> id, () -> "?" + (counter[0]++), hubItems);
            if (counter[0] > 0) {
                Map<String, String> newIds = new HashMap<>();
                for (ConfigItemRecord r : hubItems)
                    if (r.getItemId().startsWith("?")) {
                        String id = nextId();
                        newIds.put(r.getItemId(), id);
                        r.setItemId(id);
                        r.resetUnchangedItemId();
                    }
                for (ConfigItemRecord r : hubItems)
                    if (newIds.containsKey(r.getParent()))
                        r.setParent(newIds.get(r.getParent()));
                saveHubModel();
            }
        } else {
            saveHubModel();
        }
    }

    // ------------------------------------------------------------------ records

    static ConfigItemRecord copy(ConfigItemRecord r) {
        ConfigItemRecord c = r.cloneRecord();
        c.resetUnchangedItemId();
        c.setRepositoryId(REPOSITORY_ID);
        c.setHasContent(hasContent(r));
        if (!isReleaseItemId(r.getItemId()))
            c.setId(parseLong(r.getItemId()));
        return c;
    }

    /** Every type has content except these (the same rule the configurator uses for its own repositories). */
    private static boolean hasContent(ConfigItemRecord r) {
        if (r.isLinked())
            return false;
        ConfigItemRecordType t = r.getType();
        return t != ConfigItemRecordType.PROPERTY && t != ConfigItemRecordType.MODULE && t != ConfigItemRecordType.USER
                && t != ConfigItemRecordType.STANDALONE_FILE && t != ConfigItemRecordType.FILE_IN_DIR;
    }

    private static List<ConfigItemRecord> copies(List<ConfigItemRecord> list) {
        List<ConfigItemRecord> ret = new ArrayList<>();
        for (ConfigItemRecord r : list)
            ret.add(copy(r));
        return ret;
    }

    static boolean isReleaseItemId(String id) {
        return id != null && id.contains("*");
    }

    static String releaseOf(String id) {
        return id.substring(0, id.indexOf('*'));
    }

    static String localOf(String id) {
        return id.substring(id.indexOf('*') + 1);
    }

    synchronized ConfigItemRecord findHubItem(String id) {
        for (ConfigItemRecord r : hubItems)
            if (r.getItemId().equals(id))
                return r;
        return null;
    }

    synchronized List<ConfigItemRecord> hubChildren(String parent) {
        return copies(ModelXml.children(hubItems, parent));
    }

    /** All RELEASE records of the hub tree. */
    synchronized List<ConfigItemRecord> releases() {
        List<ConfigItemRecord> ret = new ArrayList<>();
        for (ConfigItemRecord r : hubItems)
            if (r.getType() == ConfigItemRecordType.RELEASE)
                ret.add(copy(r));
        return ret;
    }

    File releaseDir(String releaseId) {
        return new File(new File(root, "releases"), releaseId);
    }

    /** The release's items, reloaded when its new_model.xml changes; null for an unknown release. */
    synchronized ReleaseContent content(String releaseId) throws Exception {
        ConfigItemRecord release = findHubItem(releaseId);
        if (release == null || release.getType() != ConfigItemRecordType.RELEASE)
            return null;
        File dir = releaseDir(releaseId);
        File model = new File(dir, "new_model.xml");
        long stamp = model.exists() ? model.lastModified() : -1;
        ReleaseContent c = contents.get(releaseId);
        if (c != null && c.loadedStamp == stamp)
            return c;
        c = new ReleaseContent(releaseId, dir, stamp);
        if (model.exists()) {
            int[] counter = {0};
            ModelXml.load(model, releaseId, id -> releaseId + "*" + id, () -> "n" + (++counter[0]), c.items);
        }
        for (ConfigItemRecord r : c.items)
            c.byId.put(r.getItemId(), r);
        contents.put(releaseId, c);
        return c;
    }

    // ------------------------------------------------------------------ browsing

    synchronized List<ConfigItemRecord> getItems(List<ConfigItemRecord> path) throws Exception {
        if (path == null || path.isEmpty())
            return hubChildren("");
        ConfigItemRecord last = path.get(path.size() - 1);
        String id = last.getItemId();
        switch (last.getType()) {
            case FILE_IN_DIR:
                return new ArrayList<>();
            case FOLDER_IN_DIR:
                return dirContent(id);
            default:
                break;
        }
        if (isReleaseItemId(id)) {
            ReleaseContent c = content(releaseOf(id));
            if (c == null)
                return null;
            List<ConfigItemRecord> ret = copies(ModelXml.children(c.items, id));
            ConfigItemRecord stored = c.byId.get(id);
            if (stored != null && isDirType(stored.getType()) && !stored.isLinked())
                ret.addAll(dirContent(id));
            return ret;
        }
        ConfigItemRecord hub = findHubItem(id);
        if (hub == null)
            return null;
        if (hub.getType() == ConfigItemRecordType.RELEASE) {
            ReleaseContent c = content(id);
            return c == null ? new ArrayList<>() : copies(ModelXml.children(c.items, id));
        }
        return hubChildren(id);
    }

    static boolean isDirType(ConfigItemRecordType t) {
        return t == ConfigItemRecordType.DIR || t == ConfigItemRecordType.SCENARIO || t == ConfigItemRecordType.MULTI_SCENARIO
                || t == ConfigItemRecordType.DOCUMENT;
    }

    /**
     * Looks an item up by id: a hub item, a release item ("ID*local"), a file or folder of a dir
     * ("ID*dir/rel"), or a bare local id of the release given.
     */
    synchronized ConfigItemRecord getItem(ConfigItemRecord record, String releaseId) throws Exception {
        String id = record.getItemId();
        if (id == null)
            return null;
        if (!isReleaseItemId(id)) {
            ConfigItemRecord hub = findHubItem(id);
            if (hub != null)
                return copy(hub);
            if (releaseId == null || releaseId.isEmpty())
                return null;
            id = releaseId + "*" + id;
        }
        ReleaseContent c = content(releaseOf(id));
        if (c == null)
            return null;
        ConfigItemRecord r = c.byId.get(id);
        if (r != null)
            return copy(r);
        File f = dirFile(id);
        if (f != null && f.exists())
            return fileRecord(id, f);
        return null;
    }

    // ------------------------------------------------------------------ dirs

    /** Folder of a DIR / SCENARIO / DOCUMENT item of a release (linked items use their target's folder). */
    synchronized File dirFolder(String itemId) throws Exception {
        ReleaseContent c = content(releaseOf(itemId));
        if (c == null)
            throw new Exception("Unknown release of item '" + itemId + "'");
        ConfigItemRecord r = c.byId.get(itemId);
        if (r == null)
            throw new Exception("Unknown item '" + itemId + "'");
        if (r.isLinked() && !r.isExternal() && c.byId.containsKey(r.getOriginalItemId()))
            r = c.byId.get(r.getOriginalItemId());
        String subType = r.getSubType() == null ? "" : r.getSubType();
        return new File(new File(new File(c.dir, "dirs"), subType), localOf(r.getItemId()));
    }

    /** The file for "ID*dirLocal/rel/path", or null when the id names no dir content. */
    private File dirFile(String id) throws Exception {
        String local = localOf(id);
        int slash = local.indexOf('/');
        if (slash < 0)
            return null;
        String dirItem = releaseOf(id) + "*" + local.substring(0, slash);
        File base = dirFolder(dirItem);
        return new File(base, local.substring(slash + 1));
    }

    private List<ConfigItemRecord> dirContent(String id) throws Exception {
        File folder = isReleaseItemId(id) && localOf(id).contains("/") ? dirFile(id) : dirFolder(id);
        List<ConfigItemRecord> ret = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files == null)
            return ret;
        Arrays.sort(files);
        for (File f : files)
            ret.add(fileRecord(id + "/" + f.getName(), f));
        return ret;
    }

    private static ConfigItemRecord fileRecord(String id, File f) {
        ConfigItemRecord r = new ConfigItemRecord(f.isDirectory() ? ConfigItemRecordType.FOLDER_IN_DIR : ConfigItemRecordType.FILE_IN_DIR);
        r.setItemId(id);
        r.resetUnchangedItemId();
        r.setName(f.getName());
        r.setParent(id.substring(0, id.lastIndexOf('/')));
        r.setHasContent(f.isDirectory());
        if (!f.isDirectory())
            r.setValue(String.valueOf(f.length()));
        r.setDate(new SimpleDateFormat(DATE_FORMAT).format(new Date(f.lastModified())));
        r.setRepositoryId(REPOSITORY_ID);
        return r;
    }

    /** Content of a FILE_IN_DIR or a STANDALONE_FILE. */
    synchronized File contentFile(ConfigItemRecord record) throws Exception {
        String id = record.getItemId();
        if (record.getType() == ConfigItemRecordType.FILE_IN_DIR)
            return dirFile(id);
        if (record.getType() == ConfigItemRecordType.STANDALONE_FILE && isReleaseItemId(id)) {
            ConfigItemRecord r = getItem(record, null);
            if (r == null)
                return null;
            File docs = new File(releaseDir(releaseOf(id)), "documents");
            String sub = r.getSubType() == null ? "" : r.getSubType();
            String name = r.getAdditionalInfo1() == null || r.getAdditionalInfo1().isEmpty() ? localOf(id) : r.getAdditionalInfo1();
            return sub.isEmpty() ? new File(docs, name) : new File(new File(docs, sub), name);
        }
        return null;
    }

    /**
     * Zips a folder with entries in name order and the files' own times, so the same content
     * always gives the same bytes (and the same ConfigDir hash).
     */
    static byte[] zip(File dir) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        List<java.nio.file.Path> paths;
        java.nio.file.Path base = dir.toPath();
        try (java.util.stream.Stream<java.nio.file.Path> walk = java.nio.file.Files.walk(base)) {
            paths = walk.filter(p -> !p.equals(base)).sorted().collect(java.util.stream.Collectors.toList());
        }
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            for (java.nio.file.Path path : paths) {
                String name = base.relativize(path).toString().replace(File.separatorChar, '/');
                boolean folder = java.nio.file.Files.isDirectory(path);
                java.util.zip.ZipEntry e = new java.util.zip.ZipEntry(folder ? name + "/" : name);
                e.setTime(path.toFile().lastModified());
                zip.putNextEntry(e);
                if (!folder)
                    java.nio.file.Files.copy(path, zip);
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ modules and jars

    List<EngineModule> modules(String releaseId, boolean full) throws Exception {
        if (content(releaseId) == null)
            throw new Exception("Unknown release '" + releaseId + "'");
        File[] files = new File(releaseDir(releaseId), "configs").listFiles((d, n) -> n.endsWith(".xml"));
        List<EngineModule> ret = new ArrayList<>();
        if (files == null)
            return ret;
        Arrays.sort(files);
        for (File f : files)
            ret.add(module(releaseId, f.getName().substring(0, f.getName().length() - 4), full));
        return ret;
    }

    /**
     * Module from configs/ID.xml (its moduleInfo: type singleton|class, shortDescription,
     * description, dependency type="strong") and settings/ID.xml (empty settings when absent).
     */
    EngineModule module(String releaseId, String moduleId, boolean full) throws Exception {
        if (moduleId.contains("*"))
            moduleId = localOf(moduleId);
        File dir = releaseDir(releaseId);
        File configFile = new File(new File(dir, "configs"), moduleId + ".xml");
        if (!configFile.exists())
            throw new Exception("Module '" + moduleId + "' not found in release '" + releaseId + "'");
        String config = new String(FileUtils.loadFileToBytes(configFile), "UTF-8");
        File settingsFile = new File(new File(dir, "settings"), moduleId + ".xml");
        String settings = settingsFile.exists() ? new String(FileUtils.loadFileToBytes(settingsFile), "UTF-8")
                : "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<settings>\n</settings>";
        Node info = DOMUtils.findTagByNameOneLevel(DOMUtils.loadFromString(config).getDocumentElement(), "moduleInfo");
        if (info == null)
            throw new Exception("Module config '" + configFile + "' has no moduleInfo");
        ModuleType type = "singleton".equals(DOMUtils.getParameter(info, "type")) ? ModuleType.SINGLETON : ModuleType.CLASS;
        EngineModule m = new EngineModule(moduleId, type, config, settings);
        m.setName(DOMUtils.getOneNodeChildTextContent(info, "shortDescription"));
        m.setDescription(DOMUtils.getOneNodeChildTextContent(info, "description"));
        for (Node dep : DOMUtils.findTagsByNameOneLevel(info, "dependency"))
            if ("strong".equals(DOMUtils.getParameter(dep, "type")))
                m.addStrongDependency(DOMUtils.getParameter(dep, "module"));
        m.setHash(Hash.toHex(Hash.forString(m.toFileContent())));
        if (!full)
            m.beforeSerialisation();
        return m;
    }

    /** Jar files of a release, in the order of release.xml (file names otherwise). */
    List<File> jarFiles(String releaseId) throws Exception {
        File dir = releaseDir(releaseId);
        File jars = new File(dir, "jars");
        List<File> ret = new ArrayList<>();
        File info = new File(dir, "release.xml");
        if (info.exists()) {
            for (Node n : DOMUtils.getNodeChilds(DOMUtils.parseFile(info.getAbsolutePath()).getDocumentElement(), "jar"))
                ret.add(new File(jars, DOMUtils.getTextContent(n).trim()));
        }
        if (ret.isEmpty()) {
            File[] files = jars.listFiles((d, n) -> n.endsWith(".jar"));
            if (files != null) {
                Arrays.sort(files);
                ret.addAll(Arrays.asList(files));
            }
        }
        return ret;
    }

    List<JarRecord> jarRecords(String releaseId) throws Exception {
        if (findHubItem(releaseId) == null)
            throw new Exception("Unknown release '" + releaseId + "'");
        List<JarRecord> ret = new ArrayList<>();
        long i = 0;
        for (File f : jarFiles(releaseId)) {
            if (!f.isFile())
                throw new Exception("Jar '" + f.getName() + "' of release '" + releaseId + "' is missing");
            JarRecord jr = new JarRecord();
            jr.setId(++i);
            jr.setName(f.getName());
            jr.setReleaseId(Long.parseLong(releaseId));
            jr.setFileSizeFromDatabase(f.length());
            jr.setHashFromDatabase(hashOf(f));
            ret.add(jr);
        }
        return ret;
    }

    private synchronized String hashOf(File f) throws Exception {
        String key = f.getAbsolutePath();
        String stamp = f.length() + ":" + f.lastModified();
        String[] cached = jarHashes.get(key);
        if (cached != null && cached[0].equals(stamp))
            return cached[1];
        String hash = Hash.toHex(Hash.forFile(f));
        jarHashes.put(key, new String[] {stamp, hash});
        return hash;
    }

    File jarFile(JarRecord record) throws Exception {
        String releaseId = String.valueOf(record.getReleaseId());
        for (File f : jarFiles(releaseId))
            if (f.getName().equals(record.getName()) && f.isFile())
                return f;
        throw new Exception("Jar '" + record.getName() + "' not found in release '" + releaseId + "'");
    }

    // ------------------------------------------------------------------ changes of the hub tree

    synchronized String nextId() {
        long max = 0;
        for (ConfigItemRecord r : hubItems)
            max = Math.max(max, parseLong(r.getItemId()));
        String[] dirs = new File(root, "releases").list();
        if (dirs != null)
            for (String d : dirs)
                max = Math.max(max, parseLong(d));
        return String.valueOf(max + 1);
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    synchronized void addHubItem(ConfigItemRecord r) throws Exception {
        ConfigItemRecord stored = r.cloneRecord();
        stored.resetUnchangedItemId();
        stored.setRepositoryId(null);
        hubItems.add(stored);
        saveHubModel();
    }

    /** Removes an item and everything below it from the hub tree; returns the removed records. */
    synchronized List<ConfigItemRecord> removeHubTree(String id) throws Exception {
        List<ConfigItemRecord> removed = new ArrayList<>();
        collect(id, removed);
        hubItems.removeAll(removed);
        for (ConfigItemRecord r : removed)
            contents.remove(r.getItemId());
        saveHubModel();
        return removed;
    }

    private void collect(String id, List<ConfigItemRecord> out) {
        ConfigItemRecord r = findHubItem(id);
        if (r == null)
            return;
        for (ConfigItemRecord child : ModelXml.children(hubItems, id))
            collect(child.getItemId(), out);
        out.add(r);
    }

    synchronized void saveHubModel() throws Exception {
        ModelXml.save(hubModelFile, hubItems, "");
    }

    static String now() {
        return new SimpleDateFormat(DATE_FORMAT).format(new Date());
    }
}
