/*
 * Keeps every configuration record in memory, keyed by item id. A map from parent id to child ids
 * forms the tree, and a map from original item id to the ids of records linking to it tracks
 * links. The constructor fills these maps from roots.xml, new_model.xml, the old repository
 * loader, or a fresh offline folder. Each add, update or remove then rewrites the XML through
 * NewStructure, unless saving is disabled. Before saving and on every getItems, the recorded
 * modification times of the model files are compared with disk, and an XmlFileChangedException
 * stops work if another process changed them.
 */
package com.sysazo.config.core.xmlstorage;

import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.core.ConfigItemsStorage;
import com.sysazo.config.core.oldstructure.OldLocalRepoLoader;
import com.sysazo.config.core.utils.Git;
import com.sysazo.config.core.utils.GitWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Works with old repo too.
 */
public class XmlFileConfigItemsStorage implements ConfigItemsStorage {

    private final GitWrapper git;
    /**
     * Holds all records by item id. Every id here also appears in its parent's set in treeMap.
     */
    private Map<String, ConfigItemRecord> itemsMap = new HashMap<>();
    /**
     * Maps a parent id to the ids of its direct children. Top-level records sit under the empty
     * string.
     */
    private Map<String, Set<String>> treeMap = new HashMap<>();
    /**
     * Maps an original item id to the ids of the records that link to it. Empty sets are removed,
     * so containsKey means that at least one link exists.
     */
    private Map<String, Set<String>> linksMap = new HashMap<>();
    private File rootFolder;
    /**
     * Next numeric id for PROPERTY records and unnamed records. It restarts at zero with each
     * instance.
     */
    private int counter;
    /**
     * Holds modification times keyed by bare file name, as seen when the storage last wrote or
     * loaded each file.
     */
    private final Map<String, Long> fileLastUpdates = new HashMap<>();
    /**
     * Set when the model was loaded from roots.xml. It then selects the per-root layout for saving
     * and timestamp checks.
     */
    private boolean roots = false;
    private boolean skipSaving = false;

    @Override
    public void disableSaving() {
        skipSaving = true;
    }

    @Override
    public void enableSaving() throws Exception {
        skipSaving = false;
        save();
    }

    public void save() throws Exception {
        if (!skipSaving) {
            System.out.println("Saving");
            // Checks the files before writing, so a model changed on disk is not overwritten.
            checkXmlLastUpdate();
            if (roots) {
                new NewStructure().saveToXmlWithRoot(rootFolder, this, git);
            } else {
                new NewStructure().saveToXml(rootFolder, this, false, git);
            }
            recordLastModifiedTimestamps();
        }
    }

    private void checkXmlLastUpdate() throws Exception {
        if (roots) {
            List<String> filesToCheck = new ArrayList<>();
            filesToCheck.add(NewStructure.ROOTS_FILENAME);
            // The Configurations folder is found by id. fillId derives the id Configurations from
            // that name when the folder is registered in loadFromRoot.
            List<ConfigItemRecord> records = getParentItemIds(new ConfigItemRecord(ConfigItemRecordType.CONFIGURATOR_FOLDER, "Configurations"));
            records.forEach(record -> {
                filesToCheck.add(record.getItemId() + ".xml");
            });
            checkXmlLastUpdate(filesToCheck);
        } else {
            checkXmlLastUpdate(Arrays.asList(NewStructure.NEW_MODEL_FILENAME));
        }
    }

    private void checkXmlLastUpdate(List<String> filesToCheck) throws Exception {
        for (String fileName : filesToCheck) {
            File xmlFile = new File(rootFolder, fileName);
            if (xmlFile.exists()) {
                // A file that does not yet exist is skipped, which lets the first save of a fresh
                // or converted model go through.
                if (fileLastUpdates.get(xmlFile.getName()) != xmlFile.lastModified()) {
                    throw new XmlFileChangedException("Model has changed externally. Please restart your app.");
                }
            }
        }
    }

    public void recordLastModifiedTimestamps() throws Exception {
        File model = roots ? new File(rootFolder, NewStructure.ROOTS_FILENAME) : new File(rootFolder, NewStructure.NEW_MODEL_FILENAME);
        recordLastModifiedTimestamp(model);

        if (roots) {
            List<ConfigItemRecord> records = getParentItemIds(new ConfigItemRecord(ConfigItemRecordType.CONFIGURATOR_FOLDER, "Configurations"));
            records.forEach(record -> {
                File recordXmlFile = new File(rootFolder, record.getItemId() + ".xml");
                recordLastModifiedTimestamp(recordXmlFile);
            });
        }
    }

    private void recordLastModifiedTimestamp(File file) {
        if (file.exists()) {
            fileLastUpdates.put(file.getName(), file.lastModified());
        }
    }

    /**
     * Always writes new_model.xml with every id, whatever the roots and skipSaving settings.
     */
    public void saveFull() throws Exception {
        new NewStructure().saveToXml(rootFolder, this, true, git);
        recordLastModifiedTimestamps();
    }


    /**
     * Leaves rootFolder unset and wraps a null Git.
     */
    public XmlFileConfigItemsStorage() {
        this.git = new GitWrapper(null);
    }

    public XmlFileConfigItemsStorage(File root) throws Exception {
        this(root, false);
    }

    public XmlFileConfigItemsStorage(File root, Git git) throws Exception {
        this(root, false, git);
    }

    public XmlFileConfigItemsStorage(File root, boolean fresh) throws Exception {
        this(root, fresh, null);
    }

    /**
     * roots is set only after loadFromRoot, and recordLastModifiedTimestamps runs after that,
     * because it uses roots to choose which files to record.
     */
    public XmlFileConfigItemsStorage(File root, boolean fresh, Git git) throws Exception {
        this.git = new GitWrapper(git);
        try {
            rootFolder = root;
            File rootsXml = new File(root, NewStructure.ROOTS_FILENAME);
            if (rootsXml.exists()) {
                new NewStructure().loadFromRoot(root, this);
                roots = true;
                recordLastModifiedTimestamps();
            } else {
                File model = new File(root, NewStructure.NEW_MODEL_FILENAME);
                if (!model.exists()) {
                    // A fresh, empty folder gets one RELEASEHUB_FOLDER with id offline, and is
                    // saved at once so that new_model.xml exists.
                    if (fresh) {
                        ConfigItemRecord configurationsDisc = new ConfigItemRecord(ConfigItemRecordType.RELEASEHUB_FOLDER);
                        configurationsDisc.setName("Offline Release");
                        configurationsDisc.setItemId("offline");
                        configurationsDisc.setParent("");
                        addInternal(configurationsDisc);
                        save();
                    } else {
                        // Without any new-format file, the old repository layout is loaded and
                        // then saved as new_model.xml.
                        new OldLocalRepoLoader().load(root, this);
                        save();
                    }
                } else {
                    new NewStructure().load(root, this);
                    recordLastModifiedTimestamps();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public String addGenericConfigItemRecord(ConfigItemRecord record) throws Exception {
        String ret = addInternal(record);
        save();
        return ret;
    }

    /**
     * Registers a record without saving, as loading needs. A record whose id is already present
     * replaces the stored one in itemsMap.
     */
    public String addInternal(ConfigItemRecord record) throws Exception {
        fillId(record);
        itemsMap.put(record.getItemId(), record);
        ensureSet(record);
        treeMap.get(record.getParent()).add(record.getItemId());
        registerLink(record);

        return record.getItemId();
    }

    private void ensureSet(ConfigItemRecord record) {
        if (!treeMap.containsKey(record.getParent())) {
            treeMap.put(record.getParent(), new HashSet<String>());
        }
    }

    /**
     * Only linked records are indexed, under the id they point to, so hasItemBindedLinks can
     * answer without a scan.
     */
    private void registerLink(ConfigItemRecord record) {
        if (!record.isLinked()) {
            return;
        }
        String parentId = record.getOriginalItemId();
        if (!linksMap.containsKey(parentId)) {
            linksMap.put(parentId, new HashSet<>());
        }
        linksMap.get(parentId).add(record.getItemId());
    }

    private void unregisterLink(ConfigItemRecord record) {
        if (!record.isLinked()) {
            return;
        }
        String parentId = record.getOriginalItemId();
        Set links = linksMap.get(parentId);
        if (links == null) {
            return;
        }
        links.remove(record.getItemId());
        if (links.isEmpty()) {
            linksMap.remove(parentId);
        }
    }

    @Override
    public void updateGenericConfigItemRecord(ConfigItemRecord record) throws Exception {
        // The stored record is found by its previous id, because the caller may have changed
        // getItemId on the new record.
        ConfigItemRecord oldRecord = itemsMap.get(record.getUnchangedItemId());
        String oldRecordId = oldRecord.getItemId();
        String newRecordId = record.getItemId();
        if (!oldRecordId.equals(newRecordId)) {
            itemsMap.remove(oldRecord.getItemId());
        }
        itemsMap.put(record.getItemId(), record);
        String oldParentId = oldRecord.getParent();
        String newParentId = record.getParent();
        // The record moves in treeMap when its parent or its id changed. It is removed from the
        // old parent's set and added to the new parent's set.
        if (!oldParentId.equals(newParentId) || !oldRecordId.equals(newRecordId)) {
            ensureSet(oldRecord);
            treeMap.get(oldRecord.getParent()).remove(oldRecord.getItemId());
            ensureSet(record);
            treeMap.get(record.getParent()).add(record.getItemId());
        }
        // On an id change, children are re-keyed and their parents updated. For example, renaming
        // A to B with children x and y moves treeMap's A entry to B and sets both children's
        // parent to B.
        if (!oldRecordId.equals(newRecordId)) {
            Set<String> children = treeMap.remove(oldRecordId);
            if (children != null) {
                treeMap.put(newRecordId, children);
                children.forEach(id -> itemsMap.get(id).setParent(newRecordId));
            }
        }
        unregisterLink(oldRecord);
        registerLink(record);
        // Clears the previous id, so a later update looks the record up by its current id.
        record.resetUnchangedItemId();
        save();
    }

    /**
     * Only records without an id get one. PROPERTY records and unnamed records take the next
     * counter value, such as "0" and then "1". Other records get their name with spaces, slashes
     * and parentheses changed to underscores. For example, My Item (v1) becomes My_Item__v1_.
     */
    private void fillId(ConfigItemRecord record) throws Exception {

        if (record.getItemId() == null || record.getItemId().equals("")) {
            if (record.getName() == null || record.getName().equals("")
                    || record.getType() == ConfigItemRecordType.PROPERTY) {
                record.setItemId("" + counter);
                counter++;
            } else {
                String generatedId = record.getName().replaceAll(" ", "_");
                generatedId = generatedId.replace('/', '_');
                generatedId = generatedId.replace('(', '_');
                generatedId = generatedId.replace(')', '_');
                if (!itemsMap.containsKey(generatedId)) {
                    record.setItemId(generatedId);
                } else {
                    // On a clash the suffix is the highest numeric suffix plus one, plus a random
                    // offset from 0 to 19.
                    int counter = getUniqueCounterOfId(generatedId);
                    record.setItemId(generatedId + "_" + (counter + (int) (Math.random() * 20)));
                }
            }
        }
    }

    /**
     * Scans every id that starts with the base and an underscore, and ignores suffixes that are
     * not numbers. The maximum starts at 1, so the result is at least 2. For example, Foo, Foo_3
     * and Foo_x give 4.
     */
    private int getUniqueCounterOfId(String id) {
        int max = 1;
        for (String recordId : itemsMap.keySet()) {
            if (recordId.startsWith(id + "_")) {
                String num = recordId.substring(id.length() + 1);
                try {
                    int numF = Integer.parseInt(num);
                    if (numF > max) {
                        max = numF;
                    }
                } catch (Exception e) {

                }
            }
        }
        return max + 1;
    }

    @Override
    public void removeGenericConfigItemRecord(ConfigItemRecord record) throws Exception {
        itemsMap.remove(record.getItemId());
        Set<String> items = treeMap.get(record.getParent());
        items.remove(record.getItemId());
        unregisterLink(record);
        save();
    }

    private List<ConfigItemRecord> getParentItemIds(ConfigItemRecord root) {
        List<ConfigItemRecord> ret = new ArrayList<>();
        // A null root stands for the top level, the records whose parent is the empty string.
        String parent = root == null ? "" : root.getItemId();

        if (!treeMap.containsKey(parent)) {
            return ret;
        }

        // The children are copied into a new list, so sorting it does not touch the stored set.
        List<String> ids = new ArrayList<>(treeMap.get(parent));
        ids.forEach(id -> ret.add(itemsMap.get(id)));

        return ret;
    }

    @Override
    public List<ConfigItemRecord> getItems(ConfigItemRecord root) throws Exception {
        List<ConfigItemRecord> ret = getParentItemIds(root);
        // Reading fails with XmlFileChangedException if the model files changed on disk, just as
        // saving does.
        checkXmlLastUpdate();
        // The sort gives a stable order that the XML writers depend on. Records are ordered by
        // type constant, unlinked before linked, linked records by target id, then by name, then
        // by subtype or item id.
        Collections.sort(ret, new Comparator<ConfigItemRecord>() {

            @Override
            public int compare(ConfigItemRecord o1, ConfigItemRecord o2) {
                if (o1.getType() != o2.getType()) {
                    return o1.getType().compareTo(o2.getType());
                } else if (o1.isLinked() != o2.isLinked()) {
                    return o1.isLinked() ? 1 : -1;
                } else if (o1.isLinked() && o2.isLinked()) {
                    return o1.getOriginalItemId().compareTo(o2.getOriginalItemId());
                } else if (o1.getName() != null && o2.getName() != null) {
                    int result = o1.getName().compareTo(o2.getName());
                    if (result == 0) {
                        if (o1.getSubType() != null && o2.getSubType() != null) {
                            return o1.getSubType().compareTo(o2.getSubType());
                        } else {
                            return o1.getItemId().compareTo(o2.getItemId());
                        }
                    } else {
                        return result;
                    }
                } else {
                    return o1.getItemId().compareTo(o2.getItemId());
                }
            }

        });
        return ret;
    }

    @Override
    public ConfigItemRecord getItem(ConfigItemRecord id) throws Exception {
        return itemsMap.get(id.getItemId());
    }

    @Override
    public boolean hasItemBindedLinks(ConfigItemRecord record) {
        return linksMap.containsKey(record.getItemId());
    }

}
