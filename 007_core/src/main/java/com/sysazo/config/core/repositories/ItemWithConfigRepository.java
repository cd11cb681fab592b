/*
 * Holds a configuration record together with the path leading to it and the repository it belongs
 * to. All three references are set once in the constructor, and no setters exist.
 */
package com.sysazo.config.core.repositories;

import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigRepository;

import java.util.List;

public class ItemWithConfigRepository {

    private ConfigRepository configRepository;
    private ConfigItemRecord item;
    private List<ConfigItemRecord> path;

    public ItemWithConfigRepository(ConfigRepository configRepository, ConfigItemRecord item, List<ConfigItemRecord> path) {
        this.configRepository = configRepository;
        this.item = item;
        this.path = path;
    }

    public ConfigRepository getConfigRepository() {
        return configRepository;
    }

    public ConfigItemRecord getItem() {
        return item;
    }

    public List<ConfigItemRecord> getPath() {
        return path;
    }
}
