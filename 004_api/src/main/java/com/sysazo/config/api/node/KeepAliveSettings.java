package com.sysazo.config.api.node;

import com.sysazo.config.utils.Hash;
import com.sysazo.config.utils.HashException;

import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * Serves as an immutable snapshot of keep-alive rules. It holds a map of per-key values, the check
 * interval, two flags, and a hash of the whole snapshot taken when it is built.
 */
public class KeepAliveSettings implements Serializable {
    final private LinkedHashMap<KeepAliveSettingsKey, KeepAliveSettingsValue> valueMap;

    final private int keepAliveCheckInterval;
    final private boolean keepAliveCheckEnabled;
    final private boolean isAllKeepAliveActive;
    final private byte[] hash;


    public KeepAliveSettings(LinkedHashMap<KeepAliveSettingsKey, KeepAliveSettingsValue> valueMap, int keepAliveCheckInterval, boolean keepAliveCheckEnabled, boolean isAllKeepAliveActive) throws IOException, HashException {
        this.valueMap = valueMap;
        this.keepAliveCheckInterval = keepAliveCheckInterval;
        this.keepAliveCheckEnabled = keepAliveCheckEnabled;
        this.isAllKeepAliveActive = isAllKeepAliveActive;
        // The object is serialized before the hash field is assigned, so the hash covers the map
        // and the three settings, and the hash slot itself is still null at that point.
        this.hash = Hash.forSerializable(this);
    }

    public LinkedHashMap<KeepAliveSettingsKey, KeepAliveSettingsValue> getValueMap() {
        return valueMap;
    }

    public int getKeepAliveCheckInterval() {
        return keepAliveCheckInterval;
    }

    public boolean isKeepAliveCheckEnabled() {
        return keepAliveCheckEnabled;
    }

    public byte[] getHash() {
        return hash;
    }

    public boolean isAllKeepAliveActive() {
        return isAllKeepAliveActive;
    }

    @Override
    public boolean equals(Object o) {
        // A null argument fails this instanceof test and yields false.
        if (!(o instanceof KeepAliveSettings)) return false;

        var p = (KeepAliveSettings) o;

        if (this.keepAliveCheckEnabled != p.isKeepAliveCheckEnabled()) return false;
        if (this.keepAliveCheckInterval != p.getKeepAliveCheckInterval()) return false;
        if (this.isAllKeepAliveActive != p.isAllKeepAliveActive()) return false;

        // Map equality ignores insertion order, so two maps with the same entries in a different
        // order compare equal. The stored hash is not compared.
        return this.valueMap.equals(((KeepAliveSettings) o).valueMap);
    }
}
