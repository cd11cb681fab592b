/*
 * Holds the settings for a c3p0 JDBC connection pool and turns them into a ComboPooledDataSource.
 * The constructor reads each setting from an XML DOM node through DOMUtils and passes a default
 * for every integer setting. The setters let callers change values afterwards. Each call to
 * createDataSource copies the current values into a new pool, so the object works as a reusable
 * template: construct it, optionally adjust it, then create pools.
 */
package com.sysazo.config.utils.db;

import com.sysazo.config.utils.DOMUtils;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.beans.PropertyVetoException;

import org.w3c.dom.Node;

public class DbConnectionConfiguration {


    private String databaseDriver;
    private String databaseConnection;
    private String databaseUser;
    private String databasePassword;
    private int    databaseInitPoolSize;
    private int    databaseAcquireIncrement;
    private int    databaseAcquireIdleTestPeriod;
    private int    databaseMaxIdleTime;
    private int    databaseMaxIdleTimeExcessConnections;
    private int    databaseMaxConnectionAge;
    private int    databaseMaxSize;
    private int    databaseMinSize;
    private int    databaseMaxStatements;
    private String databasePreferredTestQuery;
    private int    databaseUnreturnedConnectionTimeout;

    public DbConnectionConfiguration(Node node){
        databaseDriver  = DOMUtils.getParameter(node, "driver");
        databaseConnection = DOMUtils.getParameter(node, "connection");
        databaseUser = DOMUtils.getParameter(node, "user");
        databasePassword = DOMUtils.getParameter(node, "password");
        // Integer defaults are 10 for the initial and maximum size, 3 for the minimum size and the
        // acquire increment, and 0 for every time limit and the statement cache. In c3p0, a 0 for
        // these turns the feature off.
        databaseInitPoolSize = DOMUtils.getIntParameter(node, "databaseInitPoolSize",10);
        databaseAcquireIncrement = DOMUtils.getIntParameter(node, "databaseAcquireIncrement",3);
        // The parameter databaseAcquireIdleTestPeriod feeds c3p0's idleConnectionTestPeriod, the
        // number of seconds between tests of idle connections.
        databaseAcquireIdleTestPeriod = DOMUtils.getIntParameter(node, "databaseAcquireIdleTestPeriod",0);
        databaseMaxIdleTime = DOMUtils.getIntParameter(node, "databaseMaxIdleTime",0);
        databaseMaxIdleTimeExcessConnections = DOMUtils.getIntParameter(node, "databaseMaxIdleTimeExcessConnections",0);
        databaseMaxConnectionAge = DOMUtils.getIntParameter(node, "databaseMaxConnectionAge",0);
        databaseMaxSize = DOMUtils.getIntParameter(node, "databaseMaxSize",10);
        databaseMinSize = DOMUtils.getIntParameter(node, "databaseMinSize", 3);
        databaseMaxStatements = DOMUtils.getIntParameter(node, "databaseMaxStatements", 0);
        // Read as text with no default passed, unlike the integer settings.
        databasePreferredTestQuery = DOMUtils.getParameter(node, "databasePreferredTestQuery");
        databaseUnreturnedConnectionTimeout = DOMUtils.getIntParameter(node, "databaseUnreturnedConnectionTimeout", 0);
    }


    /**
     * Each call builds a separate pool. Closing it is left to the caller, and values set on this
     * object afterwards do not reach a pool already created.
     */
    public ComboPooledDataSource createDataSource() throws PropertyVetoException {
        ComboPooledDataSource dataSource = new ComboPooledDataSource();
        dataSource.setDriverClass(databaseDriver);            //loads the jdbc driver
        dataSource.setJdbcUrl(databaseConnection);
        dataSource.setUser(databaseUser);
        dataSource.setPassword(databasePassword);

        // the settings below are optional -- c3p0 can work with defaults
        dataSource.setInitialPoolSize(databaseInitPoolSize);

        // With the defaults, the pool starts at 10 connections, which already equals the maximum
        // of 10. The acquire increment of 3 therefore only matters once connections have been
        // dropped below that.
        dataSource.setAcquireIncrement(databaseAcquireIncrement);
        dataSource.setIdleConnectionTestPeriod(databaseAcquireIdleTestPeriod);
        dataSource.setMaxIdleTime(databaseMaxIdleTime);
        dataSource.setMaxIdleTimeExcessConnections(databaseMaxIdleTimeExcessConnections);
        // c3p0 reads all of these time limits in seconds.
        dataSource.setMaxConnectionAge(databaseMaxConnectionAge);

        dataSource.setMaxPoolSize(databaseMaxSize);
        dataSource.setMinPoolSize(databaseMinSize);
        dataSource.setMaxStatements(databaseMaxStatements); // 0 - no statement cache
        dataSource.setPreferredTestQuery(databasePreferredTestQuery);

        // Records the stack trace of each checkout, so that when unreturnedConnectionTimeout
        // reclaims a connection, the code that borrowed it is logged. With the default timeout of
        // 0, nothing is reclaimed and this has no visible effect.
        dataSource.setDebugUnreturnedConnectionStackTraces(true);
        dataSource.setUnreturnedConnectionTimeout(databaseUnreturnedConnectionTimeout);

        return dataSource;
    }

    /**
     * The getters and setters below touch only this object's fields; a change affects only later
     * createDataSource calls.
     */
    public String getDatabaseDriver() {
        return databaseDriver;
    }

    public void setDatabaseDriver(String databaseDriver) {
        this.databaseDriver = databaseDriver;
    }

    public String getDatabaseConnection() {
        return databaseConnection;
    }

    public void setDatabaseConnection(String databaseConnection) {
        this.databaseConnection = databaseConnection;
    }

    public String getDatabaseUser() {
        return databaseUser;
    }

    public void setDatabaseUser(String databaseUser) {
        this.databaseUser = databaseUser;
    }

    public String getDatabasePassword() {
        return databasePassword;
    }

    public void setDatabasePassword(String databasePassword) {
        this.databasePassword = databasePassword;
    }

    public int getDatabaseInitPoolSize() {
        return databaseInitPoolSize;
    }

    public void setDatabaseInitPoolSize(int databaseInitPoolSize) {
        this.databaseInitPoolSize = databaseInitPoolSize;
    }

    public int getDatabaseAcquireIncrement() {
        return databaseAcquireIncrement;
    }

    public void setDatabaseAcquireIncrement(int databaseAcquireIncrement) {
        this.databaseAcquireIncrement = databaseAcquireIncrement;
    }

    public int getDatabaseAcquireIdleTestPeriod() {
        return databaseAcquireIdleTestPeriod;
    }

    public void setDatabaseAcquireIdleTestPeriod(int databaseAcquireIdleTestPeriod) {
        this.databaseAcquireIdleTestPeriod = databaseAcquireIdleTestPeriod;
    }

    public int getDatabaseMaxIdleTime() {
        return databaseMaxIdleTime;
    }

    public void setDatabaseMaxIdleTime(int databaseMaxIdleTime) {
        this.databaseMaxIdleTime = databaseMaxIdleTime;
    }

    public int getDatabaseMaxIdleTimeExcessConnections() {
        return databaseMaxIdleTimeExcessConnections;
    }

    public void setDatabaseMaxIdleTimeExcessConnections(int databaseMaxIdleTimeExcessConnections) {
        this.databaseMaxIdleTimeExcessConnections = databaseMaxIdleTimeExcessConnections;
    }

    public int getDatabaseMaxConnectionAge() {
        return databaseMaxConnectionAge;
    }

    public void setDatabaseMaxConnectionAge(int databaseMaxConnectionAge) {
        this.databaseMaxConnectionAge = databaseMaxConnectionAge;
    }

    public int getDatabaseMaxSize() {
        return databaseMaxSize;
    }

    public void setDatabaseMaxSize(int databaseMaxSize) {
        this.databaseMaxSize = databaseMaxSize;
    }

    public int getDatabaseMinSize() {
        return databaseMinSize;
    }

    public void setDatabaseMinSize(int databaseMinSize) {
        this.databaseMinSize = databaseMinSize;
    }

    public int getDatabaseMaxStatements() {
        return databaseMaxStatements;
    }

    public void setDatabaseMaxStatements(int databaseMaxStatements) {
        this.databaseMaxStatements = databaseMaxStatements;
    }

    public String getDatabasePreferredTestQuery() {
        return databasePreferredTestQuery;
    }

    public void setDatabasePreferredTestQuery(String databasePreferredTestQuery) {
        this.databasePreferredTestQuery = databasePreferredTestQuery;
    }

    public int getDatabaseUnreturnedConnectionTimeout() {
        return databaseUnreturnedConnectionTimeout;
    }

    public void setDatabaseUnreturnedConnectionTimeout(int databaseUnreturnedConnectionTimeout) {
        this.databaseUnreturnedConnectionTimeout = databaseUnreturnedConnectionTimeout;
    }
}
