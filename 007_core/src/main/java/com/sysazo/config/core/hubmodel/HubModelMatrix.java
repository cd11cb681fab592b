/*
 * Holds the placement rules: which item type may sit inside which container type, and whether as a
 * normal child or as a link. The outer switch picks the container, the middle one the placement
 * and the inner one the child type. Each listed combination returns true, and every other
 * combination falls through to the final false.
 */
package com.sysazo.config.core.hubmodel;

import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.core.utils.PlacementType;

public class HubModelMatrix {
    
    /**
     * Example: what=RELEASE, how=LINKED is true when where=RELEASEHUB_FOLDER, but false when
     * where=GROUP, whose LINKED list holds only RELEASEHUB_FOLDER and CONFIGURATOR_FOLDER.
     * Switching on a null enum argument throws NullPointerException.
     */
    public static boolean canBeAddInside(ConfigItemRecordType what, PlacementType how, ConfigItemRecordType where) throws Exception {
        switch (where) {
            case CONFIGURATOR_FOLDER:
                switch (how) {
                    case NORMAL:
                        switch (what) {
                            case CONFIGURATOR_FOLDER:
                            case STANDALONE_FILE:
                                return true;
                        }
                }
                // The inner switches have no default, so an unlisted child type or a placement
                // with no case ends here and then returns false.
                break;            
            case RELEASEHUB_FOLDER:
                switch (how) {
                    case NORMAL:
                        switch (what) {
                            case RELEASEHUB_FOLDER:
                            case RELEASE:
                            case STANDALONE_FILE:
                                return true;
                        }
                        break;
                    case LINKED:
                        switch (what) {
                            case RELEASE:
                                return true;
                        }
                }
                break;
            case GROUP:
                switch (how) {
                    case NORMAL:
                        switch (what) {
                            case USER:
                                return true;
                        }
                        break;
                    case LINKED:
                        switch (what) {
                            case RELEASEHUB_FOLDER:
                            case CONFIGURATOR_FOLDER:
                                return true;
                        }
                }
                break;
            case RELEASEHUB_USERS_FOLDER:
                switch (how) {
                    case NORMAL:
                        switch (what) {
                            case RELEASEHUB_USERS_FOLDER:
                            case GROUP:
                                return true;
                        }
                }
                break;
            case RELEASE:
                switch (how) {
                    case NORMAL:
                        switch (what) {
                            case CONFIGURATOR_FOLDER:
                            case STANDALONE_FILE:
                                return true;
                        }
                }
                break;
            case STANDALONE_FILE:
                switch (how) {
                    case NORMAL:
                        switch (what) {
                            case CONFIGURATOR_FOLDER:
                                return true;
                        }
                }
                break;
        }
        // This is also reached for any container type with no case above, such as USER, so nothing
        // can be placed inside those.
        return false;
    }

}
