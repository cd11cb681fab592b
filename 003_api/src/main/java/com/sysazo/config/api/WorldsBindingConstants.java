/*
 * Gathers shared constants: jar names, class and method names that are looked up by name, file
 * names and paths, the separators used in console records, the version string, and a pattern for
 * secret references.
 */
package com.sysazo.config.api;

import com.sysazo.config.version.WorldsBindingVersion;

import java.util.regex.Pattern;

public class WorldsBindingConstants {

    public static final String[] TEAM_JARS = {
        "api.jar",
        "jgate.jar",
        "utils.jar",
        "worlds_binding.jar",
        "team.jar",
        "mchange-commons-java.jar",
        "ojdbc6.jar",
        "core.jar",
        "c3p0.jar",
        "commons-exec.jar",
        "xercesImpl.jar"
    };

    public static final String ENGINE_MAIN_CLASS_NAME = "com.sysazo.medicalflow.MedicalBoxManager";
    public static final String ENGINE_RUN_STEP_METHOD_NAME = "worldsBindingRunStep";
    public static final String ENGINE_MODEL_DIR = "hieengine_config/src/com/sysazo/config/modules";


    public static final String ENGINE_IDEA_CLASS_PATH_FILE = "/build/libraries/idea-classpath.xml";
    public static final String ENGINE_BUILD_CLASS_PATH = "/build/libraries/classpath.xml";


    /**
     * The first separator ends each record in a console file and the second splits a record into
     * its id, text and type fields. ConsoleReader also passes both to String.split. They contain
     * no regex metacharacters, so split matches them literally.
     */
    public static final String ENGINE_CONSOLE_MESSAGES_SEPARATOR = "#-#&&#-#";
    public static final String ENGINE_CONSOLE_FIELD_SEPARATOR = "-#@#-";

    public static final String CONTROL_CLASS_NAME = "com.sysazo.config.api.control.ControlProcess";

    public static final String ENGINE_XML = "engine.xml";
    public static final String ENGINE_FEATURES_XML_FILENAME = "engine_features.xml";
    /**
     * Resolves to "medicalflow/src/com/sysazo/medicalflow/engine_features.xml".
     */
    public static final String ENGINE_FEATURES_XML_PATH = "medicalflow/src/com/sysazo/medicalflow/" + ENGINE_FEATURES_XML_FILENAME;

    public static final String REDEPLOY_FILE_NAME = "redeploy.txt";
    public static final String PROFILE_XML_FILE_NAME = "profile.xml";

    public static final String ENGINE_RELEASE_INFO_JAR_NAME = "hieengine_release.jar";
    public static final String ENGINE_RELEASE_INFO_FILE_NAME = "hieengine_jars.xml";
    public static final String ENGINE_VERIFICATION_CERTIFICATE_PATH = "com/sysazo/config/api/release/certificate.pem";

    /**
     * Set once, when the class is initialized, from WorldsBindingVersion.
     */
    public static final String VERSION = WorldsBindingVersion.getVersion();

    /**
     * Directory names only. The code that hashes them is not part of this class.
     */
    public static final String[] DIRS_FOR_CALCULATING_DEVEL_HASH = { "configs", "settings", "macros" };

    public static final String KUBENODE_APP_ID = "kubenode";
    public static final String HUB_REPOSITORY_ID = "hub";

    public static final Pattern K8S_SECRETS_PATTERN = Pattern.compile("^k8s-secret(?<isDir>\\-dir)?://(?<secretName>[a-zA-Z0-9-_\\.]+)/(?<itemName>[a-zA-Z0-9-_\\.]+)$");

}
