package com.sysazo.config.settings;

/**
 * Holds the current Settings so that a reload can swap them for every holder of the provider.
 */
public class SettingsProvider {

    /**
     * Volatile so that a setSettings during a reload is seen by every thread on its next
     * getSettings.
     */
    private volatile Settings settings;

    public SettingsProvider() {
        this(new InMemorySettings());
    }

    public SettingsProvider(Settings settings) {
        this.settings = settings;
    }

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }
}
