/*
 * Lists the licensee roles together with their readable labels.
 */
package com.sysazo.config.api.hub;

/**
 * Роли лицензиата
 */
public enum LicenseRole {
    LICENSE_USER("License user"),
    LICENSE_SUPERVISOR("License supervisor");

    public final String displayName;

    public static final LicenseRole DEFAULT_ROLE = LICENSE_USER;

    LicenseRole(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Builds the label array in declaration order, so index i matches LicenseRole.values()[i].
     */
    public static String[] displayNames() {
        String[] displayNames = new String[LicenseRole.values().length];
        for (int i = 0; i < displayNames.length; i++) {
            displayNames[i] = LicenseRole.values()[i].displayName;
        }
        return displayNames;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
