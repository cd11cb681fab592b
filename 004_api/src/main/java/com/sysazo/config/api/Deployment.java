/*
 * Serializable data holder for one deployment: identity, profile and config, JVM options, program
 * arguments, jars, config directories, container image, engine features and free-form properties.
 * Most members are plain accessors. appendJavaOpts and appendProgramArg grow their values in
 * place, and getProgramArgsAsString renders the arguments quoted for a command line. The
 * additionalParams map is created once and is changed through its getter, never replaced.
 */
package com.sysazo.config.api;

import com.sysazo.config.api.hub.ConfigDir;
import com.sysazo.config.api.hub.ContainerImageURL;
import com.sysazo.config.api.hub.JarRecord;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Deployment implements Serializable {
    private String id;
    private String name;
    private String profile;
    private String config;
    private Map<String, String> properties;
    private String javaOpts;
    private String debugJavaOpts;
    private String[] programArgs;
    private String javaSupportedVersion;
    private List<JarRecord> jars;
    private List<ConfigDir> dirs;
    /**
     * Never null and has no setter, so callers add entries through getAdditionalParams.
     */
    private final Map<String, String> additionalParams = new HashMap<>();
    public static final String CONNECTOR_NAME_KEY_PARAM = "connector_name_key";
    private String releaseName;
    private ContainerImageURL containerImageURL;
    private EngineFeatures engineFeatures;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public List<JarRecord> getJars() {
        return jars;
    }

    public void setJars(List<JarRecord> jars) {
        this.jars = jars;
    }

    public List<ConfigDir> getDirs() {
        return dirs;
    }

    public void setDirs(List<ConfigDir> dirs) {
        this.dirs = dirs;
    }

    public String getDebugJavaOpts() {
        return debugJavaOpts;
    }

    public void setDebugJavaOpts(String debugJavaOpts) {
        this.debugJavaOpts = debugJavaOpts;
    }

    public String getJavaOpts() {
        return javaOpts;
    }

    public void setJavaOpts(String javaOpts) {
        this.javaOpts = javaOpts;
    }

    /**
     * With no options set yet, the argument becomes the value as it is, even if it is empty.
     * Otherwise a non-empty argument is appended after one space, and an empty one is ignored.
     * Example: "-Xmx1g" followed by "-Xms512m" gives "-Xmx1g -Xms512m".
     */
    public void appendJavaOpts(String javaOpts) {
        if (this.javaOpts != null) {
            if (javaOpts.length() != 0) {
                this.javaOpts = this.javaOpts + " " + javaOpts;
            }
        } else {
            setJavaOpts(javaOpts);
        }
    }

    /**
     * Programs arguments as string separated by " ". Each argument is in quotation mark "".
     * Example: "arg1" "arg2" "arg3 with spaces"
     *
     * @return arguments as one string
     */
    public String getProgramArgsAsString() {
        // A null array yields null, while an empty array yields an empty string.
        if (programArgs == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();

        for (String arg : programArgs) {
            // Each argument is wrapped in quotes and followed by one space, so the result ends
            // with a trailing space. Quotes inside an argument are copied as they are. Example:
            // {"a", "b c"} gives "a" "b c" plus a trailing space.
            sb.append("\"").append(arg).append("\" ");
        }
        return sb.toString();
    }

    /**
     * Adds one argument by copying the existing ones into a new array one element longer. An array
     * given to setProgramArgs is left as it was and is no longer held afterwards.
     */
    public void appendProgramArg(String arg) {
        if (programArgs == null) {
            programArgs = new String[] {arg};
            return;
        }
        String[] newArgs = new String[programArgs.length + 1];
        System.arraycopy(programArgs, 0, newArgs, 0, programArgs.length);
        newArgs[programArgs.length] = arg;
        programArgs = newArgs;
    }

    public String[] getProgramArgs() {
        return programArgs;
    }

    public void setProgramArgs(String[] programArgs) {
        this.programArgs = programArgs;
    }

    public String getReleaseName() {
        return releaseName;
    }

    public void setReleaseName(String releaseName) {
        this.releaseName = releaseName;
    }

    public ContainerImageURL getContainerImageURL() {
        return containerImageURL;
    }

    public void setContainerImageURL(ContainerImageURL containerImageURL) {
        this.containerImageURL = containerImageURL;
    }

    public String getJavaSupportedVersion() {
        return javaSupportedVersion;
    }

    public void setJavaSupportedVersion(String javaSupportedVersion) {
        this.javaSupportedVersion = javaSupportedVersion;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    public EngineFeatures getReleaseFeatures() {
        return engineFeatures;
    }

    public void setReleaseFeatures(EngineFeatures engineFeatures) {
        this.engineFeatures = engineFeatures;
    }

    /**
     * Returns the live map, so changes the caller makes are stored in this deployment.
     */
    public Map<String, String> getAdditionalParams() {
        return additionalParams;
    }

}
