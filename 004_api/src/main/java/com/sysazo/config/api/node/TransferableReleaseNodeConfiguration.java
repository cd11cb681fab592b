/*
 * Holds the per-node launch settings for a release in a mutable, serializable bean: Java options
 * and binary directory, Oracle library, driver path and timezone, a port range, the out-of-memory
 * crash flag, the audit log size limit and the auditor configuration. equals, hashCode and
 * toString each cover all ten fields, so two instances match only when every setting matches.
 */
package com.sysazo.config.api.node;

import com.sysazo.config.auditor.api.DeploymentsAuditorConfiguration;

import java.io.Serializable;
import java.util.Objects;

public class TransferableReleaseNodeConfiguration implements Serializable {

    private String javaOpts;
    private String oracleLibraryDir;
    private String oracleDriverPath;
    private String oracleDriverTimezone;
    private String javaBinDir;

    /**
     * The two port bounds are stored exactly as given. This class relates them to each other only
     * through equality and hashing.
     */
    private int minPort;
    private int maxPort;

    private boolean crashEngineOnOutOfMemory;
    private int maxAuditLogSize;
    private DeploymentsAuditorConfiguration auditorConfiguration;

    /**
     * Before any setter is called, the strings and the auditor configuration are null, the ints
     * are zero and the flag is false.
     */
    public TransferableReleaseNodeConfiguration() {
    }

    public String getJavaOpts() {
        return javaOpts;
    }

    public void setJavaOpts(String javaOpts) {
        this.javaOpts = javaOpts;
    }

    public String getOracleLibraryDir() {
        return oracleLibraryDir;
    }

    public void setOracleLibraryDir(String oracleLibraryDir) {
        this.oracleLibraryDir = oracleLibraryDir;
    }

    public String getOracleDriverPath() {
        return oracleDriverPath;
    }

    public void setOracleDriverPath(String oracleDriverPath) {
        this.oracleDriverPath = oracleDriverPath;
    }

    public String getOracleDriverTimezone() {
        return oracleDriverTimezone;
    }

    public void setOracleDriverTimezone(String oracleDriverTimezone) {
        this.oracleDriverTimezone = oracleDriverTimezone;
    }

    public String getJavaBinDir() {
        return javaBinDir;
    }

    public void setJavaBinDir(String javaBinDir) {
        this.javaBinDir = javaBinDir;
    }

    public boolean isCrashEngineOnOutOfMemory() {
        return crashEngineOnOutOfMemory;
    }

    public void setCrashEngineOnOutOfMemory(boolean crashEngineOnOutOfMemory) {
        this.crashEngineOnOutOfMemory = crashEngineOnOutOfMemory;
    }

    public DeploymentsAuditorConfiguration getAuditorConfiguration() {
        return auditorConfiguration;
    }

    public void setAuditorConfiguration(DeploymentsAuditorConfiguration auditorConfiguration) {
        this.auditorConfiguration = auditorConfiguration;
    }

    public int getMinPort() {
        return minPort;
    }

    public void setMinPort(int minPort) {
        this.minPort = minPort;
    }

    public int getMaxPort() {
        return maxPort;
    }

    public void setMaxPort(int maxPort) {
        this.maxPort = maxPort;
    }

    public int getMaxAuditLogSize() {
        return maxAuditLogSize;
    }

    public void setMaxAuditLogSize(int maxAuditLogSize) {
        this.maxAuditLogSize = maxAuditLogSize;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals an instance of this class.
        if (o == null || getClass() != o.getClass()) return false;
        TransferableReleaseNodeConfiguration that = (TransferableReleaseNodeConfiguration) o;
        // The auditor configuration is compared through its own equals, and Objects.equals treats
        // two null references as equal.
        return maxAuditLogSize == that.maxAuditLogSize && crashEngineOnOutOfMemory == that.crashEngineOnOutOfMemory && Objects.equals(javaOpts, that.javaOpts) && Objects.equals(oracleLibraryDir, that.oracleLibraryDir) && Objects.equals(oracleDriverPath, that.oracleDriverPath) && Objects.equals(javaBinDir, that.javaBinDir) && Objects.equals(auditorConfiguration, that.auditorConfiguration) && Objects.equals(oracleDriverTimezone, that.oracleDriverTimezone) && maxPort == that.maxPort && minPort == that.minPort;
    }

    @Override
    public int hashCode() {
        // The hash uses the same ten fields as equals, so equal instances always produce the same
        // hash code.
        return Objects.hash(javaOpts, oracleLibraryDir, oracleDriverPath, oracleDriverTimezone, javaBinDir, crashEngineOnOutOfMemory, auditorConfiguration, minPort, maxPort, maxAuditLogSize);
    }

    @Override
    public String toString() {
        // Null fields are printed as the text "null" inside the quotes, so an unset value reads as
        // 'null' in logs.
        return "TransferableReleaseNodeConfiguration{" +
                "javaOpts='" + javaOpts + '\'' +
                ", oracleLibraryDir='" + oracleLibraryDir + '\'' +
                ", oracleDriverPath='" + oracleDriverPath + '\'' +
                ", oracleDriverTimezone='" + oracleDriverTimezone + '\'' +
                ", javaBinDir='" + javaBinDir + '\'' +
                ", minPort=" + minPort +
                ", maxPort=" + maxPort +
                ", crashEngineOnOutOfMemory=" + crashEngineOnOutOfMemory +
                ", maxAuditLogSize=" + maxAuditLogSize +
                ", auditorConfiguration=" + auditorConfiguration +
                '}';
    }
}
