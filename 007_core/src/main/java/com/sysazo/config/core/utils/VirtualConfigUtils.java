/*
 * Filters and summarises lists of VirtualConfigItemRecord by kind (properties, dirs, snippets,
 * modules, scenarios, packages) and derives ids, paths and customisation maps from them. Every
 * method is static and keeps no state between calls. The list filters return new lists, and the
 * map builders key by property name, so a later item with the same name replaces an earlier one.
 * getCustomisation and getLocalCustomisation navigate the tree through ConfigCore.goInside, while
 * setRecordNumbers and setError write counts and an error flag back onto a record. The
 * IncludeDisabled variants use isPropertyIncludeDisabled or the WithDisabled check in place of the
 * plain property test.
 */
package com.sysazo.config.core.utils;

import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.api.hub.EngineModule;
import com.sysazo.config.core.ConfigCore;
import com.sysazo.config.core.properties.PropertySettingsItem;
import com.sysazo.config.core.properties.SettingsGroup;
import com.sysazo.config.core.virtual.VirtualConfigItemRecord;
import com.sysazo.config.core.virtual.VirtualConfigItemRecordType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VirtualConfigUtils {

    public static final String DISABLED_VALUE = "##disabled_property##";

    /**
     * Walks into each generic snippet in items and merges the properties inside it into one
     * name-to-value map. When two snippets define the same name, the snippet later in items wins,
     * e.g. snippets A{port=80} then B{port=81} give port=81.
     */
    public static Map<String, String> getCustomisation(ConfigCore core, List<VirtualConfigItemRecord> items) throws Exception {
        Map<String, String> ret = new HashMap<>();
        List<VirtualConfigItemRecord> genericSnippets = getGenericSnippets(items);
        for (VirtualConfigItemRecord genericSnippet : genericSnippets) {
            List<VirtualConfigItemRecord> properties = getProperties(core.goInside(genericSnippet).getItems());
            for (VirtualConfigItemRecord property : properties) {
                ret.put(property.getPropertyName(), property.getPropertyValue());
            }
        }
        return ret;
    }

    /**
     * Returns the nearest config record, unless that record is linked. In that case the parent is
     * returned only if it is editable and deployable, otherwise null, so callers must handle a
     * null result.
     */
    public static VirtualConfigItemRecord getNearestEditable(VirtualConfigItemRecord item) {
        if (item.getNearestConfigItemRecord().isConfigRecordLinked()) {
            VirtualConfigItemRecord parent = item.getNearestConfigItemRecord().getParent();
            if (parent.isEditableDeployable()) {
                return parent;
            } else {
                return null;
            }
        }
        return item.getNearestConfigItemRecord();
    }

    /**
     * Result order follows the group's property order, not items. Group properties with no
     * matching record are skipped, and a name repeated in items resolves to its last occurrence.
     */
    public static List<VirtualConfigItemRecord> getParamsForGroup(List<VirtualConfigItemRecord> items, SettingsGroup settingsGroup) {
        List<VirtualConfigItemRecord> ret = new ArrayList<>();
        Map<String, VirtualConfigItemRecord> properties = getPropertiesAsMap(items);
        for (PropertySettingsItem settingsItem : settingsGroup.getAllPropertiesInside()) {
            if (properties.containsKey(settingsItem.getId())) {
                ret.add(properties.get(settingsItem.getId()));
            }
        }
        return ret;
    }

    /**
     * Unlike getParamsForGroup, result order follows items and every duplicate in items is kept.
     * Membership is tested by property name against the group's property ids.
     */
    public static List<VirtualConfigItemRecord> getParamsForGroupWithDisable(List<VirtualConfigItemRecord> items, SettingsGroup settingsGroup) {
        List<VirtualConfigItemRecord> ret = new ArrayList<>();

        Map<String, PropertySettingsItem> propertySettingsItemMap = settingsGroup.getAllPropertiesInsideAsMap();
        List<VirtualConfigItemRecord> properties = getPropertiesIncludeDisabled(items);

        for (VirtualConfigItemRecord property : properties) {
            if (propertySettingsItemMap.containsKey(property.getPropertyName())) {
                ret.add(property);
            }
        }

        return ret;
    }

    /**
     * Sets the error flag first, then the counts; e.g. items holding three properties, one of them
     * overridden, give 3 and 1.
     */
    public static void setRecordNumbers(VirtualConfigItemRecord record, List<VirtualConfigItemRecord> items) {
        setError(record, items);
        record.setNumberOfProperties(getProperties(items).size());
        record.setNumberOfOverriddenProperties(getOverriddenProperties(items).size());
    }

    /**
     * Only ever sets the flag to true, so a record already flagged stays flagged even when items
     * now has no error item. Null items leave the record untouched.
     */
    public static void setError(VirtualConfigItemRecord record, List<VirtualConfigItemRecord> items) {
        if (items == null) {
            return;
        }
        if (getErrorItems(items).size() > 0) {
            record.setError(true);
        }
    }

    public static List<VirtualConfigItemRecord> getOverriddenProperties(List<VirtualConfigItemRecord> items) {
        List<VirtualConfigItemRecord> ret = new ArrayList<>();
        for (VirtualConfigItemRecord item : items) {
            if (item.isProperty() && item.isOverridden()) {
                ret.add(item);
            }
        }
        return ret;
    }

    /**
     * Null input yields null rather than an empty list, which is why setError checks for null
     * before calling this.
     */
    public static List<VirtualConfigItemRecord> getErrorItems(List<VirtualConfigItemRecord> items) {
        if (items == null) {
            return null;
        }
        List<VirtualConfigItemRecord> ret = new ArrayList<>();
        for (VirtualConfigItemRecord item : items) {
            if (item.isError()) {
                ret.add(item);
            }
        }
        return ret;
    }


    /**
     * Keeps property items whose name is a key of propertySettingsItemMap, in input order.
     */
    public static List<VirtualConfigItemRecord> getPropertiesInModule(List<VirtualConfigItemRecord> items, Map<String, PropertySettingsItem> propertySettingsItemMap) {
        List<VirtualConfigItemRecord> ret = new ArrayList<>();

        for (VirtualConfigItemRecord item : items) {
            if (item.isProperty() && propertySettingsItemMap.containsKey(item.getPropertyName())) {
                ret.add(item);
            }
        }
        return ret;
    }

    /**
     * The id is derived from the last config record in the record's chain.
     */
    public static String constructId(VirtualConfigItemRecord record) {
        return ItemsStorageUtils.constructId(record.getLastConfigRecord());
    }

    /**
     * Returns the part after the first '*', e.g. "r1*mod" gives "mod" and "a*b*c" gives "b".
     * Unlike XmlModelUtils.removeReleaseId, an '@' prefix is kept.
     */
    public static String removeReleaseId(String id) {
        if (id.contains("*")) {
            return id.split("\\*")[1];
        } else {
            return id;
        }
    }


    /**
     * Linked records report the item id of the original they point to, others their own item id,
     * both read from the last config record.
     */
    public static String getRealId(VirtualConfigItemRecord record) {
        if (record.isConfigRecordLinked()) {
            return record.getLastConfigRecord().getOriginalItemId();
        } else {
            return record.getLastConfigRecord().getItemId();
        }
    }


    public static List<VirtualConfigItemRecord> getDirs(List<VirtualConfigItemRecord> items) {
        List<VirtualConfigItemRecord> ret = new ArrayList<>();
        for (VirtualConfigItemRecord item : items) {
            if (item.isDir()) {
                ret.add(item);
            }
        }
        return ret;
    }

    /**
     * Returns null for null input, whereas the other filters iterate directly and need a non-null
     * list.
     */
    public static List<VirtualConfigItemRecord> getProperties(List<VirtualConfigItemRecord> items) {
        List<VirtualConfigItemRecord> ret = new ArrayList<>();
        if (items == null) {
            return null;
        }
        for (VirtualConfigItemRecord item : items) {
            if (item.isProperty()) {
                ret.add(item);
            }
        }
        return ret;
    }

    public static List<VirtualConfigItemRecord> getPropertiesIncludeDisabled(List<VirtualConfigItemRecord> items) {
        List<VirtualConfigItemRecord> ret = new ArrayList<>();

        for (VirtualConfigItemRecord item : items) {
            if (item.isPropertyIncludeDisabled()) {
                ret.add(item);
            }
        }
        return ret;
    }

    /**
     * Keyed by property name, so with duplicate names the last item in the list wins.
     */
    public static Map<String, VirtualConfigItemRecord> getPropertiesAsMap(List<VirtualConfigItemRecord> items) {
        Map<String, VirtualConfigItemRecord> ret = new HashMap<>();
        for (VirtualConfigItemRecord item : items) {
            if (item.isProperty()) {
                ret.put(item.getPropertyName(), item);
            }
        }
        return ret;
    }

    public static Map<String, VirtualConfigItemRecord> getPropertiesAsMapIncludeDisabled(
            List<VirtualConfigItemRecord> items) {
        Map<String, VirtualConfigItemRecord> ret = new HashMap<>();
        for (VirtualConfigItemRecord item : items) {
            if (item.isPropertyIncludeDisabled()) {
                ret.put(item.getPropertyName(), item);
            }
        }
        return ret;
    }

    public static List<VirtualConfigItemRecord> getLinkedModules(List<VirtualConfigItemRecord> items) {
        List<VirtualConfigItemRecord> ret = new ArrayList<>();
        for (VirtualConfigItemRecord item : items) {
            if (item.isLinkedModule()) {
                ret.add(item);
            }
        }
        return ret;
    }

    /**
     * Because && binds tighter than ||, an item qualifies either as a linked config record of type
     * MODULE or as a module that comes from the architecture. The module object of each qualifying
     * item is collected in input order.
     */
    public static List<EngineModule> getRealModules(List<VirtualConfigItemRecord> items) {
        List<EngineModule> ret = new ArrayList<>();
        for (VirtualConfigItemRecord item : items) {
            if (item.isConfigRecordLinked() && item.getConfigRecordType() == ConfigItemRecordType.MODULE
                    || (item.isModule() && item.isFromArchitecture())) {
                ret.add(item.getModule());
            }
        }
        return ret;
    }

    public static List<VirtualConfigItemRecord> getSnippets(List<VirtualConfigItemRecord> items) {
        List<VirtualConfigItemRecord> ret = new ArrayList<>();
        for (VirtualConfigItemRecord item : items) {
            if (item.isSnippet()) {
                ret.add(item);
            }
        }
        return ret;
    }

    public static List<VirtualConfigItemRecord> getGenericSnippets(List<VirtualConfigItemRecord> items) {
        List<VirtualConfigItemRecord> ret = new ArrayList<>();
        for (VirtualConfigItemRecord item : items) {
            if (item.isGenericSnippet()) {
                ret.add(item);
            }
        }
        return ret;
    }

    public static List<VirtualConfigItemRecord> getClassSnippets(List<VirtualConfigItemRecord> items) {
        List<VirtualConfigItemRecord> ret = new ArrayList<>();
        for (VirtualConfigItemRecord item : items) {
            if (item.isClassSnippet()) {

                ret.add(item);
            }
        }
        return ret;
    }


    /**
     * Keeps records that are properties of a different entity and whose last config record has a
     * subtype equal to id. Such records need a non-null subtype, since equals is called on it.
     */
    public static List<VirtualConfigItemRecord> getPropertiesForSnippet(List<VirtualConfigItemRecord> items, String id) {
        List<VirtualConfigItemRecord> ret = new ArrayList<>();
        for (VirtualConfigItemRecord record : items) {
            if (record.isPropertyForDifferentEntity() && record.getLastConfigRecord().getSubType().equals(id) ) {
                ret.add(record);
            }
        }
        return ret;
    }

    /**
     * Returns the first package record in items, or null when there is none.
     */
    public static VirtualConfigItemRecord getInstallation(List<VirtualConfigItemRecord> items) {
        List<VirtualConfigItemRecord> ret = new ArrayList<>();
        for (VirtualConfigItemRecord record : items) {
            if (record.isPck()){
                return record;
            }
        }
        return null;
    }

    /**
     * Stops at the first scenario record found, and returns false for an empty list.
     */
    public static boolean isSomeScenarioInside(List<VirtualConfigItemRecord> items) {
        for (VirtualConfigItemRecord record : items) {
            if (record.isScenario()){
                return true;
            }
        }
        return false;
    }

    /**
     * Same filter as getPropertiesForSnippet, but using the check that also admits disabled
     * properties.
     */
    public static List<VirtualConfigItemRecord> getPropertiesForSnippetIncludeDisabled(List<VirtualConfigItemRecord> items, String id) {
        List<VirtualConfigItemRecord> ret = new ArrayList<>();
        for (VirtualConfigItemRecord record : items) {
            if (record.isPropertyForDifferentEntityWithDisabled() && record.getLastConfigRecord().getSubType().equals(id)) {
                ret.add(record);
            }
        }
        return ret;
    }

    /**
     * Opens the root through a fresh CONFIG_RECORD virtual record, descends into its first child,
     * then reads customisation from any child named localRun. If several match, the last one's map
     * wins; if none match, the result is an empty map. The root must have at least one item,
     * otherwise get(0) throws.
     */
    @Deprecated
    public static Map<String, String> getLocalCustomisation(ConfigCore core) throws Exception {
        Map<String, String> ret = new HashMap<>();
        List<VirtualConfigItemRecord> items = core.goInside(
                new VirtualConfigItemRecord(VirtualConfigItemRecordType.CONFIG_RECORD, null, new ArrayList<>(), null)).getItems();

        List<VirtualConfigItemRecord> subItems = core.goInside(items.get(0)).getItems();
        for (VirtualConfigItemRecord record : subItems) {
            if (record.getName().equals("localRun")) {
                ret = getCustomisation(core, core.goInside(record).getItems());
            }
        }
        return ret;
    }

    /**
     * The path holds one name per parent config record, in the order of the item's parent list.
     */
    public static List<String> getPathList(VirtualConfigItemRecord item) {
        return getPathList(item.getParentConfigItem());
    }

    public static List<String> getPathList(List<ConfigItemRecord> records) {
        List<String> path = new ArrayList<>();
        for (ConfigItemRecord record : records) {
            path.add(record.getName());
        }
        return path;
    }


}
