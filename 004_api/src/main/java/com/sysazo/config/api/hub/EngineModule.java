package com.sysazo.config.api.hub;

import com.sysazo.config.utils.Hash;
import com.sysazo.config.utils.HashException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * java     - происходит загрузка класса в JVM и его поиск. В JVM загружается только один класс
 *
 * Найденный класс идёт в RuntimeHub и там сохраняется, если он там не существует, или не изменился
 *
 * kotlin   - такой же метод, как и templates
 *
 * scala    - происходит создание своего класлоадера. Все классы считываются, и загружается в линкер. если класса не было. А метод запуска ядра вызывается на этом классе
 *
 * templates - класслоадер создаётся с предоставлением доступа ко всем классам - загружается движок
 */
public class EngineModule implements Serializable {

    private String name;
    private String description;
    private final String id;
    private final ModuleType type;
    private String config;
    private String settings;
    private String hash;

    /**
     * getStrongDependencies returns this live list, so changes made by callers apply to this
     * module.
     */
    private final List<String> strongDependencies = new ArrayList<>();

    public EngineModule(String id, ModuleType type, String config, String settings) {
        this.id = id;
        this.type = type;
        this.config = config;
        this.settings = settings;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ModuleType getType() {
        return type;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getSettings() {
        return settings;
    }

    public void setSettings(String settings) {
        this.settings = settings;
    }

    public void addStrongDependency(String id) {
        strongDependencies.add(id);
    }

    public List<String> getStrongDependencies() {
        return strongDependencies;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
    private static final String SPLIT = "#####=######%%%%######=####";

    /**
     * The hash must be taken before config and settings are cleared, or it would cover the text
     * "null" on both sides of the separator. After this call a serialized copy carries the hash
     * instead of config and settings.
     */
    public void beforeSerialisation() throws HashException {
        // compute hash before serializing
        this.hash = Hash.toHex(Hash.forString(toFileContent()));
        // do not serialise config or settings
        config = null;
        settings = null;
    }

    public String toFileContent() {
        // A null config or settings is written as the text "null". On reading, the separator is
        // matched as a regular expression, which works literally because it has no metacharacters.
        return config + SPLIT + settings;
    }

    public void fromFileContent(String content) {
        // keep trailing empty parts so empty settings survive the round trip
        String[] split = content.split(SPLIT, -1);
        // Content must contain the separator at least once, or split[1] throws
        // ArrayIndexOutOfBoundsException. Anything after a second separator is dropped.
        config = split[0];
        settings = split[1];
    }

    public boolean isClassType() {
        return type == ModuleType.CLASS;
    }
}
