package com.sysazo.config.api.node;

/**
 * Keep-alive choice for one engine or group; DEFAULT defers to the group or global setting.
 */
public enum KeepAliveSettingsValue {
    DEFAULT, ENABLED, DISABLED;

    /**
     * Reads the name written by toString; unknown input throws IllegalArgumentException.
     */
    public static KeepAliveSettingsValue fromString(String value) {
        // Matching is case-sensitive, so "enabled" fails, and null throws NullPointerException.
        return valueOf(value);
    }
}
