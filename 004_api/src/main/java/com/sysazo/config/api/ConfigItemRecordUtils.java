/*
 * Walks the config repository depth-first from a given item and path, collecting each item of a
 * searched type into a map keyed by its slash-joined path. The recursive method asks the
 * repository for the children of folder-like items only, and builds a separate path for each
 * child. getPathAsString turns a path into the map key by joining record names.
 */
package com.sysazo.config.api;

import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.api.hub.ConfigRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConfigItemRecordUtils {


    public static void getAllConfigItemRecordsOfGivenTypeAndPathAndChildFolders(ConfigItemRecordType searchedType, List<ConfigItemRecord> searchedPath, ConfigItemRecord currentConfigItem, ConfigRepository repository, Map<String, ConfigItemRecord> mapWithPathAndConfigItemRecordToIt) throws Exception {
        // An empty path stops the walk before the current item is checked; the recursive calls
        // always pass a path ending with the child being visited.
        if(searchedPath.size() == 0){
            return;
        }

        // add actual item to the resulting map if the item is of the searched type
        if(currentConfigItem.getType() == searchedType) {
            // Two items whose names join to the same path share a key, so the one visited later
            // replaces the earlier entry.
            mapWithPathAndConfigItemRecordToIt.put(getPathAsString(searchedPath), currentConfigItem);
        }

        // Browse folders to find more.
        switch (currentConfigItem.getType()) {
            case CONFIGURATOR_FOLDER:
            case CONFIGURATOR_USERS_FOLDER:
            case RELEASEHUB_LICENSES_FOLDER:
            case RELEASEHUB_FOLDER:
            case RELEASEHUB_USERS_FOLDER:
            case RELEASE_HUB_FOLDER_RIGHT:
            case CONFIGURATOR_FOLDER_RIGHT: {
                List<ConfigItemRecord> itemRecords = repository.getItems(searchedPath, "");
                while (itemRecords.size() > 0) {
                    ConfigItemRecord iteratedRecord = itemRecords.remove(0);
                    // A fresh copy per child keeps sibling paths from sharing the appended
                    // element.
                    List<ConfigItemRecord> extendedPath = new ArrayList<>(searchedPath);
                    extendedPath.add(iteratedRecord);
                    getAllConfigItemRecordsOfGivenTypeAndPathAndChildFolders(searchedType, extendedPath, iteratedRecord, repository, mapWithPathAndConfigItemRecordToIt);
                }
                break;
            }
        }
    }

    public static String getPathAsString(List<ConfigItemRecord> path) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < path.size(); i++) {
            ConfigItemRecord record = path.get(i);
            sb.append(record.getName());
            // Names a, b and c give "a/b/c"; a single record gives just its name, and an empty
            // list gives an empty string.
            if (i != path.size() - 1) {
                sb.append("/");
            }
        }
        return sb.toString();
    }
}
