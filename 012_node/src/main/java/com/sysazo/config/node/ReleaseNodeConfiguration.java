/*
 * Reads a release node's settings from a DOM element with repository, upgrade, server, access,
 * engine and auditor children, and keeps them in fields exposed through getters and setters. The
 * constructor does all the parsing. It has one side effect: it creates the deployments folder
 * under the repository root when that folder is missing. Fields derived from other values are
 * computed once there, so later setter calls do not refresh them.
 */
package com.sysazo.config.node;

import com.sysazo.config.api.StaticTransferableFileStorage;
import com.sysazo.config.api.TransferableFileStorage;
import com.sysazo.config.jgate.GateServerConfiguration;
import com.sysazo.config.utils.DOMUtils;

import java.io.File;

import org.w3c.dom.Node;

public class ReleaseNodeConfiguration {
    /**
     * Repository root from the repository element; jarStorage, dirStorage and deploymentsRoot are
     * its subfolders jars, dirs and deployments, all fixed when the constructor runs.
     */
    private File root;
    private File deploymentsRoot;
    private String userName;
    private String password;
    private String javaBinDir;
    private String oracleLibraryDir;
    private String oracleDriverPath;
    /**
     * Comes from the upgrade element's nodeRoot parameter; getUpdatePath derives its result from
     * this field on each call.
     */
    private File nodeRoot;
    // Auditor
    private String auditorUrl;
    /**
     * auditorUrl, this token and auditorNodeId stay null when there is no auditor element; with
     * the element present, a missing token or nodeId becomes an empty string instead.
     */
    private String auditorToken;
    private String auditorNodeId;
    /**
     * Milliseconds: 5000 when the auditor element has no timeout parameter, but 0 when the auditor
     * element itself is absent, because the field then keeps its Java default.
     */
    private int auditorTimeout;
    private boolean auditorSkipCertificateCheck;
    private TransferableFileStorage jarStorage;
    private TransferableFileStorage dirStorage;
    private GateServerConfiguration gateServerConfiguration;

    public ReleaseNodeConfiguration(Node nodeConfig) throws Exception {
//repository
        Node repositoryConfig = DOMUtils.getOneNodeChild(nodeConfig, "repository");

        root = new File(DOMUtils.getParameter(repositoryConfig, "root"));
        jarStorage = new StaticTransferableFileStorage(new File(root, "jars"));
        dirStorage = new StaticTransferableFileStorage(new File(root, "dirs"));

        deploymentsRoot = new File(root, "deployments");
        // mkdir creates only the last folder level, so the repository root itself must already
        // exist for the deployments folder to be created here.
        if (!deploymentsRoot.exists()) {
            deploymentsRoot.mkdir();
        }
//upgrade
        Node upgradeConfig = DOMUtils.getOneNodeChild(nodeConfig, "upgrade");
        nodeRoot = new File(DOMUtils.getParameter(upgradeConfig, "nodeRoot"));
//server
        Node serverConfig = DOMUtils.getOneNodeChild(nodeConfig, "server");
        // Parsing of the server element is handed to GateServerConfiguration, and anything it
        // throws propagates out of this constructor.
        gateServerConfiguration = new GateServerConfiguration(serverConfig);
//access
        Node accessConfig = DOMUtils.getOneNodeChild(nodeConfig, "access");
        userName = DOMUtils.getParameter(accessConfig, "user");
        password = DOMUtils.getParameter(accessConfig, "password");
//engine
        Node engineConfig = DOMUtils.getOneNodeChild(nodeConfig, "engine");
        // Each engine path is read with a fixed fallback under /opt/sysazo given as the third
        // argument.
        javaBinDir = DOMUtils.getParameter(engineConfig, "javaBinDir", "/opt/sysazo/java/bin");
        oracleLibraryDir = DOMUtils.getParameter(engineConfig, "oracleLibraryDir", "/opt/sysazo/oci-driver");
        oracleDriverPath = DOMUtils.getParameter(engineConfig, "oracleDriverPath", "/opt/sysazo/oci-driver/ojdbc6.jar");
//auditor
        Node auditorConfig = DOMUtils.getOneNodeChild(nodeConfig, "auditor");
        // The auditor element is the only child checked for null; without it every auditor field
        // keeps its Java default of null, 0 or false.
        if (auditorConfig != null) {
            auditorUrl = DOMUtils.getParameter(auditorConfig, "url");
            auditorToken = DOMUtils.getParameter(auditorConfig, "token", "").trim();   // remove spaces or line breaks from free form tag
            auditorNodeId = DOMUtils.getParameter(auditorConfig, "nodeId", "");
            auditorTimeout = DOMUtils.getIntParameter(auditorConfig, "timeout", 5000);
            auditorSkipCertificateCheck = DOMUtils.getBooleanParameter(auditorConfig, "skipCertificateCheck", false);
        }
    }

    public File getRoot() {
        return root;
    }

    /**
     * Replaces only the root: jarStorage, dirStorage and deploymentsRoot still point under the
     * root read by the constructor.
     */
    public void setRoot(File root) {
        this.root = root;
    }

    public File getDeploymentsRoot() {
        return deploymentsRoot;
    }

    public void setDeploymentsRoot(File deploymentsRoot) {
        this.deploymentsRoot = deploymentsRoot;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public GateServerConfiguration getGateServerConfiguration() {
        return gateServerConfiguration;
    }

    public void setGateServerConfiguration(GateServerConfiguration gateServerConfiguration) {
        this.gateServerConfiguration = gateServerConfiguration;
    }

    public TransferableFileStorage getJarStorage() {
        return jarStorage;
    }

    public void setJarStorage(TransferableFileStorage jarStorage) {
        this.jarStorage = jarStorage;
    }

    public TransferableFileStorage getDirStorage() {
        return dirStorage;
    }

    public void setDirStorage(TransferableFileStorage dirStorage) {
        this.dirStorage = dirStorage;
    }

    public String getJavaBinDir() {
        return javaBinDir;
    }

    public void setJavaBinDir(String javaBinDir) {
        this.javaBinDir = javaBinDir;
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

    public File getNodeRoot() {
        return nodeRoot;
    }

    public void setNodeRoot(File nodeRoot) {
        this.nodeRoot = nodeRoot;
    }

    /**
     * Built fresh on each call from the current nodeRoot, so it follows setNodeRoot; for nodeRoot
     * /srv/node it returns /srv/node/deploy.
     */
    public File getUpdatePath() {
        return new File(nodeRoot, "deploy");
    }

    public void setAuditorUrl(String auditorUrl) {
        this.auditorUrl = auditorUrl;
    }

    public String getAuditorUrl() {
        return auditorUrl;
    }

    public void setAuditorToken(String auditorToken) {
        this.auditorToken = auditorToken;
    }

    public String getAuditorToken() {
        return auditorToken;
    }

    public void setAuditorTimeout(int auditorTimeout) {
        this.auditorTimeout = auditorTimeout;
    }

    public int getAuditorTimeout() {
        return auditorTimeout;
    }

    public void setAuditorSkipCertificateCheck(boolean auditorSkipCertificateCheck) {
        this.auditorSkipCertificateCheck = auditorSkipCertificateCheck;
    }

    public boolean isAuditorSkipCertificateCheck() {
        return auditorSkipCertificateCheck;
    }

    public void setAuditorNodeId(String auditorNodeId) {
        this.auditorNodeId = auditorNodeId;
    }

    public String getAuditorNodeId() {
        return auditorNodeId;
    }
}
