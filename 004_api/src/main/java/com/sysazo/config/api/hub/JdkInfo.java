/*
 * Holds one JDK entry, made of a numeric version, a release name, an engine version and a list of
 * numeric versions for add-ons. It also looks entries up in a list of such entries. Both lookups
 * match on the numeric version alone, never on the release name.
 */
package com.sysazo.config.api.hub;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class JdkInfo implements Serializable {

    //имя версии, пример: c23
    private final String jdkRelease;

    //числовая версия
    private final String numericVersion;

    private final String engineVersion;

    //другие версии дополнения для версии - к примеру, jcef
    private final List<String> additionalVersions = new ArrayList<>();

    /**
     *
     * @param numericVersion - jdk version in numbers e.g. 11.0.2
     * @param jdkVersion - name to find, e.g. c23
     * @param engineVersion - name of version of platform
     */
    public JdkInfo(String numericVersion , String jdkVersion, String engineVersion) {
        this.jdkRelease = jdkVersion;
        this.engineVersion = engineVersion;
        this.numericVersion = numericVersion;
    }

    public String getEngineVersion() {
        return engineVersion;
    }

    public String getJdkRelease() {
        return jdkRelease;
    }

    public String getNumericVersion() {
        return numericVersion;
    }

    public boolean addAdditionalVersion(String e) {
        return additionalVersions.add(e);
    }

    public List<String> getAdditionalVersions() {
        return additionalVersions;
    }

    /**
     * Returns the first entry whose numeric version equals the argument, using Objects.equals so a
     * null argument matches a null version. It returns null for a null or empty list or when
     * nothing matches.
     */
    public static JdkInfo getInfo(List<JdkInfo> jdkList, String engineJdkVersion) {
        if (jdkList == null || jdkList.isEmpty())
            return null;
        for (JdkInfo info: jdkList) {
            if (Objects.equals(info.getNumericVersion(), engineJdkVersion)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Resolves each stored additional version through getInfo, in stored order. The result has one
     * entry per additional version, and an entry is null when no JdkInfo in jdkList carries that
     * numeric version.
     */
    public List<JdkInfo> getAdditionalVersions(List<JdkInfo> jdkList) {
        if (jdkList.isEmpty() || additionalVersions.isEmpty()) return List.of();

        List<JdkInfo> resultList = new ArrayList<>();

        for (String additionalVersion: additionalVersions) {
            JdkInfo info = JdkInfo.getInfo(jdkList, additionalVersion);
            resultList.add(info);
        }

        return resultList;
    }
}
