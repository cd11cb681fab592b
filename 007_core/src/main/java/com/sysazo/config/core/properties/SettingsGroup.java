/*
 * Composite node of the settings tree. A group holds an ordered list of child items, each either a
 * property or another group, plus a layout, label and id. The recursive helpers flatten the tree
 * depth-first in insertion order, properties into one list and groups into another, and the lookup
 * methods search those lists. Dispatch uses getItemType, so a GROUP item must be a SettingsGroup
 * and a PROPERTY_SETTINGS item must be a PropertySettingsItem.
 */
package com.sysazo.config.core.properties;

import com.sysazo.config.core.properties.items.FolderSettingsItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsGroup extends SettingsItem {

    private String layout;
    private String label;
    private final List<SettingsItem> items;
    private String id;

    public SettingsGroup() {
        items = new ArrayList<>();
    }

    @Override
    public ItemType getItemType() {
        return ItemType.GROUP;
    }

    public List<PropertySettingsItem> getAllPropertiesInside() {
        List<PropertySettingsItem> propertyList = new ArrayList<>();
        getPropertiesRec(propertyList);
        return propertyList;
    }

    /**
     * Filters by class rather than by type string, so any FolderSettingsItem subclass is included.
     */
    public List<FolderSettingsItem> getAllFolderPropertiesInside() {
        List<PropertySettingsItem> propertyList = getAllPropertiesInside();
        List<FolderSettingsItem> ret = new ArrayList<>();
        for (PropertySettingsItem item : propertyList) {
            if (item instanceof FolderSettingsItem) {
                ret.add((FolderSettingsItem) item);
            }
        }
        return ret;
    }

    /**
     * Builds a new map on each call. When ids repeat, the property found later in the walk wins.
     */
    public Map<String, PropertySettingsItem> getAllPropertiesInsideAsMap() {
        Map<String, PropertySettingsItem> ret = new HashMap<>();
        List<PropertySettingsItem> items = getAllPropertiesInside();
        for (PropertySettingsItem item : items) {
            ret.put(item.getId(), item);
        }
        return ret;
    }

    /**
     * Appends properties in pre-order. A group adds nothing itself, only its contents.
     */
    private void getPropertiesRec(List<PropertySettingsItem> propertyList) {
        for (SettingsItem settingsItem : items) {
            if (settingsItem.getItemType() == ItemType.PROPERTY_SETTINGS) {
                propertyList.add((PropertySettingsItem) settingsItem);
            } else if (settingsItem.getItemType() == ItemType.GROUP) {
                ((SettingsGroup) settingsItem).getPropertiesRec(propertyList);
            }
        }
    }

    /**
     * Searches only descendant groups, not this group. Returns the first group with an equal id in
     * pre-order, or null.
     */
    public SettingsGroup getGroupWithId(String id) {
        List<SettingsGroup> groups = getAllGroups();
        for (SettingsGroup settingsGroup : groups) {
            if (settingsGroup.getId().equals(id)) {
                return settingsGroup;
            }
        }
        return null;
    }

    public List<SettingsGroup> getAllGroups() {
        List<SettingsGroup> propertyList = new ArrayList<>();
        getGroupsRec(propertyList);
        return propertyList;
    }

    /**
     * Adds each child group before descending into it, so a tree root[A[B], C] yields A, B, C.
     */
    public void getGroupsRec(List<SettingsGroup> propertyList) {
        for (SettingsItem settingsItem : items) {
            if (settingsItem.getItemType() == ItemType.GROUP) {
                SettingsGroup settingsGroup = (SettingsGroup) settingsItem;
                propertyList.add(settingsGroup);
                settingsGroup.getGroupsRec(propertyList);
            }
        }
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public List<SettingsItem> getItems() {
        return items;
    }

    public void addItem(SettingsItem item) {
        this.items.add(item);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
