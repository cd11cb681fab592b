/*
 * Boots the node process: it loads configuration from a path, makes sure the storage root
 * directory exists, builds the base and main services, and exposes them over a socket gate server.
 * Both registered services share one access resolver, so each remote call is checked against the
 * configured credentials. A shutdown hook and the base service's stop method both lead to stop.
 * Stop closes the gate receivers and clears the gate, so start can run again.
 */
package com.sysazo.config.kubenode;

import com.sysazo.config.jgate.SocketGateNode;
import com.sysazo.config.jgate.configuration.GateNodeConfiguration;
import com.sysazo.config.kubenode.configuration.KubeNodeConfiguration;
import com.sysazo.config.kubenode.configuration.KubeNodeConnectorStorage;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.bridge.SLF4JBridgeHandler;

public class KubeNode {
    private static final Logger log = LoggerFactory.getLogger(KubeNode.class);

    private KubeNodeConfiguration configuration;
    private KubeNodeConnectorStorage connectorStorage;
    private KubeNodeAccessRuleResolver accessResolver;
    private KubeNodeBaseService baseService;

    private Object mainService;

    private SocketGateNode gate;

    public KubeNode(String configPath) throws Exception {
        init(configPath);
    }

    /**
     * The storage root must exist before the connector storage and services are built on it. If
     * mkdirs fails for a missing directory, construction aborts.
     */
    private void init(String configPath) throws Exception {
        configuration = new KubeNodeConfiguration(configPath);

        File rootDir = configuration.getStorageRoot();
        if(!rootDir.exists()) {
            boolean res = rootDir.mkdirs();
            if(!res) throw new Exception("Unable to create directory " + rootDir.getAbsolutePath());
        }

        connectorStorage = new KubeNodeConnectorStorage(rootDir);

        baseService = new KubeNodeBaseService(this, rootDir);
        mainService = loadMainService(rootDir);
    }


    public void start() throws Exception {
        startGate();
    }

    /**
     * A non-null gate means the node is already serving, so a second start fails instead of
     * opening another server. Each call that gets past this check adds another shutdown hook.
     */
    private void startGate() throws Exception {
        if (gate != null) throw new Exception("KubeNode is already running!");
        registerSignalHandler();
        GateNodeConfiguration gateNodeConfiguration = new GateNodeConfiguration();
        gateNodeConfiguration.addInt("CLIENT_CALLING_TIMEOUT", 10000);
        accessResolver = new KubeNodeAccessRuleResolver(configuration);
        gate = new SocketGateNode(gateNodeConfiguration);
        // The string names the proxy interface that clients use for the "base" service; the
        // "service" registration below follows the same pattern.
        gate.registerService("base", baseService, "com.sysazo.config.api.KubeNodeBaseServiceProxy");
        gate.setRuleResolverToService("base", accessResolver);
        if (mainService != null) {
            log.debug("Registering KubeNodeService");
            gate.registerService("service", mainService, "com.sysazo.config.api.KubeNodeServiceProxy");
            gate.setRuleResolverToService("service", accessResolver);
        }
        gate.runAsServer(configuration.getGateServerConfiguration());
        log.info("************************************");
        log.info("Kube Node 1.0 started");
        log.info("************************************");
    }

    private Object loadMainService(File rootDir) throws Exception {
        return new KubeNodeService(rootDir, configuration, connectorStorage);
    }

    boolean hasMainService(){
        return mainService != null;
    }


    public void stop() {
        if (gate != null) {
            gate.closeAllReceivers();
            gate = null;
        }
    }

    private void registerSignalHandler() {
        Runtime.getRuntime().addShutdownHook(new Thread(this::stop));
    }

    /**
     * With no config path the process exits with status 1 before any setup. java.util.logging is
     * routed into SLF4J before the node is built, so the node's log output reaches one logger.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            log.info("Missing required config-path parameter!");
            System.exit(1);
        }

        SLF4JBridgeHandler.removeHandlersForRootLogger();
        SLF4JBridgeHandler.install();


        KubeNode kubeNode = new KubeNode(args[0]);
        kubeNode.start();
    }
}
