/*
 * Reads a node's XML configuration element into one object. The required server, access, storage
 * and console children are checked and parsed, and the optional upgrade, auditor and engine
 * children fall back to defaults when absent. The constructor also prepares the storage
 * directories. On a start that finds the connectors directory empty, it writes the top-level
 * settings out as a connector file for KubeNodeConnectorStorage to read. Engine paths and ports
 * are packed into an in-memory Settings object behind a SettingsProvider, and getJavaBinDir reads
 * back from that object. Most values are fixed after construction; the storages, console root,
 * devel flag, auditor and client id have setters.
 */
package com.sysazo.config.kubenode.configuration;

import com.sysazo.config.api.StaticTransferableFileStorage;
import com.sysazo.config.api.TransferableFileStorage;
import com.sysazo.config.auditor.api.DeploymentsAuditorConfiguration;
import com.sysazo.config.jgate.GateServerConfiguration;
import com.sysazo.config.kubenode.configuration.connector.KubeNodeConnectorConfiguration;
import com.sysazo.config.settings.InMemorySettings;
import com.sysazo.config.settings.Settings;
import com.sysazo.config.settings.SettingsProvider;
import com.sysazo.config.utils.DOMUtils;
import com.sysazo.config.utils.FileUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

public class KubeNodeConfiguration {

    private final GateServerConfiguration gateServerConfiguration;

    private final String username;

    private final String password;

    /**
     * storage root
     */
    private final File storageRoot;
    /**
     * where we store the deployments
     */
    private final File deploymentsRoot;

    /**
     * storage of directories
     */
    private TransferableFileStorage dirStorage;

    /**
     * storage of jars
     */
    private TransferableFileStorage jarStorage;

    /**
     * storage root for the console
     */
    private File consoleRoot;

    /**
     * true if node is started in DEVEL mode
     */
    private boolean develMode;

    /**
     * true if configuration is read-only
     */
    private final boolean readOnly;

    /**
     * Base directory of the node: the upgrade element's nodeRoot when given and non-empty,
     * otherwise the process's working directory; getUpdatePath resolves its deploy subdirectory.
     */
    private File nodeRoot;

    private SettingsProvider settingsProvider;

    private DeploymentsAuditorConfiguration auditorConfiguration;

    /**
     * Defaults to an empty string when the attribute is absent; it also names the migrated
     * connector file and its S3 bucket, but changing it through the setter does not redo that
     * migration.
     */
    private String clientId;

    private static final Logger log = LoggerFactory.getLogger(KubeNodeConfiguration.class);

    /**
     * Either read from the engine element or set to the same defaults used for its missing
     * attributes; only values from the engine element are range-checked.
     */
    private final String javaBinDir;
    private final int minPort;
    private final int maxPort;


    /**
     * Parses the XML file at configPath and hands its root element to the Node constructor.
     */
    public KubeNodeConfiguration(String configPath) throws Exception {
        this(DOMUtils.parseFile(configPath).getDocumentElement());
    }

    /**
     * The order of steps matters: storageRoot must be set before
     * migrateOldConfigurationToConnector runs, and the engine values before constructSettings. A
     * missing server, access, storage or console child throws an Exception, so no object is
     * returned.
     */
    public KubeNodeConfiguration(Node node) throws Exception {
        develMode = DOMUtils.getBooleanParameter(node, "develMode");
        this.clientId = DOMUtils.getParameter(node, "clientId", "");
        readOnly = DOMUtils.getBooleanParameter(node, "readonly");

        File nodeRoot = null;
        Node upgradeNode = DOMUtils.getOneNodeChild(node, "upgrade");
        if (upgradeNode != null) {
            String nodeRootStr = DOMUtils.getParameter(upgradeNode, "nodeRoot");
            if (nodeRootStr != null && !nodeRootStr.isEmpty())
                nodeRoot = new File(nodeRootStr);
        }

        // Path.of("") resolves against the current working directory, so the node root is always
        // absolute.
        if (nodeRoot == null) {
            nodeRoot = Path.of("").toAbsolutePath().toFile();
        }
        this.nodeRoot = nodeRoot;

        Node serverNode = DOMUtils.getOneNodeChild(node, "server");
        if (serverNode == null) {
            throw new Exception("Required configuration element 'server' not found!");
        }
        gateServerConfiguration = new GateServerConfiguration(serverNode);

        Node accessNode = DOMUtils.getOneNodeChild(node, "access");
        if (accessNode == null) {
            throw new Exception("Required configuration element 'access' not found!");
        }
        this.username = DOMUtils.getParameter(accessNode, "user");
        this.password = DOMUtils.getParameter(accessNode, "password");

        Node storageNode = DOMUtils.getOneNodeChild(node, "storage");
        if (storageNode == null) {
            throw new Exception("Required configuration element 'storage' not found!");
        }
        // The dirs and jars storages and the deployments directory all sit under this root; only
        // the root and deployments directories are created here.
        storageRoot = FileUtils.ensureDirectory(DOMUtils.getParameter(storageNode, "root"));
        dirStorage = new StaticTransferableFileStorage(new File(storageRoot, "dirs"));
        jarStorage = new StaticTransferableFileStorage(new File(storageRoot, "jars"));

        deploymentsRoot = new File(storageRoot, "deployments");
        FileUtils.ensureDirectory(deploymentsRoot);

        Node consoleNode = DOMUtils.getOneNodeChild(node, "console");
        if (consoleNode == null) {
            throw new Exception("Required configuration element 'console' not found!");
        }
        // The console root is taken as given; it is neither created nor checked.
        this.consoleRoot = new File(DOMUtils.getParameter(consoleNode, "root"));

        // Runs only after storageRoot is known, because the connectors directory lives under it.
        migrateOldConfigurationToConnector(node, clientId);

        Node auditorNode = DOMUtils.getOneNodeChild(node, "auditor");
        if (auditorNode != null) {
            this.auditorConfiguration = new DeploymentsAuditorConfiguration();
            auditorConfiguration.loadFromXml(auditorNode);
        }
        Node engineNode = DOMUtils.getOneNodeChild(node, "engine");
        if(engineNode != null) {
            javaBinDir = DOMUtils.getParameter(engineNode, "javaBinDir", "/opt/sysazo/java/bin");
            minPort = DOMUtils.getIntParameter(engineNode, "minPort", 8311);
            maxPort = DOMUtils.getIntParameter(engineNode, "maxPort", 8399);
            // Example: the defaults 8311 and 8399 give a difference of 88 ports, min 9000 with max
            // 8000 gives -1000 and is rejected, and equal ports are accepted as a range of one.
            int portDiff = maxPort - minPort;
            if(portDiff < 0) {
                throw new Exception("Max port must be equal or greater than min port");
            }
            // Both bounds must be above 1024, so a range starting at 1024 itself is rejected.
            if(minPort <= 1024 || maxPort <=1024) {
                throw new Exception("Port must be greater than 1024");
            }
        } else {
            // These fallbacks match the per-attribute defaults used in the branch above.
            log.warn("<engine> not defined in the used Configuration! Using default values for java bin dir and engine ports");
            javaBinDir = "/opt/sysazo/java/bin";
            minPort = 8311;
            maxPort = 8399;
        }
        // Built last because constructSettings reads deploymentsRoot, javaBinDir and both ports,
        // which are only assigned by this point.
        this.settingsProvider = new SettingsProvider(constructSettings());

    }

    /**
     * Copies the deployments path, Java bin directory and engine port range into a fresh
     * InMemorySettings; it is called once, from the constructor.
     */
    private Settings constructSettings() {
        InMemorySettings inMemorySettings = new InMemorySettings();
        inMemorySettings.setDeploymentsDir(deploymentsRoot.getAbsolutePath());
        inMemorySettings.setJavaPath(javaBinDir);
        inMemorySettings.setMaxEngineControlPort(maxPort);
        inMemorySettings.setMinEngineControlPort(minPort);
        return inMemorySettings;
    }

    /**
     * Creates one connector file from the top-level configuration unless the connectors directory
     * already holds any entry. The migration therefore runs once: after it writes a file, later
     * starts find the directory non-empty and return early. The connector is parsed from the same
     * root element, and its S3 bucket is set to clientId.
     */
    private void migrateOldConfigurationToConnector(Node node, String clientId) throws Exception {
        File connectorStorage = KubeNodeConnectorStorage.getConnectorsStorage(storageRoot);
        if (connectorStorage.exists()) {
            File[] files = connectorStorage.listFiles();
            if (files != null && files.length > 0) {
                log.debug("Connector configurations found in {}, SKIPPING MIGRATION", connectorStorage.getAbsolutePath());
                return;
            }
        }
        FileUtils.ensureDirectory(connectorStorage);
        KubeNodeConnectorConfiguration connectorConfiguration = new KubeNodeConnectorConfiguration(node);
        connectorConfiguration.getS3Configuration().setS3Bucket(clientId);//migrate clientId to bucket
        File migrationDestination = new File(connectorStorage, clientId + ".xml");

        // An existing file with this name is never overwritten, even when the directory check
        // above let the migration proceed.
        if (!migrationDestination.exists()) {
            String newContent = connectorConfiguration.toXml();

            FileUtils.ensureDirectory(connectorStorage);
            FileUtils.saveStringToFileWithEncoding(migrationDestination, newContent, StandardCharsets.UTF_8);
            log.info("Migrated default connector to {}", migrationDestination.getAbsolutePath());
        } else {
            log.debug("Found connector configuration on path {}, NOT MIGRATING", migrationDestination.getAbsolutePath());
        }
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public GateServerConfiguration getGateServerConfiguration() {
        return gateServerConfiguration;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public File getStorageRoot() {
        return storageRoot;
    }

    public TransferableFileStorage getDirStorage() {
        return dirStorage;
    }

    public void setDirStorage(TransferableFileStorage dirStorage) {
        this.dirStorage = dirStorage;
    }

    public File getConsoleRoot() {
        return consoleRoot;
    }

    public void setConsoleRoot(File consoleRoot) {
        this.consoleRoot = consoleRoot;
    }

    public TransferableFileStorage getJarStorage() {
        return jarStorage;
    }

    public void setJarStorage(TransferableFileStorage jarStorage) {
        this.jarStorage = jarStorage;
    }

    public boolean isDevelMode() {
        return develMode;
    }

    public void setDevelMode(boolean develMode) {
        this.develMode = develMode;
    }

    /**
     * Returns a new File for the deploy subdirectory of nodeRoot on each call; nothing here
     * creates it.
     */
    public File getUpdatePath() {
        return new File(nodeRoot,"deploy");
    }

    public File getNodeRoot() {
        return nodeRoot;
    }

    public DeploymentsAuditorConfiguration getAuditorConfiguration() {
        return auditorConfiguration;
    }

    public void setAuditorConfiguration(DeploymentsAuditorConfiguration auditorConfiguration) {
        this.auditorConfiguration = auditorConfiguration;
    }

    public SettingsProvider getSettingsProvider() {
        return settingsProvider;
    }

    /**
     * Reads through the settings provider rather than the javaBinDir field, so it reports whatever
     * the provider's settings hold.
     */
    public String getJavaBinDir() {
        return settingsProvider.getSettings().getJavaPath();
    }

    public boolean isReadOnly(){
        return this.readOnly;
    }
}
