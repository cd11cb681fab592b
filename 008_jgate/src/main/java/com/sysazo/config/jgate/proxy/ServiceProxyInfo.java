/*
 * Holds three names (a proxy class name, an object class name and an instance name) as a plain
 * serializable bean. It has getters and setters and no checks, so any field stays null until set,
 * and Java serialization carries all three.
 */
package com.sysazo.config.jgate.proxy;

import java.io.Serializable;

public class ServiceProxyInfo implements Serializable {
    private String proxyClassName;
    private String objectClassName;
    private String instanceName;

    public String getObjectClassName() {
        return objectClassName;
    }

    public void setObjectClassName(String objectClassName) {
        this.objectClassName = objectClassName;
    }

    public String getProxyClassName() {
        return proxyClassName;
    }

    public void setProxyClassName(String proxyClassName) {
        this.proxyClassName = proxyClassName;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }
}
