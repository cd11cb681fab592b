/*
 * Fixed absolute paths for the engine's install root, working root and persistent root.
 */
package com.sysazo.config.api.cloud;

public class CloudConstants {

    public static final String ROOT_PATH = "/opt/hie-engine/root";
    public static final String PERSISTENCE_ROOT_PATH = "/opt/hie-engine/persistent_root";
    public static final String HIEENGINE_PATH = "/opt/hie-engine";
}
