/*
 * Holds one process-wide provider in a static field. It starts as a dummy, and setting null
 * installs a new dummy, so getProvider never returns null.
 */
package com.sysazo.config.core;

public class LocalCustomisationProviderRegistry {

    private static LocalCustomisationProvider provider = new DummyLocalCustomisationProvider();

    public static void setProvider(LocalCustomisationProvider provider) {
        if (provider == null) {
            provider = new DummyLocalCustomisationProvider();
        }
        LocalCustomisationProviderRegistry.provider = provider;
    }

    public static LocalCustomisationProvider getProvider() {
        return provider;
    }
}
