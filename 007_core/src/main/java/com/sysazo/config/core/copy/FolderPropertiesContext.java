/*
 * Collects, during one recursive copy, maps from source folder and snippet ids to their copies,
 * plus the destination paths of properties that refer to them, and then rewrites those properties
 * in the repository. The add methods are called while items are copied. The update methods must
 * run afterwards, once every mapping exists, because a property may be copied before the folder or
 * snippet it refers to. For a duplicate key the last mapping added wins.
 */
package com.sysazo.config.core.copy;

import com.sysazo.config.api.hub.ConfigItemOperationType;
import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.core.repositories.MixedConfigRepository;
import com.sysazo.config.core.utils.ItemsStorageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FolderPropertiesContext {

    /**
     * Keyed by constructId of the source folder, with constructId of its copy as the value.
     */
    private Map<String, String> folderSourceToDestination = new HashMap<>();
    /**
     * Keyed by the source snippet's original id; the value is the new item id or the copy's
     * original id, depending on the copy mode.
     */
    private Map<String, String> snippetSourceToDestination= new HashMap<>();

    /**
     * Each entry is a full destination path ending in the property record.
     */
    private List<List<ConfigItemRecord>> properties = new ArrayList<>();
    private List<List<ConfigItemRecord>> overriddenProperties = new ArrayList<>();

    
    public void addSnippetMapping(String sourceOriginalItemId, String destinationId) {

        snippetSourceToDestination.put(sourceOriginalItemId, destinationId);

    }

    public void addFolderMapping(String sourceId, String destinationId) {

        folderSourceToDestination.put(sourceId, destinationId);

    }


    public void addDirProperty(List<ConfigItemRecord> record) {

        properties.add(record);

    }


    public void addOverriddenProperty(List<ConfigItemRecord> record) {

        overriddenProperties.add(record);

    }


    /**
     * A property whose value equals a source folder id is deleted and added again with the mapped
     * id, keeping its name and parent. The add uses the path that cutOffPath returns for size
     * minus 2. Properties whose value matches no copied folder are left unchanged.
     */
    public void setNewValuesForFolderProperties(MixedConfigRepository repository) throws Exception {

        for (List<ConfigItemRecord> record : properties) {

            ConfigItemRecord last = ItemsStorageUtils.getLast(record);
            List<ConfigItemRecord> reduced = ItemsStorageUtils.cutOffPath(record, record.size() - 2);

            if (folderSourceToDestination.containsKey(last.getValue())) {

                repository.doOperation(ConfigItemOperationType.DELETE, last, record);

                ConfigItemRecord newProperty = new ConfigItemRecord(ConfigItemRecordType.PROPERTY);

                newProperty.setName(last.getName());
                newProperty.setValue(folderSourceToDestination.get(last.getValue()));
                newProperty.setParent(last.getParent());

                repository.doOperation(ConfigItemOperationType.ADD, newProperty, reduced);

            }

        }

    }


    /**
     * Moves each overriding property to the new snippet by setting its parent to the mapped id and
     * clearing its subtype, then updates the record in place.
     */
    public void updateOverriddenPropertiesInDeepCopyMode(MixedConfigRepository repository) throws Exception {

        for (List<ConfigItemRecord> record : overriddenProperties) {

            ConfigItemRecord last = ItemsStorageUtils.getLast(record);

            if (snippetSourceToDestination.containsKey(last.getSubType())) {

                last.setParent(snippetSourceToDestination.get(last.getSubType()));
                last.setSubType(null);

                repository.doOperation(ConfigItemOperationType.UPDATE, last, record);

            }

        }


    }


    /**
     * Leaves the property under its parent and only replaces its subtype with the mapped value.
     */
    public void updateOverriddenPropertiesInSimpleCopyMode(MixedConfigRepository repository) throws Exception {

        for (List<ConfigItemRecord> record : overriddenProperties) {

            ConfigItemRecord last = ItemsStorageUtils.getLast(record);

            if (snippetSourceToDestination.containsKey(last.getSubType())) {

                last.setSubType(snippetSourceToDestination.get(last.getSubType()));

                repository.doOperation(ConfigItemOperationType.UPDATE, last, record);

            }

        }


    }


}
