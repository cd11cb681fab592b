/*
 * Static helpers over paths of ConfigItemRecord, where a path is a list ordered from the root down
 * to the current item. Most lookups scan from the last element backwards, so the nearest enclosing
 * match wins, and cutOffPath turns the found index into the prefix that ends at it. Module
 * collection walks the item tree from given roots through the items storage and keys the modules
 * it builds by id so each is created once. The copy and link helpers build new records and add
 * them to the items storage. checkMultiplications reads the children of a path's last item and can
 * remove siblings that a new record would duplicate.
 */
package com.sysazo.config.core.utils;

import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.api.hub.ConfigItemsBulk;
import com.sysazo.config.api.hub.EngineModule;
import com.sysazo.config.core.ConfigItemsStorage;
import com.sysazo.config.core.ConfigStorages;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemsStorageUtils {

    //Keeps only items that neither belong to the hub repository nor link to an item from the hub
    public static List<ConfigItemRecord> filterItemsNotFromHub(List<ConfigItemRecord> path) throws Exception {
        List<ConfigItemRecord> ret = new ArrayList<ConfigItemRecord>();
        for (ConfigItemRecord configItemRecord : path) {
            // The isLinked check short-circuits, so getOriginalItemIdAsObject is only read for
            // linked records. A record with repository "hub" is dropped, and so is a linked record
            // whose source is "hub".
            if (!configItemRecord.getRepositoryId().equals("hub") && (!configItemRecord.isLinked()
                    || !configItemRecord.getOriginalItemIdAsObject().getSourceId().equals("hub"))) {
                ret.add(configItemRecord);
            }
        }
        return ret;
    }

    //Returns the path and all its prefixes, from the longest to the shortest
    public static List<List<ConfigItemRecord>> createPaths(List<ConfigItemRecord> path) throws Exception {
        // Prefixes come longest first, e.g. [A,B,C] gives [[A,B,C],[A,B],[A]], and an empty path
        // gives an empty list.
        List<List<ConfigItemRecord>> ret = new ArrayList<List<ConfigItemRecord>>();
        for (int i = path.size() - 1; i >= 0; i--) {
            List<ConfigItemRecord> newPath = cutOffPath(path, i);
            ret.add(newPath);
        }
        return ret;
    }

    /**
     * Asks the bulk for the children of each prefix, longest first, and returns the id of the
     * first RELEASE child found, so a release under the deepest level wins. A linked release
     * yields the id of its original item. Returns null when no level has one.
     */
    public static String findRelease(List<ConfigItemRecord> path, ConfigItemsBulk bulk) throws Exception {
        for (int i = path.size() - 1; i >= 0; i--) {
            List<ConfigItemRecord> currentPath = cutOffPath(path, i);
            // The bulk may return null for a prefix, and findReleaseLinkAmongItems treats that as
            // having no children.
            List<ConfigItemRecord> items = bulk.getItems(currentPath);

            ConfigItemRecord releaseRecord = findReleaseLinkAmongItems(items);
            if (releaseRecord != null) {
                if (releaseRecord.isLinked()) {
                    return releaseRecord.getOriginalItemIdAsObject().getItemId();
                } else {
                    return releaseRecord.getItemId();
                }
            }
        }
        return null;
    }

    /**
     * Returns the prefix ending at the nearest DEPLOYMENT or SCENARIO, e.g. [root, deployment,
     * folder] gives [root, deployment], or null if the path has neither.
     */
    public static List<ConfigItemRecord> findDeployableItem(List<ConfigItemRecord> path) throws Exception {
        for (int i = path.size() - 1; i >= 0; i--) {
            ConfigItemRecord item = path.get(i);
            if (ItemsStorageUtils.isTypeDeployable(item.getType())) {
                return ItemsStorageUtils.cutOffPath(path, i);
            }
        }
        return null;
    }

    //Returns the path up to the nearest deployable item or configurator folder, or null if there is none
    public static List<ConfigItemRecord> findNearestItemCapableStoreRelease(List<ConfigItemRecord> path) throws Exception {
        for (int i = path.size() - 1; i >= 0; i--) {
            ConfigItemRecord item = path.get(i);
            // A configurator folder counts as well as the deployable types, so the nearest of
            // either ends the returned prefix.
            if (ItemsStorageUtils.isTypeDeployable(item.getType()) || item.getType() == ConfigItemRecordType.CONFIGURATOR_FOLDER) {
                return ItemsStorageUtils.cutOffPath(path, i);
            }
        }
        return null;
    }

    /**
     * Returns the first RELEASE in list order, or null for a null or release-free list.
     */
    private static ConfigItemRecord findReleaseLinkAmongItems(List<ConfigItemRecord> items) {
        if (items == null) {
            return null;
        }
        for (ConfigItemRecord record : items) {
            if (record.getType() == ConfigItemRecordType.RELEASE) {
                return record;
            }
        }
        return null;
    }

    /**
     * Unlike findRelease, this looks at the records of the path itself rather than at their
     * children, taking the one nearest the end.
     */
    public static String getReleaseIdFromPath(List<ConfigItemRecord> path) throws Exception {
        for (int i = path.size() - 1; i >= 0; i--) {
            ConfigItemRecord record = path.get(i);
            if (record.getType() == ConfigItemRecordType.RELEASE) {
                if (record.isLinked()) {
                    return record.getOriginalItemIdAsObject().getItemId();
                } else {
                    return record.getItemId();
                }
            }
        }
        return null;
    }

    /**
     * Results are gathered in a map keyed by module id, so a module reached through several
     * records is built once. The returned list follows HashMap iteration, so its order is not
     * defined.
     */
    public static List<EngineModule> getModules(List<ConfigItemRecord> roots, ConfigStorages storages) throws Exception {
        Map<String, EngineModule> modules = new HashMap<String, EngineModule>();
        getModules(roots, modules, storages, 0);
        List<EngineModule> ret = new ArrayList<EngineModule>();
        ret.addAll(modules.values());
        return ret;
    }

    /**
     * The roots are at level 0. Modules and unlinked class snippets become modules. Unlinked
     * folders and releases are expanded at any depth. Deployments and scenarios, linked or not,
     * are expanded only while level is below 3, so ones found at levels 0 to 2 are expanded and
     * deeper ones are not. Any other record type is ignored.
     */
    private static void getModules(List<ConfigItemRecord> items, Map<String, EngineModule> modules, ConfigStorages storages, int level) throws Exception {
        for (ConfigItemRecord record : items) {
            if (record.getType() == ConfigItemRecordType.MODULE) {
                String moduleId;
                if (record.isLinked()) {
                    // A linked module takes its id from the original item, and the release part is
                    // stripped so the same module reached through different releases shares one
                    // key.
                    moduleId = XmlModelUtils.removeReleaseId(record.getOriginalItemId());
                } else {
                    moduleId = XmlModelUtils.removeReleaseId(record.getItemId());
                }
                // When creation fails, the stack trace is printed and nothing is stored, so a
                // later record with the same id tries the creation again.
                if (!modules.containsKey(moduleId)) {
                    //Create instance of EngineModule
                    try {
                        EngineModule module = createModule(storages, moduleId);
                        modules.put(moduleId, module);
                    } catch (Exception e) {
                        e.printStackTrace();

                        //Skip them
                    }
                }
            } else if (record.getType() == ConfigItemRecordType.CLASS_SNIPPET && !record.isLinked()) {
                // The snippet's subtype is used as the module id and map key as it is, with no
                // release part removed here.
                String moduleId = record.getSubType();
                if (!modules.containsKey(moduleId)) {
                    //Create instance of EngineModule
                    try {
                        EngineModule module = createModule(storages, moduleId);
                        modules.put(moduleId, module);
                    } catch (Exception e) {
                        e.printStackTrace();

                        //Skip them
                    }
                }
            } else if ((record.getType() == ConfigItemRecordType.CONFIGURATOR_FOLDER || record.getType() == ConfigItemRecordType.RELEASE) && !record.isLinked()) {
                List<ConfigItemRecord> children = storages.getItemsStorage().getItems(record);
                getModules(children, modules, storages, level + 1);
            } else if (record.getType() == ConfigItemRecordType.DEPLOYMENT || record.getType() == ConfigItemRecordType.SCENARIO) {
                // A level limit applies only to this branch, so deployments and scenarios stop
                // expanding at level 3 while folders and releases do not.
                if (level < 3) {
                    List<ConfigItemRecord> children = storages.getItemsStorage().getItems(record);
                    getModules(children, modules, storages, level + 1);
                }
            }
        }
    }

    /**
     * Config and settings are looked up with the id as passed. The release part is removed only
     * afterwards, for the id given to the built module.
     */
    public static EngineModule createModule(ConfigStorages storages, String moduleId) throws Exception {
        String moduleConfig = storages.getFilesStorage().getConfigForModule(moduleId);
        String moduleSetting = storages.getFilesStorage().getSettingsForModule(moduleId);

        moduleId = XmlModelUtils.removeReleaseId(moduleId);

        EngineModule module = ModuleConfigUtils.createModuleByConfigAndSettings(moduleId, moduleConfig, moduleSetting);
        return module;
    }

    /**
     * Two checks read the parent's children from storage. If the record is itself a link, it is a
     * duplicate when the parent already has a link to the same original. If it is about to be
     * linked, it is a duplicate when the parent already links to the record's own id.
     */
    private static boolean sameLinkExists(ConfigItemRecord record, ConfigItemRecord parent, ConfigItemsStorage configItemsStorage, boolean willBeLinked) throws Exception {
        if (record.isLinked()) {
            List<ConfigItemRecord> records = configItemsStorage.getItems(parent);
            for (ConfigItemRecord rec : records) {
                if (rec.isLinked() && rec.getOriginalItemId().equals(record.getOriginalItemId())) {
                    return true;
                }
            }
        }
        if (willBeLinked) {
            List<ConfigItemRecord> records = configItemsStorage.getItems(parent);
            for (ConfigItemRecord rec : records) {
                if (rec.isLinked() && rec.getOriginalItemId().equals(record.getItemId())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The new record gets the name, value, type and subtype of the source and the given parent; no
     * item id or original id is set on it here.
     */
    public static ConfigItemRecord copyItem(ConfigItemRecord record, String parent, ConfigItemsStorage itemsStorage) throws Exception {
        ConfigItemRecord configItemRecord = new ConfigItemRecord();
        configItemRecord.setName(record.getName());
        configItemRecord.setParent(parent);
        configItemRecord.setValue(record.getValue());
        configItemRecord.setType(record.getType());
        configItemRecord.setSubType(record.getSubType());
        itemsStorage.addGenericConfigItemRecord(configItemRecord);
        return configItemRecord;
    }

    /**
     * The link record holds only parent, type, subtype and the source's item id as its original
     * id; name and value are not copied.
     */
    public static void linkItem(ConfigItemRecord record, String parent, ConfigItemsStorage itemsStorage) throws Exception {
        ConfigItemRecord configItemRecord = new ConfigItemRecord();
        configItemRecord.setParent(parent);
        configItemRecord.setOriginalItemId(record.getItemId());
        configItemRecord.setType(record.getType());
        configItemRecord.setSubType(record.getSubType());
        itemsStorage.addGenericConfigItemRecord(configItemRecord);
    }

    //returns true when record should not be linked
    public static boolean checkMultiplications(ConfigStorages storages, ConfigItemRecord record, List<ConfigItemRecord> path, boolean willBeLinked) throws Exception {
        // The last item of the path is taken as the parent that will receive the record, so the
        // path must not be empty.
        ConfigItemRecord last = getLast(path);
        // A duplicate link ends the check with true, and nothing is removed in that case.
        if (sameLinkExists(record, last, storages.getItemsStorage(), willBeLinked)) {
            return true;
        }
        // Under a deployment or scenario of either kind, a new architecture replaces any linked
        // architecture already there. Properties and releases are handled below under any parent
        // type. In these cases the method still returns false, so the record may be added.
        if (last.getType() == ConfigItemRecordType.DEPLOYMENT || last.getType() == ConfigItemRecordType.SCENARIO || last.getType() == ConfigItemRecordType.MULTI_SCENARIO) {
            if (record.getType() == ConfigItemRecordType.ARCHITECTURE) {
                oneLinkedItemTypeOnly(record, last, storages);
            }
        }
        if (record.getType() == ConfigItemRecordType.PROPERTY) {
            onePropertyItemTypeOnly(record, last, storages);
        }
        if (record.getType() == ConfigItemRecordType.RELEASE) {
            oneLinkedItemTypeOnly(record, last, storages);
        }

        return false;
    }

    private static void oneLinkedItemTypeOnly(ConfigItemRecord record, ConfigItemRecord item, ConfigStorages storages) throws Exception {
        List<ConfigItemRecord> records = storages.getItemsStorage().getItems(item);
        for (ConfigItemRecord rec : records) {
            if (rec.isLinked()) {
                if (rec.getType() == record.getType()) {
                    storages.getItemsStorage().removeGenericConfigItemRecord(rec);
                }
            }
        }
    }

    private static void onePropertyItemTypeOnly(ConfigItemRecord record, ConfigItemRecord item, ConfigStorages storages) throws Exception {
        List<ConfigItemRecord> records = storages.getItemsStorage().getItems(item);
        for (ConfigItemRecord rec : records) {
            if (rec.getType() == ConfigItemRecordType.PROPERTY) {
                // A property matches on equal name and value and on subtype, where both subtypes
                // must be null or both equal. Each match is removed, so only the new property
                // remains.
                if (rec.getName().equals(record.getName()) && rec.getValue().equals(record.getValue()) && ((rec.getSubType() == null) && (record.getSubType() == null) || (rec.getSubType() != null) && (rec.getSubType().equals(record.getSubType())))) {
                    storages.getItemsStorage().removeGenericConfigItemRecord(rec);
                }
            }
        }
    }

    /**
     * Returns the nearest record of the type, counting from the end. Unlike the other lookups, it
     * throws instead of returning null when there is none.
     */
    public static ConfigItemRecord findTypeInPath(List<ConfigItemRecord> path, ConfigItemRecordType type) throws Exception {
        for (int index = path.size() - 1; index >= 0; index--) {
            if (path.get(index).getType() == type) {
                return path.get(index);
            }
        }

        throw new Exception("There is no type " + type.name() + " in path");
    }

    /**
     * True when any record of the path is linked; the direction of the scan does not change the
     * result.
     */
    public static boolean isInsideLinkedElement(List<ConfigItemRecord> path) throws Exception {
        for (int index = path.size() - 1; index >= 0; index--) {
            if (path.get(index).isLinked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a new list, so the caller's path is left unchanged.
     */
    public static List<ConfigItemRecord> extendPath(List<ConfigItemRecord> items, ConfigItemRecord record) {
        List<ConfigItemRecord> newPath = new ArrayList<ConfigItemRecord>(items);
        newPath.add(record);
        return newPath;
    }

    public static List<ConfigItemRecord> clonePath(List<ConfigItemRecord> records) {
        List<ConfigItemRecord> newPath = new ArrayList<ConfigItemRecord>(records.size());
        newPath.addAll(records);
        return newPath;
    }

    public static List<ConfigItemRecord> createPath(ConfigItemRecord record) {
        List<ConfigItemRecord> newPath = new ArrayList<ConfigItemRecord>();
        newPath.add(record);
        return newPath;
    }

    public static List<List<ConfigItemRecord>> createListOfOnePath(List<ConfigItemRecord> path) {
        List<List<ConfigItemRecord>> ret = new ArrayList<List<ConfigItemRecord>>();
        ret.add(path);
        return ret;
    }

    /**
     * On an empty list this prints a message and returns null instead of throwing.
     */
    public static ConfigItemRecord getLast(List<ConfigItemRecord> items) {
        if (items.size() == 0) {
            System.out.println("Invalid size");
            return null;
        }
        return items.get(items.size() - 1);
    }

    //Creates a new copy, does not delete item from origin list
    public static List<ConfigItemRecord> removeLastItemFromPath(List<ConfigItemRecord> items) {
        // The list must not be empty, because remove(-1) on an empty copy throws
        // IndexOutOfBoundsException.
        List<ConfigItemRecord> newPath = new ArrayList<ConfigItemRecord>();
        newPath.addAll(items);
        newPath.remove(items.size() - 1);
        return newPath;
    }

    public static List<ConfigItemRecord> sortItems(List<ConfigItemRecord> items) {
        // Sorts in place and returns the same list. Records are ordered by the declaration order
        // of their type, then by name when both names are present, and otherwise by item id. For
        // example, two properties where one has a null name are ordered by item id.
        items.sort(new Comparator<ConfigItemRecord>() {
            public int compare(ConfigItemRecord o1, ConfigItemRecord o2) {
            if (o1.getType()!=o2.getType()){
                return o1.getType().compareTo(o2.getType());
            }
            if (o1.getName()!=null && o2.getName()!=null){
                return o1.getName().compareTo(o2.getName());
            }
            return o1.getItemId().compareTo(o2.getItemId());
            }
        });

        return items;
    }

    public static List<ConfigItemRecord> getProperties(List<ConfigItemRecord> items){
        List<ConfigItemRecord> ret=new ArrayList<ConfigItemRecord>();
        for (ConfigItemRecord record: items) {
            if (record.getType()==ConfigItemRecordType.PROPERTY){
                ret.add(record);
            }
        }
        return ret;
    }

    public static String constructId(ConfigItemRecord record) {
        if (record.isLinked()) {
            // A linked record uses its original id with the release part removed and each "@"
            // turned into "__", so the result can serve as an identifier.
            return ensureIdentifier(VirtualConfigUtils.removeReleaseId(record.getOriginalItemId()).replace("@", "__"));
        } else {
            return ensureIdentifier(VirtualConfigUtils.removeReleaseId(record.getItemId()));
        }
    }

    private static String ensureIdentifier(String s) {
        // The id must not be empty, since charAt(0) would throw. An id not starting with an ASCII
        // letter gets "A" in front, e.g. "1abc" becomes "A1abc".
        char ch = s.charAt(0);
        if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
            return s;
        }
        return "A" + s;
    }

    public static boolean isTypeDeployable(ConfigItemRecordType type) {
        return type == ConfigItemRecordType.DEPLOYMENT || type == ConfigItemRecordType.SCENARIO;
    }

    public static boolean originalEntityFromReleaseHub(ConfigItemRecordType type) {
        return (type == ConfigItemRecordType.RELEASEHUB_USERS_FOLDER || type == ConfigItemRecordType.RELEASE || type == ConfigItemRecordType.RELEASE_HUB_FOLDER_RIGHT || type == ConfigItemRecordType.USER || type == ConfigItemRecordType.GROUP);
    }

    public static boolean isMeaningfulForCache(ConfigItemRecordType type) {
        return (type == ConfigItemRecordType.CLASS_SNIPPET || type == ConfigItemRecordType.GENERIC_SNIPPET || type == ConfigItemRecordType.ARCHITECTURE || type == ConfigItemRecordType.DEPLOYMENT || type == ConfigItemRecordType.SCENARIO || type == ConfigItemRecordType.MULTI_SCENARIO);
    }

    /**
     * lastIndex is inclusive, e.g. index 1 of [A,B,C] gives [A,B]. An index of -1 gives an empty
     * list.
     */
    public static List<ConfigItemRecord> cutOffPath(List<ConfigItemRecord> path, int lastIndex) {
        List<ConfigItemRecord> ret = new ArrayList<ConfigItemRecord>();
        for (int i = 0; i <= lastIndex; i++) {
            ret.add(path.get(i));
        }
        return ret;
    }

    /**
     * Each item id is followed by "/", e.g. ids x and y give "x/y/", and an empty path gives "".
     */
    public static String getKeyFromPath(List<ConfigItemRecord> path) {
        StringBuilder builder = new StringBuilder();
        for (ConfigItemRecord record : path) {
            builder.append(record.getItemId()).append("/");
        }
        return builder.toString();
    }
}
