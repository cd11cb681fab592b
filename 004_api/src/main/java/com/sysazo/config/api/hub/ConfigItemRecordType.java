/*
 * Enumerates the kinds of config item record and gives each a display label and a numeric rank.
 * getHumanName maps several folder-like kinds to one shared label and returns "" for a kind it has
 * no case for. getOrder returns ranks from 0 to 22, and several kinds share a rank.
 */
package com.sysazo.config.api.hub;

public enum ConfigItemRecordType {
    CONFIGURATOR_FOLDER,
    CONFIGURATOR_USERS_FOLDER,
    DEPLOYMENT,
    CLASS_SNIPPET,
    GENERIC_SNIPPET,
    MODULE,
    MODULE_INSTANCE,
    PROPERTY,
    ARCHITECTURE,
    DIR,
    SCENARIO,
    RELEASE,
    RELEASE_NODE,
    USER,
    GROUP,
    CONFIGURATOR_FOLDER_RIGHT,
    FILE_IN_DIR,
    FOLDER_IN_DIR,
    RELEASEHUB_USERS_FOLDER,
    RELEASE_HUB_FOLDER_RIGHT,
    RELEASEHUB_FOLDER,
    STANDALONE_FILE,
    DOCUMENT,
    MULTI_SCENARIO,
    LICENSE,
    RELEASEHUB_LICENSES_FOLDER,
    SOLUTION,
    CLOUD_NODE,
    GIT_NODE;

    /**
     * Eight folder and folder-right kinds all become "Folder", so the label alone cannot tell them
     * apart. MODULE_INSTANCE has no case and gets the default "".
     */
    public String getHumanName() {
        switch (this) {
            case CONFIGURATOR_FOLDER:
            case RELEASEHUB_LICENSES_FOLDER:
            case RELEASEHUB_FOLDER:
            case RELEASE_HUB_FOLDER_RIGHT:
            case RELEASEHUB_USERS_FOLDER:
            case FOLDER_IN_DIR:
            case CONFIGURATOR_FOLDER_RIGHT:
            case CONFIGURATOR_USERS_FOLDER:
                return "Folder";
            case DEPLOYMENT:
                return "Deployment";
            case CLASS_SNIPPET:
                return "Class snippet";
            case GENERIC_SNIPPET:
                return "Generic snippet";
            case MODULE:
                return "Module";
            case PROPERTY:
                return "Property";
            case ARCHITECTURE:
                return "Architecture";
            case DIR:
                return "Dir";
            case SCENARIO:
                return "Scenario";
            case RELEASE:
                return "Release";
            case RELEASE_NODE:
                return "Release Node";
            case USER:
                return "User";
            case GROUP:
                return "Group";
            case FILE_IN_DIR:
                return "File";
            case STANDALONE_FILE:
                return "Standalone File";
            case DOCUMENT:
                return "Document";
            case MULTI_SCENARIO:
                return "Multi Scenario";
            case LICENSE:
                return "License";
            case SOLUTION:
                return "Solution";
            case CLOUD_NODE:
                return "Cloud Node";
            case GIT_NODE:
                return "Git Node";
                default:
                    return "";
        }
    }

    /**
     * Ranks are not unique: SCENARIO, MULTI_SCENARIO, SOLUTION, CLOUD_NODE and GIT_NODE all return
     * 3, and RELEASEHUB_LICENSES_FOLDER and RELEASEHUB_USERS_FOLDER both return 17.
     */
    public int getOrder(){
        switch (this) {
            case CONFIGURATOR_FOLDER:
                return 0;
            case RELEASEHUB_LICENSES_FOLDER:
            case RELEASEHUB_USERS_FOLDER:
                return 17;
            case RELEASEHUB_FOLDER:
                return 19;
            case RELEASE_HUB_FOLDER_RIGHT:
                return 18;
            case FOLDER_IN_DIR:
                return 16;
            case CONFIGURATOR_FOLDER_RIGHT:
                return 14;
            case CONFIGURATOR_USERS_FOLDER:
                return 1;
            case DEPLOYMENT:
                return 2;
            case CLASS_SNIPPET:
                return 6;
            case GENERIC_SNIPPET:
                return 7;
            case MODULE:
                return 5;
            case PROPERTY:
                return 8;
            case ARCHITECTURE:
                return 4;
            case DIR:
                return 9;
            case SCENARIO:
            case MULTI_SCENARIO:
            case SOLUTION:
            case CLOUD_NODE:
            case GIT_NODE:
                return 3;
            case RELEASE:
                return 10;
            case RELEASE_NODE:
                return 11;
            case USER:
                return 12;
            case GROUP:
                return 13;
            case FILE_IN_DIR:
                return 15;
            case STANDALONE_FILE:
                return 21;
            case DOCUMENT:
                return 20;
            case LICENSE:
                return 22;
        }
        // MODULE_INSTANCE has no case and reaches this fallback, so it ranks 0 like
        // CONFIGURATOR_FOLDER; a newly added constant without a case would too.
        return 0;
    }
}
