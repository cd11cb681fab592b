/*
 * Keeps every Settings value as a plain field of this object, so values last only as long as the
 * instance and are never read from or written to storage. Each setter replaces its field and each
 * getter returns it as stored, with no checks or conversion. Unset fields start as Java defaults
 * (null or false), except the user id, date format, control ports and out-of-memory flag, which
 * start from the initializers below. The git-related accessors are the exception to this pattern:
 * they throw UnsupportedOperationException instead of holding a value.
 */
package com.sysazo.config.settings;

import java.util.UUID;

/**
 * In Memory Settings implementation
 */
public class InMemorySettings implements Settings {

    /**
     * Each new instance starts with a fresh random UUID string as its user id until setUserId
     * replaces it.
     */
    private String userId = UUID.randomUUID().toString();

    private String javaPath;

    /**
     * Backs the deployments directory; the field name differs from setDeploymentsDir and
     * getDeploymentsDir, which are its only accessors.
     */
    private String tempDir;

    /**
     * Holds the caller's array itself, not a copy, so later changes to that array show through
     * getJavaOpts.
     */
    private String[] javaOpts;

    private String oracleLibraryPath;

    private String oracleDriverPath;

    private String oracleDriverTimezone;

    /**
     * Starts from Defaults.DATE_FORMAT, so getDateFormat returns that pattern until setDateFormat
     * is called.
     */
    private String dateFormat = Defaults.DATE_FORMAT;

    private String seleniumHubAddress;

    private String seleniumBrowser;

    /**
     * Starts false, since it is a primitive boolean with no initializer.
     */
    private boolean headless;

    private String seleniumOutputDir;

    private String seleniumDomain;

    /**
     * The control port range defaults to 8311 at the low end and 8399 at the high end; the setters
     * do not check that min stays at or below max.
     */
    private int maxEngineControlPort = 8399;
    private int minEngineControlPort = 8311;

    /**
     * Starts false, so the engine is not crashed on out-of-memory unless a caller turns it on.
     */
    private boolean crashEngineOnOutOfMemory = false;

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void setDeploymentsDir(String tempDir) {
        this.tempDir = tempDir;
    }

    @Override
    public String getDeploymentsDir() {
        return tempDir;
    }
    
    @Override
    public void setJavaPath(String javaPath) {
        this.javaPath = javaPath;
    }

    @Override
    public String getJavaPath() {
        return javaPath;
    }

    @Override
    public void setJavaOpts(String[] javaOpts) {
        this.javaOpts = javaOpts;
    }

    @Override
    public String[] getJavaOpts() {
        return javaOpts;
    }

    @Override
    public void setOracleLibraryPath(String oracleLibraryPath) {
        this.oracleLibraryPath = oracleLibraryPath;
    }

    @Override
    public String getOracleLibraryPath() {
        return oracleLibraryPath;
    }

    @Override
    public void setOracleDriverPath(String oracleDriverPath) {
        this.oracleDriverPath = oracleDriverPath;
    }

    @Override
    public String getOracleDriverPath() {
        return oracleDriverPath;
    }

    @Override
    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    @Override
    public String getDateFormat() {
        return dateFormat;
    }

    /**
     * All six git accessors throw UnsupportedOperationException, so code given this implementation
     * must not call any of them, getters included.
     */
    @Override
    public void setGitEnabled(boolean gitEnabled) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isGitEnabled() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setGitPath(String gitPath) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getGitPath() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setGitCheckInterval(Integer interval) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getGitCheckInterval() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setSeleniumHubAddress(String seleniumHubAddress) {
        this.seleniumHubAddress = seleniumHubAddress;
    }

    @Override
    public String getSeleniumHubAddress() {
        return seleniumHubAddress;
    }

    @Override
    public void setSeleniumBrowser(String seleniumBrowser) {
        this.seleniumBrowser = seleniumBrowser;
    }

    @Override
    public String getSeleniumBrowser() {
        return seleniumBrowser;
    }

    @Override
    public void setHeadless(boolean headless) {
        this.headless = headless;
    }

    /**
     * Named getHeadless rather than isHeadless because the interface declares it that way.
     */
    @Override
    public boolean getHeadless() {
        return headless;
    }

    @Override
    public void setSeleniumOutputDir(String seleniumOutputDir) {
        this.seleniumOutputDir = seleniumOutputDir;
    }

    @Override
    public String getSeleniumOutputDir() {
        return seleniumOutputDir;
    }

    @Override
    public void setSeleniumDomain(String seleniumDomain) {
        this.seleniumDomain = seleniumDomain;
    }

    @Override
    public String getSeleniumDomain() {
        return seleniumDomain;
    }

    @Override
    public void setCrashEngineOnOutOfMemory(boolean crashEngineOnOutOfMemory) {
        this.crashEngineOnOutOfMemory = crashEngineOnOutOfMemory;
    }

    @Override
    public boolean getCrashEngineOnOutOfMemory() {
        return crashEngineOnOutOfMemory;
    }

    @Override
    public int getMaxEngineControlPort() {
        return maxEngineControlPort;
    }

    /**
     * The Integer argument is unboxed into an int field, so passing null throws
     * NullPointerException here.
     */
    @Override
    public void setMaxEngineControlPort(Integer maxPort) {
        this.maxEngineControlPort = maxPort;
    }

    @Override
    public int getMinEngineControlPort() {
        return minEngineControlPort;
    }

    /**
     * Like the max setter, a null argument fails on unboxing, and the new value is not compared
     * with the current max.
     */
    @Override
    public void setMinEngineControlPort(Integer minPort) {
        this.minEngineControlPort = minPort;
    }

    @Override
    public String getOracleDriverTimezone() {
        return oracleDriverTimezone;
    }

    @Override
    public void setOracleDriverTimezone(String oracleDriverTimezone) {
        this.oracleDriverTimezone = oracleDriverTimezone;
    }
}
