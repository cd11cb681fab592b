package com.sysazo.config.version;

/**
 * The type Worlds Binding version.
 */
public class WorldsBindingVersion {
    /**
     * Compile-time constant; changing the binding version means editing this literal.
     */
    private static final String VERSION = "141";

    /**
     * Gets version.
     *
     * @return the version
     */
    public static String getVersion() {
        return VERSION;
    }

}
