/*
 * Root of a module's settings tree: a SettingsGroup that also records external property ids and
 * gives typed views of the properties found anywhere below it. Each view walks the tree through
 * getAllPropertiesInside, so it sees properties in depth-first order. The exception is
 * getAllPropertiesInsideAsMap, which builds its map on the first call and reuses it afterwards.
 * SettingsLoader fills the tree and the external set before these queries are used.
 */
package com.sysazo.config.core.properties;

import com.sysazo.config.core.properties.items.FolderSettingsItem;
import com.sysazo.config.core.properties.items.XmlSnippetSettingsItem;
import com.sysazo.config.core.virtual.repositories.deploy.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModuleSettings extends SettingsGroup {

    private final Set<String> externalProperties;
    /**
     * Cache for getAllPropertiesInsideAsMap; null until the first call.
     */
    private Map<String, PropertySettingsItem> settingPropetiesAsMap;

    public ModuleSettings() {
        externalProperties = new HashSet<>();
    }

    public List<FolderSettingsItem> getFolderProperties() {
        List<FolderSettingsItem> items = new ArrayList<>();
        List<PropertySettingsItem> propertySettingsItems = getAllPropertiesInside();
        for (PropertySettingsItem settingsItem : propertySettingsItems) {
            // Items are selected by their type string. The cast assumes every item that reports
            // "folder" is a FolderSettingsItem; any other class with that type would throw
            // ClassCastException here.
            if (settingsItem.getType().equals("folder")) {
                items.add((FolderSettingsItem) settingsItem);
            }
        }
        return items;
    }

    public List<XmlSnippetSettingsItem> getXmlSnippetPropertiesWhichCanContainsFolders() {
        List<XmlSnippetSettingsItem> items = new ArrayList<>();
        List<PropertySettingsItem> propertySettingsItems = getAllPropertiesInside();
        for (PropertySettingsItem settingsItem : propertySettingsItems) {
            // Keeps only xmlSnippet items whose isCanContainFolders flag is set. Other snippets
            // and all other types are skipped.
            if (settingsItem.getType().equals("xmlSnippet")) {
                XmlSnippetSettingsItem xmlSnippetSettingsItem = (XmlSnippetSettingsItem) settingsItem;
                if (xmlSnippetSettingsItem.isCanContainFolders()) {
                    items.add((XmlSnippetSettingsItem) settingsItem);
                }
            }
        }
        return items;
    }

    public List<XmlSnippetSettingsItem> getXmlSnippetProperties() {
        List<XmlSnippetSettingsItem> items = new ArrayList<>();
        List<PropertySettingsItem> propertySettingsItems = getAllPropertiesInside();
        for (PropertySettingsItem settingsItem : propertySettingsItems) {
            if (settingsItem.getType().equals("xmlSnippet")) {
                items.add((XmlSnippetSettingsItem) settingsItem);
            }
        }
        return items;
    }

    public Map<String, FolderSettingsItem> getFolderPropertiesAsMap() {
        Map<String, FolderSettingsItem> items = new HashMap<>();
        List<PropertySettingsItem> propertySettingsItems = getAllPropertiesInside();
        for (PropertySettingsItem settingsItem : propertySettingsItems) {
            // Keys by plain id. If two folders share an id, the one found later in the depth-first
            // walk replaces the earlier one.
            if (settingsItem.getType().equals("folder")) {
                items.put(settingsItem.getId(), (FolderSettingsItem) settingsItem);
            }
        }
        return items;
    }

    public Map<String, FolderSettingsItem> getFolderPropertiesAsMapWithId() {
        Map<String, FolderSettingsItem> items = new HashMap<>();
        List<PropertySettingsItem> propertySettingsItems = getAllPropertiesInside();
        for (PropertySettingsItem settingsItem : propertySettingsItems) {
            if (settingsItem.getType().equals("folder")) {
                // Same as getFolderPropertiesAsMap, but each key gets a "#ID#_" prefix: a folder
                // with id logDir is stored under "#ID#_logDir".
                items.put("#ID#_" + settingsItem.getId(), (FolderSettingsItem) settingsItem);
            }
        }
        return items;
    }

    @Override
    public Map<String, PropertySettingsItem> getAllPropertiesInsideAsMap() {
        // Once built, the cached map is returned unchanged. Items added to the tree after the
        // first call do not appear in it, and all callers share one mutable map.
        if (settingPropetiesAsMap != null) {
            return settingPropetiesAsMap;
        }
        settingPropetiesAsMap = new HashMap<>();
        List<PropertySettingsItem> propertySettingsItems = getAllPropertiesInside();
        for (PropertySettingsItem settingsItem : propertySettingsItems) {
            settingPropetiesAsMap.put(settingsItem.getId(), settingsItem);
        }
        return settingPropetiesAsMap;
    }

    public Map<String, Property> getDefaultProperties() {
        Map<String, Property> settingPropertiesAsMap = new HashMap<>();
        List<PropertySettingsItem> propertySettingsItems = getAllPropertiesInside();
        for (PropertySettingsItem settingsItem : propertySettingsItems) {
            // Builds a new Property on each call from each item's id and default value. If ids
            // repeat, the later item is kept.
            settingPropertiesAsMap.put(settingsItem.getId(), new Property(settingsItem.getId(), settingsItem.getDefaultValue()));
        }
        return settingPropertiesAsMap;
    }

    /**
     * Returns the first item in depth-first order whose id matches, or null when none matches.
     */
    public PropertySettingsItem getSettingsItem(String id) {
        for (PropertySettingsItem settingsItem : getAllPropertiesInside()) {
            if (settingsItem.getId().equals(id)) {
                return settingsItem;
            }
        }
        return null;
    }

    public Set<String> getExternalProperties() {
        return externalProperties;
    }

    public void addExternalProperty(String prop) {
        // Set.add returns false for a repeated id. The duplicate is reported on standard error,
        // and the set still holds one entry.
        boolean added = externalProperties.add(prop);
        if (!added) {
            System.err.println("There is more than one definition of the same external property '" + prop + "'");
        }
    }

}
