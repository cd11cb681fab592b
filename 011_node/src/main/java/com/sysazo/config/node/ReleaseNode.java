/*
 * Runs a release node that hosts engine deployments on this machine and serves control operations
 * to remote callers through a socket gate server. The constructor wires the configuration, engines
 * ground, installation and keep-alive settings managers, operating system abstraction, auditor
 * client, keep-alive watcher and audit log in dependency order, and run() then starts the server,
 * registers this object as a service and starts the watcher. Engine actions are sent to the
 * deployments auditor, written to the local audit log on Unix, and then delegated to the engine's
 * process object. Other gate methods report deployment state, accept update files, manage
 * keep-alive and installation settings, and compare each engine's Java runtime against its
 * release's supported versions. Configuration changes are applied in memory and then the whole XML
 * config file is rewritten by hand.
 */
package com.sysazo.config.node;

import com.sysazo.config.api.DeploymentNodeProxy;
import com.sysazo.config.api.EngineFeatures;
import com.sysazo.config.api.EngineGround;
import com.sysazo.config.api.EngineLoggerRestartResponse;
import com.sysazo.config.api.EngineProcess;
import com.sysazo.config.api.EngineProcessState;
import com.sysazo.config.api.EngineRun;
import com.sysazo.config.api.EnginesGround;
import com.sysazo.config.api.LocalEngineRun;
import com.sysazo.config.api.Message;
import com.sysazo.config.api.ReleaseNodeDeploymentInfo;
import com.sysazo.config.api.SyncEngineProcess;
import com.sysazo.config.api.TransferableFileStorage;
import com.sysazo.config.api.UserInfo;
import com.sysazo.config.api.WorldsBindingConstants;
import com.sysazo.config.api.node.InstallationSettings;
import com.sysazo.config.api.node.KeepAliveSettings;
import com.sysazo.config.api.node.KeepAliveSettingsValue;
import com.sysazo.config.api.node.TransferableReleaseNodeConfiguration;
import com.sysazo.config.api.system.OperatingSystem;
import com.sysazo.config.api.system.OperatingSystemFactory;
import com.sysazo.config.api.update.UpdateUtils;
import com.sysazo.config.api.version.VersionParser;
import com.sysazo.config.auditor.DeploymentsAuditorActions;
import com.sysazo.config.auditor.DeploymentsAuditorClient;
import com.sysazo.config.auditor.DeploymentsAuditorClientFactory;
import com.sysazo.config.auditor.api.DeploymentsAuditorConfiguration;
import com.sysazo.config.jgate.GateServerConfiguration;
import com.sysazo.config.jgate.SocketGateNode;
import com.sysazo.config.jgate.annotations.GateClass;
import com.sysazo.config.jgate.annotations.GateMethod;
import com.sysazo.config.jgate.configuration.GateNodeConfiguration;
import com.sysazo.config.nodes_common.ReleaseNodeBase;
import com.sysazo.config.utils.DOMUtils;
import com.sysazo.config.utils.FileUtils;
import com.sysazo.config.utils.logger.ConfiguratorLoggerFactory;
import com.sysazo.config.utils.streams.SizedInputStream;
import com.sysazo.config.version.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.bridge.SLF4JBridgeHandler;
import org.w3c.dom.Node;

/**
 * Exposed through the gate layer as DeploymentNodeProxy; run() registers the instance under the
 * ReleaseNodeProxy service name, and the GateMethod-marked methods are the operations offered
 * there.
 */
@GateClass(value = {DeploymentNodeProxy.class})
public class ReleaseNode extends ReleaseNodeBase {

    private static final Logger log = LoggerFactory.getLogger(ReleaseNode.class);

    // The same file main parsed at startup; saveReleaseNodeConfiguration overwrites it completely.
    private final File configFile;
    // Built from the parsed root element and later changed in place by changeFromTransferable, so
    // getters always return the current values.
    private ReleaseNodeConfiguration configuration;
    // Stays null until run() creates it; the shutdown hook dereferences it.
    private SocketGateNode gateNode;
    private EnginesGround enginesGround;
    private InstallationsSettingsManager installationsSettingsManager;
    private final KeepAliveSettingsManager keepAliveSettingsManager;
    private OperatingSystem operatingSystem;
    private DeploymentsAuditorClient auditorClient;
    private KeepAliveWatcher keepAliveWatcher;
    private final EngineProcessAuditLog auditLog;
    // Checked by startUpdateVersion to refuse a second update; skipUpdateVersion clears it.
    private boolean updating;
    // Maps an engine id to its failed-start watcher thread. It is synchronized because watcher
    // threads remove entries while gate calls add them; a new start for the same id replaces the
    // previous entry.
    private Map<String, Thread> threadMap = Collections.synchronizedMap(new HashMap<>());

    // Logging is initialised from the node first so that every component built afterwards logs
    // with the configured level and files. The engines ground must exist before the installation
    // settings manager, which in turn must exist before the keep-alive manager.
    public ReleaseNode(Node node, File configFile) throws Exception {
        new ConfiguratorLoggerFactory().init(node);
        this.configFile = configFile;

        this.configuration = new ReleaseNodeConfiguration(node);
        enginesGround = new EnginesGround(configuration.getSettingsProvider());
        installationsSettingsManager = new InstallationsSettingsManager(enginesGround);

        keepAliveSettingsManager = new KeepAliveSettingsManager(
                this.enginesGround,
                this.installationsSettingsManager,
                this.configuration);

        // Old keep-alive settings are migrated before the watcher is built, so the watcher reads
        // them only in their migrated form.
        keepAliveSettingsManager.migrateOldSettings();

        this.operatingSystem = OperatingSystemFactory.getCurrentOperatingSystem(configuration.getSettingsProvider());
        auditorClient = createAuditorClient(configuration);

        keepAliveWatcher = new KeepAliveWatcher(this.operatingSystem,
                this.enginesGround,
                this.installationsSettingsManager,
                this.keepAliveSettingsManager,
                this.auditorClient,
                this);
        // Old access logs are migrated once at construction, so getDeploymentLog reads them in the
        // format the audit log now uses.
        auditLog = new EngineProcessAuditLog(configuration.getMaxAuditLogSize(), enginesGround);
        auditLog.migrateOldAccessLogs();
    }

    // The shutdown hook is registered before the server exists. Its body runs only at shutdown, by
    // which point gateNode has normally been assigned.
    public void run() throws Exception {
        registerSignalHandler();
        GateNodeConfiguration gateNodeConfiguration = new GateNodeConfiguration();
        gateNodeConfiguration.addInt("CLIENT_CALLING_TIMEOUT", 10000);
        gateNode = new SocketGateNode(gateNodeConfiguration);
        // The server must be running before a service can be registered on it. The empty-string
        // service name passed to setRuleResolverToService is kept exactly as written.
        gateNode.runAsServer(configuration.getGateServerConfiguration());
        gateNode.registerService(this, "com.sysazo.config.api.ReleaseNodeProxy");
        gateNode.setRuleResolverToService("", new ReleaseNodeAccessRuleResolver(this.configuration));

        if (keepAliveWatcher != null) {
            keepAliveWatcher.start();
        }
        log.info("************************************");
        log.info("Release Node 2.0 started");
        log.info("************************************");
    }

    // Expects the config path as the first argument. With only that argument it runs the server;
    // with "stop-engines" as the second argument it stops every engine and returns; any other
    // second argument exits with status 1.
    public static void main(String[] args) throws Exception {
        // Without a path the process logs the problem and exits with status 1 before touching any
        // file.
        if (args.length < 1){
            log.info("Missing required config-path parameter!");
            System.exit(1);
        }
        File file = new File(args[0]);
        Node node = DOMUtils.parseFile(file.getAbsolutePath()).getDocumentElement();

        if (args.length == 1) {
            // The existing java.util.logging root handlers are removed before the bridge is
            // installed, so each JUL record reaches SLF4J once instead of also being printed by
            // the default console handler. The bridge is only set up in server mode.
            SLF4JBridgeHandler.removeHandlersForRootLogger();
            SLF4JBridgeHandler.install();
            Version v = VersionParser.getVersion();
            log.info("Running on git-version: {}, version: {}, built on: {}", v.gitVersion, v.version, v.builtOn);

            new ReleaseNode(node, file).run();
        } else {
            String cmd = args[1];
            if (cmd.equals("stop-engines")) {
                new ReleaseNode(node, file).stopEngines();
            } else {
                log.warn("Unknown command '" + cmd + "'");
                System.exit(1);
            }
        }
    }

    public DeploymentsAuditorClient getAuditorClient() {
        return auditorClient;
    }

    public EnginesGround getEnginesGround() {
        return enginesGround;
    }

    public OperatingSystem getOperatingSystem() {
        return operatingSystem;
    }

    public TransferableFileStorage getJarStorage() {
        return configuration.getJarStorage();
    }

    public String getJavaBinDir() {
        return configuration.getJavaBinDir();
    }

    public TransferableFileStorage getDirStorage() {
        return configuration.getDirStorage();
    }

    // The audit entry and the "STARTED" line are written before the start is attempted, so they
    // record the request and not its outcome; a failed start is recorded later by the watcher from
    // startConsumers.
    @GateMethod
    public void startProcess(String engineId, UserInfo userInfo) throws Exception {
        EngineGround e = enginesGround.getEngine(engineId);
        log.info("Starting deployment {} by user {}", engineId, userInfo.getConfiguratorHubUser());
        auditorClient.auditSimpleDeploymentAction(DeploymentsAuditorActions.ENGINE_START, e, userInfo);
        logEngine(engineId, "STARTED", userInfo);
        EngineProcess process = getProcess(engineId);
        process.startProcess(userInfo, startConsumers(engineId, userInfo));
    }

    // Returns the listeners handed to the process start; on non-Unix systems the list is empty, so
    // no failed-start watcher runs there. On Unix its single listener spawns a daemon thread that
    // polls getState every 500 ms while the process lives. If the process dies before the state
    // reads STARTED, "FAILED START" is logged. For example, if the state reads STARTING at 0 ms
    // and 500 ms and the process then exits, the loop ends with STARTING and the failure is
    // logged.
    public List<Consumer<Process>> startConsumers(String engineId, UserInfo userInfo) {
        if(!operatingSystem.isUnix()) {
            log.debug("no audit log watcher for non-unix system");
            return List.of();
        }
        // Watches the started process and audits a failed start if it dies before reaching STARTED
        Consumer<Process> startFailListener = process -> {
            Thread t = new Thread(() -> {
                try {
                    EngineProcessState state = null;
                    // If the process is already dead at the first check, state stays null and the
                    // start is logged as failed.
                    while(process.isAlive()) {
                        state = getState(engineId);
                        if(state == EngineProcessState.STARTED) {
                            break;
                        }

                        Thread.sleep(500);
                    }

                    // Reaching STARTED ends the watcher quietly after removing its map entry.
                    if(state == EngineProcessState.STARTED) {
                        this.threadMap.remove(engineId);
                        return;
                    }

                    this.threadMap.remove(engineId);
                    logEngine(engineId, "FAILED START", userInfo);

                } catch (Exception e) {
                    // An interrupt during the sleep ends the watcher without writing an audit
                    // line.
                    if(e instanceof InterruptedException){
                        log.debug("Stopping fail start watcher");
                        return;
                    }
                    // Any other error while reading the state is only logged, and no failure line
                    // is written for that start.
                    log.error("Could not read state", e);
                }
            });
            // Appending the thread id keeps watcher names unique when several engines start at
            // once.
            t.setName("failedStartWatcher-" + t.getId());
            // Daemon, so a watcher still polling never keeps the JVM from exiting.
            t.setDaemon(true);
            // The entry is stored before start(), so the thread's own remove can never run before
            // the put and leave a stale entry behind.
            this.threadMap.put(engineId, t);
            t.start();
        };

        return List.of(startFailListener);
    }

    // A thread dump is requested before the kill so that it captures the engine while it is still
    // running; stop and restart follow the same order.
    @GateMethod
    public void killProcess(String engineId, UserInfo userInfo) throws Exception {
        EngineGround e = enginesGround.getEngine(engineId);
        log.info("Killing deployment {} by user {}", engineId, userInfo.getConfiguratorHubUser());
        sendJstack(engineId);
        auditorClient.auditSimpleDeploymentAction(DeploymentsAuditorActions.ENGINE_KILL, e, userInfo);
        logEngine(engineId, "KILLED", userInfo);
        getProcess(engineId).killProcess(userInfo);
    }

    @GateMethod
    public void restartProcess(String engineId, UserInfo userInfo) throws Exception {
        EngineGround e = enginesGround.getEngine(engineId);
        log.info("Restarting deployment {} by user {}", engineId, userInfo.getConfiguratorHubUser());
        sendJstack(engineId);
        auditorClient.auditSimpleDeploymentAction(DeploymentsAuditorActions.ENGINE_RESTART, e, userInfo);
        logEngine(engineId, "RESTARTED", userInfo);
        getProcess(engineId).restartProcess(userInfo);
    }

    @GateMethod
    public void stopProcess(String engineId, UserInfo userInfo) throws Exception {
        EngineGround e = enginesGround.getEngine(engineId);
        log.info("Stop deployment {} by user {}", engineId, userInfo.getConfiguratorHubUser());
        sendJstack(engineId);
        auditorClient.auditSimpleDeploymentAction(DeploymentsAuditorActions.ENGINE_STOP, e, userInfo);
        logEngine(engineId, "STOPPED", userInfo);
        getProcess(engineId).stopProcess(userInfo);
    }

    // Asks the running engine to produce a thread dump, but only when its features report a jstack
    // version other than -1 and its installation settings have sendJstack enabled. Failures while
    // resolving the engine or sending the command are logged and swallowed, so the stop, kill or
    // restart that called it always proceeds.
    protected void sendJstack(String engineId){
        LocalEngineRun run = null;
        try{
            run = getLocalEngineRun(engineId);
            EngineFeatures engineFeatures = run.getEngineFeatures();
            if(engineFeatures.getJStackToCssVersion() == -1){
                log.debug("Not sending JStack UNSUPPORTED");
                return;
            }
            if(!getInstallationSettings(run.getEngineName()).getSendJstack()){
                log.debug("Not sending JStack installation settings");
                return;
            }
            if(!getInstallationSettings(run.getEngineName()).getSendJstack()){
                log.debug("Not sending JStack installation settings");
                return;
            }
        }catch(Exception e){
            log.warn("error getting engine for jstack", e);
            return;
        }

        // The command is sent through a synchronous process wrapper around the same engine run.
        SyncEngineProcess syncEngineProcess = new SyncEngineProcess(run);
        try{
            syncEngineProcess.executeEngineCommand("cssClient jstack USE_EXTERNAL_CONSOLE");
        }catch(Exception e){
            log.warn("error", e);
        }
    }

    @GateMethod
    public EngineLoggerRestartResponse restartLogger(String engineId, UserInfo userInfo) throws Exception {
        EngineGround e = enginesGround.getEngine(engineId);
        auditorClient.auditSimpleDeploymentAction(DeploymentsAuditorActions.ENGINE_STOP, e, userInfo);
        return getProcess(engineId).restartLogger(userInfo);
    }

    // Audited with no engine because the action covers every deployment. Each engine that is not
    // in the STOPPED state is stopped before its deletion.
    @GateMethod
    public void clearDeployments(UserInfo userInfo) throws Exception {
        auditorClient.auditSimpleDeploymentAction(DeploymentsAuditorActions.ENGINES_CLEAR, null, userInfo);
        List<EngineGround> engines = enginesGround.getEngines();
        for (EngineGround engine : engines) {
            LocalEngineRun localEngineRun = new LocalEngineRun(operatingSystem, engine);
            if (localEngineRun.getState() != EngineProcessState.STOPPED) {
                localEngineRun.stopEngine(userInfo);
            }
            engine.deleteEngine();
        }
    }

    // Stores the password as UTF-8 in password.txt under the repository root, replacing any
    // earlier content.
    @GateMethod
    public void setAddHocPassword(String adHocPassword) throws Exception {
        File file = new File(configuration.getRoot(), "password.txt");
        FileUtils.saveBytesToFile(file, adHocPassword.getBytes("UTF-8"));
    }

    // Returns the stored password trimmed of surrounding whitespace, or an empty string when the
    // file is absent.
    @GateMethod
    public String getAddHocPassword() throws Exception {
        File file = new File(configuration.getRoot(), "password.txt");
        if (file.exists()) {
            return FileUtils.loadFileToString(file, StandardCharsets.UTF_8).trim();
        }
        return "";
    }

    @GateMethod
    public void executeEngineCommand(String engineId, String command) throws Exception {
        getProcess(engineId).executeEngineCommand(command);
    }

    @GateMethod
    public String getVersion() throws Exception {
        return WorldsBindingConstants.VERSION;
    }

    // Adds the running JVM to the build version as "<java.version>, <java.vendor>".
    @GateMethod
    public Version getVersion2() throws Exception {
        Version version = VersionParser.getVersion();
        Properties properties = System.getProperties();
        version.javaVersion = properties.getProperty("java.version") + ", " + properties.getProperty("java.vendor");
        return version;
    }

    // Throws while an update is marked as in progress; otherwise the update helper starts work
    // under the configured update path.
    @GateMethod
    public void startUpdateVersion() throws Exception {
        if (updating) {
            throw new Exception("Update in progress");
        }
        UpdateUtils.startUpdateVersion(configuration.getUpdatePath());
    }

    @GateMethod
    public void skipUpdateVersion() throws Exception {
        updating = false;
        UpdateUtils.skipUpdateVersion(configuration.getUpdatePath());
    }

    // The node root is passed along with the update path, which gives the helper both the staging
    // area and the installation it applies to.
    @GateMethod
    public void stopUpdateVersion(Map<String, String> files) throws Exception {
        UpdateUtils.stopUpdateVersion(files, configuration.getUpdatePath(), configuration.getNodeRoot(), log);
    }

    @GateMethod
    public void uploadUpdateFile(String path, String hash, SizedInputStream inputStream) throws Exception {
        UpdateUtils.uploadUpdateFile(path, hash, inputStream, configuration.getUpdatePath(), log);
    }

    @GateMethod
    public long getJarSize(String name) throws Exception {
        return UpdateUtils.getJarSize(name, configuration.getUpdatePath());
    }

    @GateMethod
    public Map<String, InstallationSettings> getAllInstallationSettings() throws Exception {
        return installationsSettingsManager.getInstallationsSettings();
    }

    @GateMethod
    public void changeKeepAlive(String engineId, KeepAliveSettingsValue value) throws Exception {
        keepAliveSettingsManager.setKeepAliveForEngine(engineId, value);
    }

    @GateMethod
    public boolean saveKeepAliveSettings(KeepAliveSettings keepAliveSettings, byte[] keepAliveSettingsToOverride, boolean override) throws Exception {
        return keepAliveSettingsManager.saveWithOverrideCheck(keepAliveSettings, keepAliveSettingsToOverride, override);
    }

    // Resolves the engine by id first, so an unknown id fails in the engines ground before the
    // watcher is asked.
    @GateMethod
    public boolean getKeepAliveStatus(String engineId) throws  Exception {
        EngineGround engine = enginesGround.getEngine(engineId);
        return keepAliveWatcher.isKeepAliveActive(engine);
    }

    @GateMethod
    public boolean isKeepAliveWatcherActive() throws  Exception {
        return keepAliveSettingsManager.getKeepAliveSettings().isKeepAliveCheckEnabled();
    }

    // Name, id and release name are always filled in. State and pid are filled only when the local
    // run can be read, and an IOException marks that entry as not ok instead of failing the whole
    // call. Only the first such error is logged, once after the loop, so a node with many broken
    // engines produces a single warning.
    @GateMethod
    public List<ReleaseNodeDeploymentInfo> getDeployments() throws Exception {
        configuration.getJarStorage();

        List<EngineGround> engines = enginesGround.getEngines();
        Exception errorListingDeployments = null;
        List<ReleaseNodeDeploymentInfo> ret = new ArrayList<>();
        for (EngineGround engine : engines) {
            ReleaseNodeDeploymentInfo deploymentInfo = new ReleaseNodeDeploymentInfo();
            deploymentInfo.setName(engine.getName());
            deploymentInfo.setId(engine.getEngineId());
            deploymentInfo.setReleaseName(engine.getReleaseName());
            try {
                LocalEngineRun localEngineRun = new LocalEngineRun(operatingSystem, engine);
                deploymentInfo.setState(localEngineRun.getState());
                deploymentInfo.setPid(localEngineRun.getPid());
                deploymentInfo.setOk(true);
            } catch (IOException e) {
                if (errorListingDeployments == null) {
                    errorListingDeployments = e;
                }
                deploymentInfo.setOk(false);
            }
            ret.add(deploymentInfo);
        }
        if (errorListingDeployments != null) {
            log.warn("Error while listing deployments", errorListingDeployments);
        }
        return ret;
    }

    @GateMethod
    public String getPid(String id) throws Exception {
        EngineProcess p = getProcess(id);
        return p.getPid();
    }

    @GateMethod
    public SizedInputStream getJstack(String id) throws Exception {
        return new SizedInputStream(getProcess(id).getJstack());
    }

    @GateMethod
    public List<Message> readConsole(String id, String lastMessageId) throws Exception {
        return getProcess(id).getConsole(lastMessageId);
    }

    // The failed-start watcher in startConsumers polls this method every 500 ms.
    @GateMethod
    public EngineProcessState getState(String engineId) throws Exception {
        return getLocalEngineRun(engineId).getState();
    }

    // Step requests are refused unless the engine reports STARTED at the time of the call.
    @GateMethod
    public byte[] handleStepRequest(String boxId, byte[] o, String engineId) throws Exception {
        EngineRun run = getLocalEngineRun(engineId);
        if (run.getState() != EngineProcessState.STARTED) {
            throw new Exception("Process not running");
        }
        byte[] result = run.handleStepRequest(boxId, o);
        return result;
    }

    @GateMethod
    public byte[] readFile(String engineId, String name) throws Exception {
        EngineRun run = getLocalEngineRun(engineId);
        byte[] response = run.readFile(name);
        return response;
    }

    @GateMethod
    public InstallationSettings getInstallationSettings(String name) throws Exception {
        return installationsSettingsManager.getInstallationSettings(name);
    }

    // The keep-alive groups are reloaded after saving because they depend on the installation
    // settings.
    @GateMethod
    public void setInstallationSettings(String name, InstallationSettings installationSettings) throws Exception {
        installationsSettingsManager.setInstallationSettings(name, installationSettings);
        keepAliveSettingsManager.reloadGroups();
    }

    @GateMethod
    public KeepAliveSettings getKeepAliveInfos() throws Exception {
        return keepAliveSettingsManager.getKeepAliveSettings();
    }

    // Works in three phases: it requests a stop of every engine with no user, then every 500 ms
    // drops engines that report STOPPED, and after 15 seconds or once none remain it kills
    // whatever is left. For example, with start = 1000 ms the polling stops by 16000 ms at the
    // latest.
    public void stopEngines() throws Exception {
        List<EngineGround> engines = enginesGround.getEngines();
        for (EngineGround engine : engines) {
            log.info("Stopping engine '" + engine.getName() + "'");
            EngineProcess engineProcess = getProcess(engine.getEngineId());
            engineProcess.stopProcess(null);
        }
        long start = System.currentTimeMillis();

        while (true) {
            // start <= now - 15000 is the same as at least 15000 ms having passed since the stop
            // requests were sent.
            if (engines.isEmpty() || start <= System.currentTimeMillis() - 15000) {
                break;
            }
            Thread.sleep(500);
            // The iterator removes stopped engines from the list in place, so the kill loop below
            // sees only the engines still running.
            Iterator<EngineGround> iterator = engines.iterator();
            while (iterator.hasNext()) {
                EngineGround engine = iterator.next();
                EngineProcess engineProcess = getProcess(engine.getEngineId());
                if (engineProcess.getState().equals(EngineProcessState.STOPPED)) {
                    log.info("Engine '" + engine.getName() + "' stopped");
                    iterator.remove();
                }
            }
        }

        for (EngineGround engine : engines) {
            log.info("Killing engine '" + engine.getName() + "'");
            EngineProcess engineProcess = getProcess(engine.getEngineId());
            engineProcess.killProcess(null);
        }
        log.info("\nFinished.");
    }

    // Falls back to a dummy client when the auditor section is missing or disabled, so the gate
    // methods can call the auditor without null checks.
    private DeploymentsAuditorClient createAuditorClient(ReleaseNodeConfiguration configuration) {
        DeploymentsAuditorConfiguration auditorConfiguration = configuration.getAuditorConfiguration();
        if (auditorConfiguration != null && auditorConfiguration.isEnabled()) {
            return DeploymentsAuditorClientFactory.createClient(auditorConfiguration);
        }
        return DeploymentsAuditorClientFactory.createDummyClient();
    }

    // At JVM shutdown the keep-alive watcher is stopped before the gate receivers are closed.
    private void registerSignalHandler() {
        Runtime.getRuntime().addShutdownHook(new Thread(){
            public void run(){
                if (keepAliveWatcher != null) {
                    keepAliveWatcher.shutdown();
                }
                gateNode.closeAllReceivers();
            }
        });
    }

    // Joins the audit lines for the engine with a newline after each line, including the last, and
    // returns them as UTF-8 bytes.
    @GateMethod
    public SizedInputStream getDeploymentLog(String engineId) throws Exception {
        List<String> lines = auditLog.getLines(engineId);

        StringBuilder sb = new StringBuilder();
        for(String line : lines){
            sb.append(line).append("\n");
        }
        return new SizedInputStream(sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    // On non-Unix systems nothing is written, matching startConsumers, which also runs no watcher
    // there.
    public void logEngine(String id, String process, UserInfo userInfo) throws Exception {
        if(!this.operatingSystem.isUnix()){
            log.debug("skipping audit log for non-unix system");
            return;
        }

        auditLog.logEngine(id, process, userInfo);
    }

    // Returns an empty string when no warning is needed: the runtime version or the release's
    // versions are unknown, the runtime is listed as supported, or the warning was confirmed
    // earlier. Otherwise it returns "actual:supported". For example, runtime "21" with release
    // list "11;17" gives "21:11;17", unless .javaIgnoreVersion holds exactly that text.
    @GateMethod
    public String checkRuntimeVersion(String engineId) throws Exception {
        EngineGround ground = this.enginesGround.getEngine(engineId);
        String actualRuntimeVersion = ground.getActualRuntimeVersion();

        if(actualRuntimeVersion == null || actualRuntimeVersion.isEmpty()){
            return "";
        }

        String releaseJavaVersion = ground.getReleaseJavaVersion();
        if(releaseJavaVersion == null || releaseJavaVersion.isEmpty()){
            return "";
        }

        // Entries are compared as whole strings with no trimming, so "11; 17" does not match a
        // runtime of "17".
        String[] supportedVersions = releaseJavaVersion.split(";");
        boolean supported = false;
        for(String supportedVersion : supportedVersions){
            if(Objects.equals(supportedVersion, actualRuntimeVersion)){
                supported = true;
                break;
            }
        }

        if(supported){
            return "";
        }

        // The ignore file sits in the engine's persistence root and is written by
        // confirmRuntimeVersion.
        File file = new File(ground.getPersistenceRoot().getAbsolutePath() + "/.javaIgnoreVersion");
        String ignoreVersionPermanentValue = String.format("%s:%s", actualRuntimeVersion, releaseJavaVersion);
        if(!file.exists()){
            return ignoreVersionPermanentValue;
        }
        try {
            // The file is decoded with the platform default charset and compared exactly, so a
            // trailing newline or any extra text makes the warning come back.
            String content = new String(Files.readAllBytes(file.toPath()));
            if(!content.equals(ignoreVersionPermanentValue)) {
                return ignoreVersionPermanentValue;
            }
        } catch (IOException e) {
            log.error("could not read " + file.getAbsolutePath(), e);
            return ignoreVersionPermanentValue;
        }

        return "";
    }

    // Overwrites the ignore file with the given text. Passing back the value returned by
    // checkRuntimeVersion silences the warning until either the runtime version or the release's
    // supported list changes.
    @GateMethod
    public void confirmRuntimeVersion(String id, String version) throws Exception {
        EngineGround ground = this.enginesGround.getEngine(id);
        File ignoreFile = new File(ground.getPersistenceRoot().getAbsolutePath() + "/.javaIgnoreVersion");

        try (FileOutputStream fos = new FileOutputStream(ignoreFile)) {
            fos.write(version.getBytes(StandardCharsets.UTF_8));
        }
    }

    // The in-memory configuration changes first; if writing the file fails,
    // saveConfigurationToFile only logs it and the new values still apply until restart.
    @GateMethod
    public void saveReleaseNodeConfiguration(TransferableReleaseNodeConfiguration releaseNodeConfiguration) throws Exception {
        log.info("Changing release node configuration!");
        configuration.changeFromTransferable(releaseNodeConfiguration);
        saveConfigurationToFile(configFile);
        log.info("Configuration changed");
    }

    @GateMethod
    public TransferableReleaseNodeConfiguration getReleaseNodeConfiguration() throws Exception {
        return configuration.getTransferableNodeConfiguration();
    }

    // Rebuilds the whole config file from current values as hand-built XML, with elements indented
    // four spaces and attributes eight, and with every attribute value escaped by xmlAttr. Returns
    // false when the file can be neither created nor written.
    private boolean saveConfigurationToFile(File f) {
        log.info("Saving new configuration to file");
        if(!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                log.warn("Could not create new configuration file.");
                return false;
            }
        }

        String nlSpaces = "    ";
        String inSpaces = "        ";

        StringBuilder sb = new StringBuilder("<node>\n");
        sb.append(nlSpaces).append("<upgrade nodeRoot=\"").append(xmlAttr(configuration.getNodeRoot().getPath())).append("\"/>\n");
        sb.append(nlSpaces).append("<repository root=\"").append(xmlAttr(configuration.getRoot().getPath())).append("\"/>\n");

        GateServerConfiguration config = configuration.getGateServerConfiguration();

        sb.append(nlSpaces)
                .append("<server\n")
                .append(inSpaces).append("port=\"").append(xmlAttr(config.getPort())).append("\"\n")
                .append(inSpaces).append("keystore=\"").append(xmlAttr(config.getKeystore())).append("\"\n")
                .append(inSpaces).append("ksPass=\"").append(xmlAttr(config.getKsPass())).append("\"\n")
                .append(inSpaces).append("crPass=\"").append(xmlAttr(config.getCrPass())).append("\"\n")
                .append(inSpaces).append("useTLS=\"").append(xmlAttr(config.useTLS())).append("\"\n")
                .append(nlSpaces).append("/>\n");
        sb.append(nlSpaces).append("<engine\n")
                .append(inSpaces).append("javaBinDir=\"").append(xmlAttr(configuration.getJavaBinDir())).append("\"\n")
                .append(inSpaces).append("oracleLibraryDir=\"").append(xmlAttr(configuration.getOracleLibraryDir())).append("\"\n")
                .append(inSpaces).append("oracleDriverPath=\"").append(xmlAttr(configuration.getOracleDriverPath())).append("\"\n")
                .append(inSpaces).append("minPort=\"").append(xmlAttr(configuration.getMinPort())).append("\"\n")
                .append(inSpaces).append("maxPort=\"").append(xmlAttr(configuration.getMaxPort())).append("\"\n")
                .append(inSpaces).append("crashOnOutOfMemory=\"").append(xmlAttr(configuration.isCrashEngineOnOutOfMemory())).append("\"\n")
                .append(inSpaces).append("maxAuditLogSize=\"").append(xmlAttr(configuration.getMaxAuditLogSize())).append("\"\n");

        // javaOpts is written only when the converted argument string is non-null.
        String javaOpts = OperatingSystem.argumentsToString(configuration.getJavaOpts());
        if(javaOpts != null) {
            sb.append(inSpaces).append("javaOpts=\"").append(xmlAttr(javaOpts)).append("\"\n");
        }

        // An empty timezone is left out, so the attribute appears only when it has been set.
        String oracleDriverTimezone = configuration.getOracleDriverTimezone();
        if(!oracleDriverTimezone.equals("")) {
            sb.append(inSpaces).append("oracleDriverTimezone=\"").append(xmlAttr(configuration.getOracleDriverTimezone())).append("\"\n");
        }

        // cachedDuration is written only when it differs from 60000, which keeps the default
        // implicit in the file.
        if(configuration.getCachedDuration() != 60_000L) {
            sb.append(inSpaces).append("cachedDuration=\"").append(xmlAttr(configuration.getCachedDuration())).append("\"\n");
        }

        sb.append(nlSpaces).append("/>\n");

        sb.append(nlSpaces).append("<access user=\"").append(xmlAttr(configuration.getUserName())).append("\" password=\"").append(xmlAttr(configuration.getPassword())).append("\"/>\n");

        DeploymentsAuditorConfiguration auditorConfiguration = configuration.getAuditorConfiguration();
        if (auditorConfiguration != null) { // the auditor section is optional
            // The auditor section renders itself from a base indent of 4 and a step of 4 (8 minus
            // 4), matching the indentation used above.
            sb.append(auditorConfiguration.toXml(nlSpaces.length(), inSpaces.length() - nlSpaces.length()));
        }

        // The logger values come from the static state that ConfiguratorLoggerFactory loaded in
        // the constructor, not from the configuration object.
        sb.append(nlSpaces).append("<logger\n")
                .append(inSpaces).append("level=\"").append(xmlAttr(ConfiguratorLoggerFactory.getLevel())).append("\"\n")
                .append(inSpaces).append("rotateLogPattern=\"").append(xmlAttr(ConfiguratorLoggerFactory.getRotateLogPattern())).append("\"\n")
                .append(inSpaces).append("logFile=\"").append(xmlAttr(ConfiguratorLoggerFactory.getLogFile())).append("\"\n")
                .append(inSpaces).append("numberOfGatheredLogFiles=\"").append(xmlAttr(ConfiguratorLoggerFactory.getNumberOfGatheredLogFiles())).append("\"\n")
                .append(inSpaces).append("stdout=\"").append(xmlAttr(ConfiguratorLoggerFactory.isStdout())).append("\"\n")
                .append(inSpaces).append("pattern=\"").append(xmlAttr(ConfiguratorLoggerFactory.getLoggingPattern())).append("\"\n")
               .append(nlSpaces).append("/>\n");
        sb.append("</node>");

        try {
            // The XML is encoded with the platform default charset, and the document carries no
            // encoding declaration.
            Files.write(f.toPath(), sb.toString().getBytes());
        } catch (IOException e) {
            log.warn("Could not save config to file.");
            return false;
        }

        log.info("New configuration saved");
        return true;
    }

    // Converts any value with String.valueOf, so null becomes "null" and numbers and booleans
    // become their text. It escapes the five XML special characters, and writes newline, carriage
    // return and tab as character references so that attribute normalisation keeps them on
    // reparse. For example, a"b<c becomes a&quot;b&lt;c.
    private static String xmlAttr(Object value) {
        String s = String.valueOf(value);
        StringBuilder out = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                case '\n': out.append("&#10;"); break;
                case '\r': out.append("&#13;"); break;
                case '\t': out.append("&#9;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
