/*
 * Holds serializable build metadata: git and release versions, build time, Java version.
 */
package com.sysazo.config.version;

import java.io.Serializable;
import java.util.Date;

public class Version implements Serializable {
    public String gitVersion;
    public String version;
    public Date builtOn;
    public String javaVersion;
}
