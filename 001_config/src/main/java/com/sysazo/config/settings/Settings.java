/*
 * Names each configurable value as a setter and getter pair, leaving where values are kept to the
 * implementation. Most setters declare IOException so an implementation may write on each change,
 * while no getter declares a checked exception. The git interval and both control port setters
 * also declare ClassNotFoundException. setCrashEngineOnOutOfMemory is the one setter with no
 * throws clause.
 */
package com.sysazo.config.settings;

import java.io.IOException;

/**
 * Settings provider that abstracts the actual storage of settings
 * <p/>
 */
public interface Settings {

    public void setUserId(String userId) throws IOException;

    public String getUserId();

    public void setDeploymentsDir(String deploymentsDir) throws IOException;

    public String getDeploymentsDir();

    public void setJavaPath(String javaPath) throws IOException;

    public String getJavaPath();

    public void setJavaOpts(String[] javaOpts) throws IOException;

    public String[] getJavaOpts();

    public void setOracleLibraryPath(String oracleLibraryPath) throws IOException;

    public String getOracleLibraryPath();

    public void setOracleDriverPath(String oracleDriverPath) throws IOException;

    public String getOracleDriverPath();

    public void setOracleDriverTimezone(String oracleDriverTimezone) throws IOException;

    public String getOracleDriverTimezone();

    public void setDateFormat(String dateFormat) throws IOException;

    public String getDateFormat();

    public void setGitEnabled(boolean gitEnabled) throws IOException;

    public boolean isGitEnabled();

    public void setGitPath(String gitPath) throws IOException;

    public String getGitPath();

    /**
     * The interval is accepted as a boxed Integer but returned as a primitive int, so how null is
     * handled is left to each implementation.
     */
    public void setGitCheckInterval(Integer interval) throws IOException, ClassNotFoundException;

    public int getGitCheckInterval();

    public void setSeleniumHubAddress(String seleniumHubAddress) throws IOException;

    public String getSeleniumHubAddress();

    public void setSeleniumBrowser(String seleniumBrowser) throws IOException;

    public String getSeleniumBrowser();

    public void setHeadless(boolean headless) throws IOException;

    public boolean getHeadless();

    public void setSeleniumOutputDir(String seleniumOutputDir) throws IOException;

    public String getSeleniumOutputDir();

    public void setSeleniumDomain(String seleniumDomain) throws IOException;

    public String getSeleniumDomain();

    /**
     * Declares no checked exception, unlike the other setters, so callers need no try block or
     * throws clause for it.
     */
    public void setCrashEngineOnOutOfMemory(boolean crashEngineOnOutOfMemory);

    public boolean getCrashEngineOnOutOfMemory();

    /**
     * The minimum and maximum are set through separate calls, and the interface imposes no order
     * between them or check that one stays below the other.
     */
    public void setMinEngineControlPort(Integer minPort) throws IOException, ClassNotFoundException;

    public int getMinEngineControlPort();

    public void setMaxEngineControlPort(Integer maxPort) throws IOException, ClassNotFoundException;

    public int getMaxEngineControlPort();
}
