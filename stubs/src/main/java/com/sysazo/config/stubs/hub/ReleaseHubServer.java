// Part of the replacement for the release hub server, which is not in this repository (see
// ReleaseHubServer): it serves only the ReleaseHubServerProxy members that the configurator tools call.
package com.sysazo.config.stubs.hub;

import com.sysazo.config.api.hub.ConfigDir;
import com.sysazo.config.api.hub.ConfigItemOperationType;
import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.api.hub.ConfigItemsBulk;
import com.sysazo.config.api.hub.EngineModule;
import com.sysazo.config.api.hub.GetMultipleItemsType;
import com.sysazo.config.api.hub.JarRecord;
import com.sysazo.config.jgate.SocketGateNode;
import com.sysazo.config.jgate.annotations.GateMethod;
import com.sysazo.config.jgate.annotations.HandleProgress;
import com.sysazo.config.jgate.annotations.UserName;
import com.sysazo.config.jgate.configuration.GateNodeConfiguration;
import com.sysazo.config.jgate.proxy.ServiceCallMethodHandler;
import com.sysazo.config.utils.DOMUtils;
import com.sysazo.config.utils.FileUtils;
import com.sysazo.config.utils.streams.SizedInputStream;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Replacement for the release hub server, which is not in this repository. It serves over jgate,
 * under the proxy class com.sysazo.config.api.hub.ReleaseHubServerProxy, only the proxy members
 * that the configurator's tools call (ConfigCore over the hub, HubRelease / ReleaseDownloader,
 * EngineDiffer, ReleaseHubCleanerClient, SnapshotsManager, the engine test runners): browsing the
 * hub tree and the configuration model of each release, modules, jars and dirs of a release,
 * building a new release from git through a build command (newRelease, listReleaseBuildCommands),
 * deleting releases (doOperation DELETE) and cleaning the folder (doClean). All of it
 * works on a folder of its own, laid out as described in HubStore.
 *
 * Start: {@code java -cp ... com.sysazo.config.stubs.hub.ReleaseHubServer <port> <root-folder> <admin-user> <admin-password>}
 * Clients connect with {@code http://127.0.0.1:<port>} and that user and password.
 */
public class ReleaseHubServer {

    public static final String PROXY_CLASS = "com.sysazo.config.api.hub.ReleaseHubServerProxy";

    private final HubStore store;
    private final HubUsers users;
    private final ReleaseBuilder builder;
    private final Set<String> building = new HashSet<>();
    private SocketGateNode gateNode;

    public ReleaseHubServer(File root, String adminUser, String adminPassword) throws Exception {
        this.store = new HubStore(root);
        this.users = new HubUsers(adminUser, adminPassword);
        this.builder = new ReleaseBuilder(root);
    }

    /** Starts the jgate server on the port and registers this service as the default instance "". */
    public void start(int port) throws Exception {
        GateNodeConfiguration configuration = new GateNodeConfiguration();
        configuration.addInt("CLIENT_CALLING_TIMEOUT", 10000);
        gateNode = new SocketGateNode(configuration);
        gateNode.runAsServer(port);
        gateNode.registerService("", this, users, PROXY_CLASS);
        waitUntilListening(port);
    }

    /**
     * jgate binds the server socket on its own thread: wait (up to 10 s) until a connection is
     * accepted. The probe sends no request type, which the receiver ignores.
     */
    private static void waitUntilListening(int port) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try (java.net.Socket probe = new java.net.Socket("127.0.0.1", port)) {
                return;
            } catch (java.io.IOException e) {
                if (System.currentTimeMillis() > end)
                    throw new Exception("The release hub did not start listening on port " + port, e);
                Thread.sleep(50);
            }
        }
    }

    public void stop() {
        if (gateNode != null)
            gateNode.closeAllReceivers();
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("Usage: ReleaseHubServer <port> <root-folder> <admin-user> <admin-password>");
            System.exit(1);
        }
        File root = new File(args[1]).getAbsoluteFile();
        ReleaseHubServer server = new ReleaseHubServer(root, args[2], args[3]);
        server.start(Integer.parseInt(args[0]));
        System.out.println("Release hub replacement started on port " + args[0] + ", folder " + root);
    }

    // ------------------------------------------------------------------ identity

    @GateMethod
    public String getRepositoryId() {
        return HubStore.REPOSITORY_ID;
    }

    /** Only the admin logs in (see HubUsers). */
    @GateMethod
    public boolean isAdmin() {
        return true;
    }

    // ------------------------------------------------------------------ browsing

    @GateMethod
    public List<ConfigItemRecord> getItems(List<ConfigItemRecord> path, String releaseId) throws Exception {
        return store.getItems(path);
    }

    @GateMethod
    public ConfigItemRecord getItem(ConfigItemRecord record, String releaseId) throws Exception {
        return store.getItem(record, releaseId);
    }

    /**
     * For each path: its last item, and then its children (SINGLE), its subtree down through the
     * cacheable item types, not entering releases (TREE_CACHED), or its whole subtree (TREE).
     * Targets of links inside the hub are added as items.
     */
    @GateMethod
    public ConfigItemsBulk getMultipleItems(List<List<ConfigItemRecord>> paths, String releaseId, GetMultipleItemsType type)
            throws Exception {
        ConfigItemsBulk bulk = new ConfigItemsBulk();
        for (List<ConfigItemRecord> path : paths) {
            if (path.isEmpty())
                continue;
            ConfigItemRecord item = store.getItem(path.get(path.size() - 1), releaseId);
            if (item == null)
                continue;
            bulk.insertItem(item);
            List<ConfigItemRecord> keyed = new ArrayList<>(path);
            keyed.set(keyed.size() - 1, item);
            switch (type) {
                case SINGLE:
                    bulkItems(bulk, keyed, releaseId, false, false);
                    break;
                case TREE_CACHED:
                    bulkItems(bulk, keyed, releaseId, true, false);
                    break;
                case TREE:
                    bulkItems(bulk, keyed, releaseId, true, true);
                    break;
            }
        }
        return bulk;
    }

    private void bulkItems(ConfigItemsBulk bulk, List<ConfigItemRecord> path, String releaseId, boolean deep, boolean whole)
            throws Exception {
        ConfigItemRecord last = path.get(path.size() - 1);
        if (deep && !whole && last.getType() == ConfigItemRecordType.RELEASE && path.size() > 1)
            return;
        List<ConfigItemRecord> items = store.getItems(path);
        if (items == null)
            return;
        bulk.insertItems(path, items);
        for (ConfigItemRecord item : items) {
            List<ConfigItemRecord> next = null;
            if (item.isLinked()) {
                if (item.isExternal())
                    continue;
                ConfigItemRecord target = new ConfigItemRecord(item.getType(), item.getOriginalItemIdAsObject().getItemId());
                ConfigItemRecord found = store.getItem(target, releaseId);
                if (found == null)
                    continue;
                bulk.insertItem(found);
                if (deep && !whole && cacheable(item.getType()))
                    next = new ArrayList<>(List.of(found));
            } else if (deep && item.hasContent() && (whole || cacheable(item.getType()))) {
                next = new ArrayList<>(path);
                next.add(item);
            }
            if (next != null)
                bulkItems(bulk, next, releaseId, deep, whole);
        }
    }

    private static boolean cacheable(ConfigItemRecordType type) {
        return type == ConfigItemRecordType.CLASS_SNIPPET || type == ConfigItemRecordType.GENERIC_SNIPPET
                || type == ConfigItemRecordType.ARCHITECTURE || type == ConfigItemRecordType.DEPLOYMENT
                || type == ConfigItemRecordType.SCENARIO || type == ConfigItemRecordType.MULTI_SCENARIO;
    }

    /** The content of DIR / SCENARIO items as zipped ConfigDirs (hash and size set, file dropped). */
    @GateMethod
    public List<ConfigDir> getDirs(List<ConfigItemRecord> records, String releaseId) throws Exception {
        List<ConfigDir> ret = new ArrayList<>();
        for (ConfigItemRecord record : records) {
            ConfigItemRecord stored = store.getItem(record, releaseId);
            if (stored == null || !HubStore.isReleaseItemId(stored.getItemId()))
                throw new Exception("Unknown dir item '" + record.getItemId() + "'");
            File folder = store.dirFolder(stored.getItemId());
            FileUtils.ensureDirectory(folder);
            File zip = File.createTempFile("hubdir", ".zip");
            try {
                FileUtils.saveBytesToFile(zip, HubStore.zip(folder));
                ConfigDir dir = new ConfigDir(zip, HubStore.localOf(stored.getItemId()), stored.getSubType(), record.getHash(), true);
                dir.beforeSerialization();
                ret.add(dir);
            } finally {
                zip.delete();
            }
        }
        return ret;
    }

    @GateMethod
    public SizedInputStream downloadDir(ConfigItemRecord record, String releaseId) throws Exception {
        ConfigItemRecord stored = store.getItem(record, releaseId);
        if (stored == null || !HubStore.isReleaseItemId(stored.getItemId()))
            throw new Exception("Unknown dir item '" + record.getItemId() + "'");
        File folder = store.dirFolder(stored.getItemId());
        FileUtils.ensureDirectory(folder);
        return new SizedInputStream(HubStore.zip(folder));
    }

    @GateMethod
    public SizedInputStream readItemWithContent(List<ConfigItemRecord> path, String releaseId) throws Exception {
        ConfigItemRecord last = path.get(path.size() - 1);
        File file = store.contentFile(last);
        if (file == null)
            return null;
        if (!file.isFile())
            throw new Exception("No content for item '" + last.getItemId() + "'");
        return new SizedInputStream(file);
    }

    // ------------------------------------------------------------------ modules and jars

    @GateMethod
    public List<EngineModule> getModules(String releaseId) throws Exception {
        return store.modules(releaseId, false);
    }

    @GateMethod
    public EngineModule getFullModule(String releaseId, String moduleName) throws Exception {
        return store.module(releaseId, moduleName, true);
    }

    @GateMethod
    public List<JarRecord> getJarsForRelease(String releaseId) throws Exception {
        return store.jarRecords(releaseId);
    }

    @GateMethod
    public SizedInputStream getJar(JarRecord jarRecord) throws Exception {
        return new SizedInputStream(store.jarFile(jarRecord));
    }

    // ------------------------------------------------------------------ changes

    /** Deletes a release or hub folder and everything below it (the tools only delete). */
    @GateMethod
    @UserName
    public String doOperation(ConfigItemOperationType operation, ConfigItemRecord record, List<ConfigItemRecord> path, String user)
            throws Exception {
        return deleteTree(record.getItemId(), user);
    }

    /**
     * Builds a release with the build command named builder from the git identifier in the record's
     * sub type, stores it under the folder that is the record's parent and returns its id.
     */
    @GateMethod
    @HandleProgress
    @UserName
    public String newRelease(ConfigItemRecord release, List<ConfigItemRecord> path, String builderName,
            ServiceCallMethodHandler handler, String user) throws Exception {
        String name = release.getName();
        String parentId = release.getParent();
        String id;
        File releaseDir;
        synchronized (store) {
            id = store.nextId();
            releaseDir = store.releaseDir(id);
            FileUtils.ensureDirectory(releaseDir); // reserves the id
            building.add(id);
        }
        File buildDir = new File(new File(store.root, "tmp"), "build-" + id);
        try {
            FileUtils.deleteDir(buildDir);
            FileUtils.ensureDirectory(buildDir);
            builder.build(builderName, release.getSubType(), name, buildDir, store.root, handler);
            File[] jars = new File(buildDir, "jars").listFiles((d, n) -> n.endsWith(".jar"));
            if (jars == null || jars.length == 0)
                throw new Exception("The release build produced no jars (expected in jars/)");
            writeReleaseInfo(buildDir, id, name, release.getSubType(), builderName, jars);
            if (!releaseDir.delete() || !buildDir.renameTo(releaseDir))
                throw new Exception("Cannot move the built release to " + releaseDir);
            ConfigItemRecord record = new ConfigItemRecord(ConfigItemRecordType.RELEASE);
            record.setItemId(id);
            record.setName(name);
            record.setParent(parentId);
            record.setSubType(release.getSubType());
            record.setAuthor(release.getAuthor() != null && !release.getAuthor().isEmpty() ? release.getAuthor() : user);
            record.setDate(HubStore.now());
            record.setAdditionalInfo1(builderName);
            store.addHubItem(record);
            ReleaseBuilder.progress(handler, 100, "Release '" + name + "' [" + id + "] created");
            return id;
        } catch (Exception e) {
            FileUtils.deleteDir(buildDir);
            FileUtils.deleteDir(releaseDir);
            throw e;
        } finally {
            synchronized (store) {
                building.remove(id);
            }
        }
    }

    /** release.xml: id, name, git identifier, builder and the jars (in the order of the build's own release.xml, if any). */
    private static void writeReleaseInfo(File dir, String id, String name, String gitId, String builderName, File[] jars) throws Exception {
        List<String> order = new ArrayList<>();
        File info = new File(dir, "release.xml");
        if (info.exists())
            for (org.w3c.dom.Node n : DOMUtils.getNodeChilds(DOMUtils.parseFile(info.getAbsolutePath()).getDocumentElement(), "jar"))
                order.add(DOMUtils.getTextContent(n).trim());
        List<String> names = new ArrayList<>();
        for (File j : jars)
            names.add(j.getName());
        names.sort(null);
        List<String> all = new ArrayList<>(order);
        for (String n : names)
            if (!all.contains(n))
                all.add(n);
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<release id=\"")
                .append(DOMUtils.stringToEntity(id)).append("\" name=\"").append(DOMUtils.stringToEntity(name))
                .append("\" gitId=\"").append(DOMUtils.stringToEntity(gitId)).append("\" builder=\"")
                .append(DOMUtils.stringToEntity(builderName)).append("\">\n");
        for (String n : all)
            b.append("    <jar>").append(DOMUtils.stringToEntity(n)).append("</jar>\n");
        b.append("</release>\n");
        FileUtils.saveStringToFileWithEncoding(info, b.toString(), "UTF-8");
    }

    private String deleteTree(String id, String user) throws Exception {
        StringBuilder log = new StringBuilder();
        for (ConfigItemRecord removed : store.removeHubTree(id)) {
            if (removed.getType() == ConfigItemRecordType.RELEASE) {
                FileUtils.deleteDir(store.releaseDir(removed.getItemId()));
                String line = "Deleted release '" + removed.getName() + "' [" + removed.getItemId() + "]";
                ReleaseBuilder.progress(null, 100, line + " (by " + user + ")");
                log.append(line).append('\n');
            } else {
                log.append("Deleted folder '").append(removed.getName()).append("' [").append(removed.getItemId()).append("]\n");
            }
        }
        return log.toString();
    }

    @GateMethod
    public List<String> listReleaseBuildCommands() {
        return builder.list();
    }

    /**
     * Removes what no release uses any more: leftover build folders, release folders without a
     * release in the hub tree, and releases whose folder or jars are gone. Returns the log.
     */
    @GateMethod
    public String doClean() throws Exception {
        StringBuilder log = new StringBuilder("Release hub clean of " + store.root + "\n");
        int changes = 0;
        synchronized (store) {
            Set<String> known = new HashSet<>();
            for (ConfigItemRecord r : store.releases())
                known.add(r.getItemId());
            File[] tmp = new File(store.root, "tmp").listFiles();
            if (tmp != null)
                for (File f : tmp)
                    if (!building.contains(f.getName().replace("build-", ""))) {
                        FileUtils.deleteDir(f);
                        log.append("Removed unfinished build folder tmp/").append(f.getName()).append('\n');
                        changes++;
                    }
            File[] dirs = new File(store.root, "releases").listFiles();
            if (dirs != null)
                for (File d : dirs)
                    if (!known.contains(d.getName()) && !building.contains(d.getName())) {
                        FileUtils.deleteDir(d);
                        log.append("Removed folder releases/").append(d.getName()).append(" (no such release)\n");
                        changes++;
                    }
            for (ConfigItemRecord r : store.releases()) {
                String problem = null;
                try {
                    if (!store.releaseDir(r.getItemId()).isDirectory())
                        problem = "its folder is missing";
                    else if (store.jarRecords(r.getItemId()).isEmpty())
                        problem = "it has no jars";
                } catch (Exception e) {
                    problem = e.getMessage();
                }
                if (problem != null) {
                    store.removeHubTree(r.getItemId());
                    FileUtils.deleteDir(store.releaseDir(r.getItemId()));
                    log.append("Removed release '").append(r.getName()).append("' [").append(r.getItemId()).append("]: ")
                            .append(problem).append('\n');
                    changes++;
                }
            }
        }
        log.append(changes == 0 ? "Nothing to clean" : changes + " item(s) cleaned");
        System.out.println("[hub] " + log);
        return log.toString();
    }
}
