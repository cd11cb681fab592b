/*
 * Runs a node that hosts engine deployments and offers every @GateMethod method to remote callers
 * through a socket gate service registered under the ReleaseNodeProxy name. The constructor builds
 * the shared collaborators in dependency order: logging, configuration, the engines ground,
 * installation and keep-alive settings, the operating system adapter, the auditor client, the
 * keep-alive watcher and the audit log. run() then starts the gate server and the watcher, and
 * main chooses between that server mode and a one-shot stop-engines mode. Most remote calls look
 * up an engine by id, record the action with the auditor and the audit log, and act through a
 * fresh LocalEngineRun or AsyncEngineProcess built for that call. Configuration edits are applied
 * in memory and then written back as XML to the file the node was started from.
 */
package com.sysazo.config.node;

import com.sysazo.config.api.AsyncEngineProcess;
import com.sysazo.config.api.Deployment;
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
import com.sysazo.config.api.UserInfo;
import com.sysazo.config.api.WorldBindingUtils;
import com.sysazo.config.api.hub.ConfigDir;
import com.sysazo.config.api.hub.JarRecord;
import com.sysazo.config.api.node.InstallationSettings;
import com.sysazo.config.api.node.KeepAliveSettings;
import com.sysazo.config.api.node.KeepAliveSettingsValue;
import com.sysazo.config.api.node.TransferableReleaseNodeConfiguration;
import com.sysazo.config.api.release.ReleaseVerifier;
import com.sysazo.config.api.system.OperatingSystem;
import com.sysazo.config.api.system.OperatingSystemFactory;
import com.sysazo.config.api.update.UpdateUtils;
import com.sysazo.config.api.version.VersionParser;
import com.sysazo.config.jgate.GateServerConfiguration;
import com.sysazo.config.jgate.SocketGateNode;
import com.sysazo.config.jgate.annotations.GateMethod;
import com.sysazo.config.jgate.annotations.HandleProgress;
import com.sysazo.config.jgate.configuration.GateNodeConfiguration;
import com.sysazo.config.jgate.exceptions.GateUserErrorException;
import com.sysazo.config.jgate.proxy.ServiceCallMethodHandler;
import com.sysazo.config.node.audit.DeploymentsAuditorActions;
import com.sysazo.config.node.audit.DeploymentsAuditorClient;
import com.sysazo.config.node.audit.DeploymentsAuditorClientImpl;
import com.sysazo.config.node.audit.DummyDeploymentsAuditorClientImpl;
import com.sysazo.config.utils.DOMUtils;
import com.sysazo.config.utils.FileUtils;
import com.sysazo.config.utils.ZipUtil;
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
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.bridge.SLF4JBridgeHandler;
import org.w3c.dom.Node;

/**
 * The node of the configurator.
 */
public class ReleaseNode {
    private static final Logger log = LoggerFactory.getLogger(ReleaseNode.class);

    /**
     * The file the node was started from; saveReleaseNodeConfiguration overwrites it with the
     * current in-memory configuration.
     */
    private final File configFile;
    /**
     * Built once in the constructor and changed in place by changeFromTransferable, so every later
     * call sees the edited values.
     */
    private ReleaseNodeConfiguration configuration;
    /**
     * Assigned only in run(); the shutdown hook that run() registers closes its receivers.
     */
    private SocketGateNode gateNode;
    private EnginesGround enginesGround;
    private InstallationsSettingsManager installationsSettingsManager;
    private final KeepAliveSettingsManager keepAliveSettingsManager;
    private OperatingSystem operatingSystem;
    private DeploymentsAuditorClient auditorClient;
    /**
     * Created in the constructor, started by run() and shut down by the shutdown hook;
     * getKeepAliveStatus also asks it which engines are being watched.
     */
    private KeepAliveWatcher keepAliveWatcher;
    private final EngineProcessAuditLog auditLog;
    /**
     * Read by startUpdateVersion to refuse a second update and reset by skipUpdateVersion.
     */
    private boolean updating;
    /**
     * Maps an engine id to its failed-start watcher thread. It is synchronized because watcher
     * threads remove their own entries while start calls add new ones; a second start for the same
     * id replaces the earlier entry.
     */
    private Map<String, Thread> threadMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * The logger factory is set up first so every component built afterwards logs with the
     * configured settings. The keep-alive manager needs the installation settings, and its old
     * settings are migrated before the watcher reads them. The auditor client is created before
     * the watcher, which receives it.
     */
    public ReleaseNode(Node config, File configFile) throws Exception {
        new ConfiguratorLoggerFactory().init(config);
        this.configFile = configFile;
        this.configuration = new ReleaseNodeConfiguration(config);
        this.enginesGround = new EnginesGround(configuration.getSettingsProvider());
        this.installationsSettingsManager = new InstallationsSettingsManager(enginesGround);
        this.keepAliveSettingsManager = new KeepAliveSettingsManager(enginesGround, installationsSettingsManager, configuration);
        keepAliveSettingsManager.migrateOldSettings();
        this.operatingSystem = OperatingSystemFactory.getCurrentOperatingSystem(configuration.getSettingsProvider());
        this.auditorClient = createAuditorClient(configuration);
        this.keepAliveWatcher = new KeepAliveWatcher(operatingSystem, enginesGround, installationsSettingsManager, keepAliveSettingsManager, auditorClient, this);
        // The audit log is capped by the configured maximum size, and old access logs are
        // converted once at startup.
        auditLog = new EngineProcessAuditLog(configuration.getMaxAuditLogSize(), enginesGround);
        auditLog.migrateOldAccessLogs();
    }

    public void run() throws Exception {
        registerSignalHandler();

        GateNodeConfiguration gateNodeConfiguration = new GateNodeConfiguration();
        // The calling timeout is set to 10 * 1000 = 10000 before the node is built from this
        // configuration.
        gateNodeConfiguration.addInt("CLIENT_CALLING_TIMEOUT", 10 * 1000);
        gateNode = new SocketGateNode(gateNodeConfiguration);
        gateNode.runAsServer(configuration.getGateServerConfiguration());
        gateNode.registerService(this, "com.sysazo.config.api.ReleaseNodeProxy");
        gateNode.setRuleResolverToService("", new ReleaseNodeAccessRuleResolver(configuration));
        if (keepAliveWatcher != null) {
            keepAliveWatcher.start();
        }

        log.info("************************************");
        log.info("Release Node 2.0 started");
        log.info("************************************");
    }

    public static void main(String[] args) throws Exception {
        // Without a config path the process exits with status 1.
        if (args.length < 1) {
            log.info("Missing required config-path parameter!");
            System.exit(1);
        }

        File file = new File(args[0]);
        Node config = DOMUtils.parseFile(file.getAbsolutePath()).getDocumentElement();
        // Exactly one argument starts the server. With two or more arguments the second one is a
        // command and any further arguments are ignored.
        if (args.length == 1) {
            // redirect JUL to SLF4J
            SLF4JBridgeHandler.removeHandlersForRootLogger();
            SLF4JBridgeHandler.install();

            Version v = VersionParser.getVersion();
            log.info("Running on git-version: {}, version: {}, built on: {}", v.gitVersion, v.version, v.builtOn);
            new ReleaseNode(config, file).run();
        } else {
            String cmd = args[1];
            if (cmd.equals("stop-engines")) {
                // The full constructor runs here, including its migrations, but the gate server is
                // never started; the node only stops engines and returns.
                new ReleaseNode(config, file).stopEngines();
            } else {
                log.warn("Unknown command '" + cmd + "'");
                System.exit(1);
            }
        }

    }

    @GateMethod
    public void uploadJar(JarRecord r, SizedInputStream in) throws Exception {
        // The third argument to put is null.
        configuration.getJarStorage().put(r, in, null);
    }

    @GateMethod
    public void uploadDir(ConfigDir r, SizedInputStream in) throws Exception {
        configuration.getDirStorage().put(r, in, null);
    }

    @GateMethod
    public List<JarRecord> getMissingJars(List<JarRecord> jars) throws Exception {
        return configuration.getJarStorage().filter(jars);
    }

    @GateMethod
    public List<ConfigDir> getMissingFolders(List<ConfigDir> dirs) throws Exception {
        return configuration.getDirStorage().filter(dirs);
    }

    @GateMethod
    public String getEngineIdByExternalId(String extId) throws Exception {
        return enginesGround.getEngineByExternalId(extId).getEngineId();
    }

    /**
     * returns empty SizedInputStream if there are no upgrades
     */
    @GateMethod
    public SizedInputStream downloadSqlUpgradeScripts(String id, String releaseOldName) throws Exception {
        EngineGround engineGround = enginesGround.getEngine(id);
        File persistenceRoot = engineGround.getPersistenceRoot();
        File sqlUpgradesRoot = new File(persistenceRoot, "SQL_UPGRADES");
        File sqlUpgradesFolder = new File(sqlUpgradesRoot, releaseOldName);
        // Canonical paths resolve ".." and symbolic links. For example, a releaseOldName of "../x"
        // canonicalizes to a sibling of SQL_UPGRADES, fails the startsWith check and is rejected
        // as a user error.
        if (!sqlUpgradesFolder.getCanonicalFile().toPath().startsWith(sqlUpgradesRoot.getCanonicalFile().toPath())) {
            throw new GateUserErrorException("Invalid release name \"" + releaseOldName + "\"");
        }
        // A missing folder is not an error; the caller gets a zero-length stream.
        if (!sqlUpgradesFolder.exists()) {
            return new SizedInputStream(new byte[0]);
        }

        byte[] zipped = ZipUtil.zipDir(sqlUpgradesFolder.getAbsolutePath());
        return new SizedInputStream(zipped);
    }

    /**
     * Returns true only when an engine with this external id already existed and its stop request
     * succeeded. The engine is then rebuilt from the stored jars and directories and its start
     * scripts are written.
     */
    @GateMethod
    public Boolean deployDeployment(String id, Deployment deployment, UserInfo user) throws Exception {
        // "extras" is refused as a deployment id.
        if (Objects.equals("extras", id)) {
            throw new GateUserErrorException("Deployment cannot have ID \"extras\"");
        }

        boolean updated = false;
        // Any exception here, whether the engine is missing or the stop fails, is swallowed and
        // leaves updated false, so deployment goes on as a fresh install.
        try {
            EngineGround engineGround = enginesGround.getEngineByExternalId(id);
            EngineRun engineRun = new LocalEngineRun(operatingSystem, engineGround);
            EngineProcess engineProcess = new AsyncEngineProcess(engineRun);
            engineProcess.stopProcess(user);
            updated = true;
        } catch (Exception e) {
            //no engine with this id -> create new one -nothing to do here
        }

        List<JarRecord> jars = deployment.getJars();
        // Each record gets its stored file attached before verification, so ReleaseVerifier checks
        // the actual files.
        for (JarRecord jar : jars) {
            File jarFile = configuration.getJarStorage().get(jar);
            jar.setJarFile(jarFile, false);
        }
        // Verification runs before newEngine, so a release that fails it creates no engine folder.
        ReleaseVerifier.verify(jars);

        EngineGround engineGround = enginesGround.newEngine(id, deployment.getName(), deployment.getReleaseName(), configuration.getJavaBinDir(), deployment.getJavaSupportedVersion());

        // The deployment is audited after the engine ground exists, because the auditor receives
        // it.
        auditorClient.auditDeployment(engineGround, deployment, user);

        WorldBindingUtils.deployDeploymentToFolder(engineGround.getFile(), deployment, configuration.getDirStorage());

        File jarsFolder = new File(engineGround.getFile(), "jars");
        // The mkdir result is ignored, so an existing jars folder is accepted.
        jarsFolder.mkdir();
        // The list returned by deployJarsToFolder, after it copies the jars into the jars folder,
        // is passed straight into script creation together with the engine and persistence paths,
        // the Java options and the program arguments.
        operatingSystem.createScripts(engineGround.getEngineId(), engineGround.getFile(), engineGround.getFile().getAbsolutePath(), engineGround.getPersistenceRoot().getAbsolutePath(), WorldBindingUtils.deployJarsToFolder(jarsFolder, deployment.getJars(), configuration.getJarStorage()), false, deployment.getJavaOpts(), deployment.getProgramArgsAsString());

        return updated;
    }

    @GateMethod
    public void removeDeployment(String id, UserInfo user) throws Exception {
        // The removal is audited before the stop is attempted, so it is recorded even if the
        // engine was not running.
        EngineGround engine = enginesGround.getEngine(id);
        auditorClient.auditSimpleDeploymentAction(DeploymentsAuditorActions.ENGINE_REMOVE, engine, user);
        // A failed stop is ignored so that deleteEngine still runs.
        try {
            getProcess(id).stopProcess(user); //stop running process
        } catch (Exception e) {
            // process not running -> cleanup
        }

        engine.deleteEngine();

        // The deployment log is a file named by the id directly under the engines root, separate
        // from the engine folder.
        File logFile = new File(enginesGround.getRoot(), id); // delete deployment log
        if (logFile.exists()) {
            logFile.delete();
        }
    }

    /**
     * Audits the start, writes STARTED to the audit log and then starts the process. The log entry
     * is written before the process actually starts, which is why startConsumers watches for a
     * failed start.
     */
    @GateMethod
    public void startProcess(String id, UserInfo user) throws Exception {
        EngineGround engine = enginesGround.getEngine(id);
        auditorClient.auditSimpleDeploymentAction(DeploymentsAuditorActions.ENGINE_START, engine, user);
        logEngine(id, "STARTED",  user);
        EngineProcess p = getProcess(id);
        p.startProcess(user, startConsumers(id, user));
    }

    // watches engine startup to recognize bad startups
    public List<Consumer<Process>> startConsumers(String engineId, UserInfo user) {
        if (!operatingSystem.isUnix()) {
            log.debug("no audit log watcher for non-unix system");
            return List.of();
        }

        Consumer<Process> startFailListener = process -> {
            Thread t = new Thread(() -> {
                try {
                    // wait until engine is started
                    EngineProcessState state = null;
                    // The loop ends either when the engine reports STARTED or when the OS process
                    // is no longer alive.
                    while (process.isAlive()) {
                        state = getState(engineId);
                        if (state == EngineProcessState.STARTED) break;
                        Thread.sleep(500);
                    }

                    // if process is started remove thread from map and return
                    if (state == EngineProcessState.STARTED) {
                        threadMap.remove(engineId);
                        return;
                    }
                    // Reaching this point means the process died before reporting STARTED, or was
                    // already dead on the first check, in which case state is still null.
                    threadMap.remove(engineId);
                    // if process is not started and died log it
                    logEngine(engineId, "FAILED START", user);
                } catch (Exception e) {
                    // An interrupt ends the watcher without writing a log entry.
                    if (e instanceof InterruptedException) {
                        log.debug("Stopping fail start watcher");
                        return;
                    }
                    log.error("Could not read state", e);
                }
            });
            // The thread id is appended so that concurrent watchers for different engines have
            // distinct names.
            t.setName("failedStartWatcher-" + t.getId());
            // As a daemon, the watcher does not keep the JVM alive at shutdown.
            t.setDaemon(true);
            threadMap.put(engineId, t);
            t.start();
        };

        return List.of(startFailListener);
    }

    @GateMethod
    public void killProcess(String id, UserInfo user) throws Exception {
        // Same order as the other lifecycle calls: audit, write the audit-log entry, then act on
        // the process.
        EngineGround engine = enginesGround.getEngine(id);
        auditorClient.auditSimpleDeploymentAction(DeploymentsAuditorActions.ENGINE_KILL, engine, user);
        logEngine(id, "KILLED", user);
        getProcess(id).killProcess(user);
    }

    @GateMethod
    public void restartProcess(String id, UserInfo user) throws Exception {
        EngineGround engine = enginesGround.getEngine(id);
        auditorClient.auditSimpleDeploymentAction(DeploymentsAuditorActions.ENGINE_RESTART, engine, user);
        logEngine(id, "RESTARTED", user);
        getProcess(id).restartProcess(user);
    }

    @GateMethod
    public void stopProcess(String id, UserInfo user) throws Exception {
        EngineGround engine = enginesGround.getEngine(id);
        auditorClient.auditSimpleDeploymentAction(DeploymentsAuditorActions.ENGINE_STOP, engine, user);
        logEngine(id, "STOPPED",  user);
        getProcess(id).stopProcess(user);
    }

    @GateMethod
    public EngineLoggerRestartResponse restartLogger(String id, UserInfo user) throws Exception {
        EngineGround engine = enginesGround.getEngine(id);
        auditorClient.auditSimpleDeploymentAction(DeploymentsAuditorActions.ENGINE_STOP, engine, user);
        return getProcess(id).restartLogger(user);
    }

    /**
     * Audited once with a null engine rather than once per engine. Each engine whose state is
     * anything other than STOPPED is stopped through LocalEngineRun before its folder is deleted,
     * and no per-engine audit-log entries are written.
     */
    @GateMethod
    public void clearDeployments(UserInfo user) throws Exception {
        auditorClient.auditSimpleDeploymentAction(DeploymentsAuditorActions.ENGINES_CLEAR, null, user);
        List<EngineGround> engines = enginesGround.getEngines();
        for (EngineGround engine : engines) {
            LocalEngineRun run = new LocalEngineRun(operatingSystem, engine);
            if (run.getState() != EngineProcessState.STOPPED) {
                run.stopEngine(user);
            }
            engine.deleteEngine();
        }
    }

    @GateMethod
    public void setAddHocPassword(String pwd) throws Exception {
        // The password is stored as UTF-8 bytes in password.txt under the repository root.
        File file = new File(configuration.getRoot(), "password.txt");
        FileUtils.saveBytesToFile(file, pwd.getBytes("UTF-8"));
    }

    @GateMethod
    public String getAddHocPassword() throws Exception {
        // Returns the trimmed file content, or the empty string if the file does not exist.
        File file = new File(configuration.getRoot(), "password.txt");
        if (file.exists())
            return FileUtils.loadFileToString(file, "UTF-8").trim();
        return "";
    }

    @GateMethod
    public void executeEngineCommand(String id, String commandLine) throws Exception {
        getProcess(id).executeEngineCommand(commandLine);
    }

    @GateMethod
    public String getVersion() throws Exception {
        // A fixed constant, independent of the build version that getVersion2 reports.
        return "82";
    }

    @GateMethod
    public Version getVersion2() throws Exception {
        return VersionParser.getVersion();
    }

    @GateMethod
    public void startUpdateVersion() throws Exception {
        // The updating flag blocks a new update start until skipUpdateVersion clears it.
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

    @GateMethod
    public void stopUpdateVersion(Map<String, String> filesSha) throws Exception {
        // Passes the caller's map of per-file hashes, together with the update path and the node
        // root, to the update utility.
        UpdateUtils.stopUpdateVersion(filesSha, configuration.getUpdatePath(), configuration.getNodeRoot(), log);
    }

    @GateMethod
    public void uploadUpdateFile(String path, String hash, SizedInputStream is) throws Exception {
        UpdateUtils.uploadUpdateFile(path, hash, is, configuration.getUpdatePath(), log);
    }

    @GateMethod
    public long getJarSize(String path) throws Exception {
        return UpdateUtils.getJarSize(path, configuration.getUpdatePath());
    }

    @GateMethod
    public Map<String, InstallationSettings> getAllInstallationSettings() throws Exception {
        return installationsSettingsManager.getInstallationsSettings();
    }

    @GateMethod
    public void changeKeepAlive(String deploymentName, KeepAliveSettingsValue value) throws Exception {
        keepAliveSettingsManager.setKeepAliveForEngine(deploymentName, value);
    }

    @GateMethod
    public boolean saveKeepAliveSettings(KeepAliveSettings newKAS, byte[] bytesOfOldKAS, boolean overrideOldKAS) throws Exception {
        return keepAliveSettingsManager.saveWithOverrideCheck(newKAS, bytesOfOldKAS, overrideOldKAS);
    }

    @GateMethod
    public boolean getKeepAliveStatus(String id) throws Exception {
        EngineGround engine = enginesGround.getEngine(id);
        // Looks the engine up first, so an unknown id fails in enginesGround before the watcher is
        // asked.
        return keepAliveWatcher.isKeepAliveActive(engine);
    }

    @GateMethod
    public boolean isKeepAliveWatcherActive() throws Exception {
        // Reports the check-enabled flag from the keep-alive settings, not whether the watcher
        // thread is running.
        return keepAliveSettingsManager.getKeepAliveSettings().isKeepAliveCheckEnabled();
    }

    @GateMethod
    @HandleProgress
    public void runProcessSync(String id, UserInfo userInfo, ServiceCallMethodHandler callMethodHandler) throws Exception {
        EngineRun run = getRun(id);

        AtomicBoolean runHandlerKeepAlive = new AtomicBoolean(true);
        Thread t = new Thread(() -> {
            while (runHandlerKeepAlive.get()) {
                try {
                    Thread.sleep(1000);
                    callMethodHandler.callingMethodInProgress(50, "Running SQL generation");
                } catch (InterruptedException e) {
                    log.debug("Interrupted");
                }
            }
        });
        t.setDaemon(true);
        t.start();

        SyncEngineProcess syncEngineProcess = new SyncEngineProcess(run);
        try {
            syncEngineProcess.startProcess(userInfo);
        } catch (Exception e) {
            log.error("error while running sync process", e);
            throw e;
        } finally {
            // Clearing the flag in finally stops the heartbeat whether startProcess returns or
            // throws. The thread may still send one more update after its current sleep.
            runHandlerKeepAlive.set(false);
        }
    }

    @GateMethod
    public List<ReleaseNodeDeploymentInfo> getDeployments() throws Exception {
        List<EngineGround> engines = enginesGround.getEngines();
        Exception errorListingDeployments = null;
        List<ReleaseNodeDeploymentInfo> ret = new ArrayList<>();
        for (EngineGround engine : engines) {
            ReleaseNodeDeploymentInfo info = new ReleaseNodeDeploymentInfo();
            info.setName(engine.getName());
            info.setId(engine.getEngineId());
            info.setReleaseName(engine.getReleaseName());
            try {
                LocalEngineRun run = new LocalEngineRun(operatingSystem, engine);
                info.setState(run.getState());
                info.setPid(run.getPid());
                info.setOk(true);
            } catch (IOException e) {
                if (errorListingDeployments == null) errorListingDeployments = e;
                info.setOk(false);
            }
            ret.add(info);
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
    public String getConsole(String id) throws Exception {
        return getProcess(id).getConsole();
    }

    /**
     * Reads console messages of the engine.
     *
     * @param id             id of the engine
     * @param lastMessageId  id of the last message already read
     * @return list of messages newer than lastMessageId
     */
    @GateMethod
    public List<Message> readConsole(String id, String lastMessageId) throws Exception {
        return getProcess(id).getConsole(lastMessageId);
    }

    @GateMethod
    public EngineProcessState getState(String id) throws Exception {
        return getRun(id).getState();
    }

    @GateMethod
    public byte[] handleStepRequest(String boxId, byte[] b, String engineId) throws Exception {
        EngineRun run = getRun(engineId);
        // Step requests are passed on only while the engine reports STARTED; any other state fails
        // the call.
        if (run.getState() != EngineProcessState.STARTED) {
            throw new Exception("Process not running");
        }
        return run.handleStepRequest(boxId, b);
    }

    @GateMethod
    public byte[] readFile(String engineName, String filename) throws Exception {
        EngineRun run = getRun(engineName);
        return run.readFile(filename);
    }

    @GateMethod
    public InstallationSettings getInstallationSettings(String deploymentName) throws Exception {
        return installationsSettingsManager.getInstallationSettings(deploymentName);
    }

    @GateMethod
    public void setInstallationSettings(String deploymentName, InstallationSettings settings) throws Exception {
        installationsSettingsManager.setInstallationSettings(deploymentName, settings);
        keepAliveSettingsManager.reloadGroups();
    }

    @GateMethod
    public KeepAliveSettings getKeepAliveInfos() throws Exception {
        return keepAliveSettingsManager.getKeepAliveSettings();
    }

    /**
     * A new wrapper is built on every call and nothing is cached, so no process state is kept in
     * this class between calls.
     */
    private EngineProcess getProcess(String id) throws Exception {
        return new AsyncEngineProcess(getRun(id));
    }

    private EngineRun getRun(String id) throws Exception {
        return new LocalEngineRun(operatingSystem, enginesGround.getEngine(id));
    }

    /**
     * Asks every engine to stop with a null user, then polls every 500 ms and drops engines that
     * report STOPPED. Whatever is still running after about 15 seconds is killed. The list
     * returned by getEngines is modified through its iterator, so it must support remove.
     */
    public void stopEngines() throws Exception {
        List<EngineGround> engines = enginesGround.getEngines();
        for (EngineGround e : engines) {
            log.info("Stopping engine '" + e.getName() + "'");
            EngineProcess p = getProcess(e.getEngineId());
            p.stopProcess(null);
        }
        long start = System.currentTimeMillis();
        // Start > now - 15000 means less than 15000 ms have passed. For example, with start = 0,
        // at now = 15500 the test is 0 > 500, which is false, so polling ends.
        while (!engines.isEmpty() && start > System.currentTimeMillis() - 15000) {
            Thread.sleep(500);
            Iterator<EngineGround> it = engines.iterator();
            while (it.hasNext()) {
                EngineGround e = it.next();
                EngineProcess p = getProcess(e.getEngineId());
                if (p.getState().equals(EngineProcessState.STOPPED)) {
                    log.info("Engine '" + e.getName() + "' stopped");
                    it.remove();
                }
            }
        }

        for (EngineGround e : engines) {
            log.info("Killing engine '" + e.getName() + "'");
            EngineProcess p = getProcess(e.getEngineId());
            p.killProcess(null);
        }

        log.info("\nFinished.");
    }

    private DeploymentsAuditorClient createAuditorClient(ReleaseNodeConfiguration configuration) {
        // When the auditor is disabled, a dummy client is used, so callers can audit
        // unconditionally.
        if (configuration.isAuditorEnabled()) {
            return new DeploymentsAuditorClientImpl(configuration);
        } else {
            return new DummyDeploymentsAuditorClientImpl();
        }
    }

    private void registerSignalHandler() {
        // On JVM shutdown the hook stops the keep-alive watcher first and then closes the gate
        // receivers.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                if (keepAliveWatcher != null) {
                    keepAliveWatcher.shutdown();
                }
                gateNode.closeAllReceivers();
            }
        });
    }

    /**
     * Reads the engine's audit log.
     */
    @GateMethod
    public SizedInputStream getDeploymentLog(String id) throws Exception {
        // Each line is followed by a newline, the last one included; an empty log gives an empty
        // stream.
        List<String> lines = auditLog.getLines(id);
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(line).append("\n");
        }
        return new SizedInputStream(sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes an entry to the engine's audit log.
     *
     * @param id           id of Engine
     * @param process      state of engine to write in log
     * @param user         user who is responsible for changing the state
     */
    public void logEngine(String id, String process, UserInfo user) throws Exception {
        // Audit-log entries are written only on Unix systems; elsewhere the call just logs at
        // debug level and returns.
        if (!operatingSystem.isUnix()) {
            log.debug("skipping audit log for non-unix system");
            return;
        }
        auditLog.logEngine(id, process, user);
    }

    @GateMethod
    public String checkRuntimeVersion(String engineId) throws Exception {
        EngineGround ground = enginesGround.getEngine(engineId);
        String actualRuntimeVersion = ground.getActualRuntimeVersion();
        // An unknown actual version or an unknown release version means there is nothing to
        // compare, so no warning is given.
        if (actualRuntimeVersion == null || actualRuntimeVersion.isEmpty()) return "";

        String releaseJavaVersion = ground.getReleaseJavaVersion();
        if (releaseJavaVersion == null || releaseJavaVersion.isEmpty()) return "";

        // The supported versions are ';'-separated and matched exactly, with no trimming or range
        // logic.
        String[] supportedVersions = releaseJavaVersion.split(";");

        boolean supported = false;
        for (String supportedVersion : supportedVersions) {
            if (Objects.equals(supportedVersion, actualRuntimeVersion)) {
                supported = true;
                break;
            }
        }
        if (supported) return "";

        File file = new File(ground.getPersistenceRoot().getAbsolutePath() + "/.javaIgnoreVersion");
        String ignoreVersionPermanentValue = String.format("%s:%s", actualRuntimeVersion, releaseJavaVersion);
        if (!file.exists()) return ignoreVersionPermanentValue;

        try {
            String content = new String(Files.readAllBytes(file.toPath()));
            // The ignore file only silences the warning for the exact pair it names. A new runtime
            // or a changed release list produces a different string and the warning comes back.
            if (!content.equals(ignoreVersionPermanentValue)) {
                return ignoreVersionPermanentValue;
            }
            return "";
        } catch (IOException e) {
            // A read failure is logged and treated as not ignored, so the warning string is
            // returned.
            log.error("could not read " + file.getAbsolutePath(), e);
        }
        return ignoreVersionPermanentValue;
    }

    @GateMethod
    public void confirmRuntimeVersion(String id, String version) throws Exception {
        EngineGround ground = enginesGround.getEngine(id);
        File ignoreFile = new File(ground.getPersistenceRoot().getAbsolutePath() + "/.javaIgnoreVersion");
        try (FileOutputStream fos = new FileOutputStream(ignoreFile)) {
            fos.write(version.getBytes(StandardCharsets.UTF_8));
        }
    }

    @GateMethod
    public void saveReleaseNodeConfiguration(TransferableReleaseNodeConfiguration releaseNodeConfiguration) throws Exception {
        log.info("Changing release node configuration!");
        // The in-memory configuration is changed first and then written to the file the node was
        // started from; the boolean result of the save is not checked here.
        configuration.changeFromTransferable(releaseNodeConfiguration);

        saveConfigurationToFile(configFile);
        log.info("Configuration changed");
    }

    @GateMethod
    public TransferableReleaseNodeConfiguration getReleaseNodeConfiguration() throws Exception {
        return configuration.getTransferableNodeConfiguration();
    }

    /**
     * Builds the XML by hand and writes it to the file, creating the file first if needed. Returns
     * false if the file cannot be created or written. String values go through escapeXml; numbers
     * and booleans are appended as they are.
     */
    private boolean saveConfigurationToFile(File f) {
        log.info("Saving new configuration to file");
        if (!f.exists()) {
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
        sb.append(nlSpaces).append("<upgrade nodeRoot=\"").append(escapeXml(configuration.getNodeRoot().getPath())).append("\"/>\n");
        sb.append(nlSpaces).append("<repository root=\"").append(escapeXml(configuration.getRoot().getPath())).append("\"/>\n");
        GateServerConfiguration config = configuration.getGateServerConfiguration();
        sb.append(nlSpaces).append("<server\n")
                .append(inSpaces).append("port=\"").append(config.getPort()).append("\"\n")
                .append(inSpaces).append("keystore=\"").append(escapeXml(config.getKeystore())).append("\"\n")
                .append(inSpaces).append("ksPass=\"").append(escapeXml(config.getKsPass())).append("\"\n")
                .append(inSpaces).append("crPass=\"").append(escapeXml(config.getCrPass())).append("\"\n")
                .append(inSpaces).append("useTLS=\"").append(config.useTLS()).append("\"\n")
                .append(nlSpaces).append("/>\n");
        sb.append(nlSpaces).append("<engine\n")
                .append(inSpaces).append("javaBinDir=\"").append(escapeXml(configuration.getJavaBinDir())).append("\"\n")
                .append(inSpaces).append("oracleLibraryDir=\"").append(escapeXml(configuration.getOracleLibraryDir())).append("\"\n")
                .append(inSpaces).append("oracleDriverPath=\"").append(escapeXml(configuration.getOracleDriverPath())).append("\"\n")
                .append(inSpaces).append("minPort=\"").append(configuration.getMinPort()).append("\"\n")
                .append(inSpaces).append("maxPort=\"").append(configuration.getMaxPort()).append("\"\n")
                .append(inSpaces).append("crashOnOutOfMemory=\"").append(configuration.isCrashEngineOnOutOfMemory()).append("\"\n")
                .append(inSpaces).append("maxAuditLogSize=\"").append(configuration.getMaxAuditLogSize()).append("\"\n");
        String javaOpts = OperatingSystem.argumentsToString(configuration.getJavaOpts());
        // The javaOpts attribute is written only when argumentsToString returns a non-null string.
        if (javaOpts != null) {
            sb.append(inSpaces).append("javaOpts=\"").append(escapeXml(javaOpts)).append("\"\n");
        }

        String oracleDriverTimezone = configuration.getOracleDriverTimezone();
        // The timezone attribute is left out when it equals the empty string.
        if (!oracleDriverTimezone.equals("")) {
            sb.append(inSpaces).append("oracleDriverTimezone=\"").append(escapeXml(configuration.getOracleDriverTimezone())).append("\"\n");
        }
        // cachedDuration is written only when it differs from 60000.
        if (configuration.getCachedDuration() != 60000) {
            sb.append(inSpaces).append("cachedDuration=\"").append(configuration.getCachedDuration()).append("\"\n");
        }
        sb.append(nlSpaces).append("/>\n");
        sb.append(nlSpaces).append("<access user=\"").append(escapeXml(configuration.getUserName()))
                .append("\" password=\"").append(escapeXml(configuration.getPassword())).append("\"/>\n");
        //save auditor configuration
        sb.append(nlSpaces).append("<auditor\n")
                .append(inSpaces).append("enabled=\"").append(configuration.isAuditorEnabled()).append("\"\n")
                .append(inSpaces).append("url=\"").append(escapeXml(configuration.getAuditorUrl())).append("\"\n")
                .append(inSpaces).append("token=\"").append(escapeXml(configuration.getAuditorToken())).append("\"\n")
                .append(inSpaces).append("nodeId=\"").append(escapeXml(configuration.getAuditorNodeId())).append("\"\n")
                .append(inSpaces).append("timeout=\"").append(configuration.getAuditorTimeout()).append("\"\n")
                .append(inSpaces).append("skipCertificateCheck=\"").append(configuration.isAuditorSkipCertificateCheck()).append("\"\n")
                .append(nlSpaces).append("/>\n");
        //save logger configuration
        sb.append(nlSpaces).append("<logger\n")
                .append(inSpaces).append("level=\"").append(ConfiguratorLoggerFactory.getLevel()).append("\"\n")
                .append(inSpaces).append("rotateLogPattern=\"").append(escapeXml(ConfiguratorLoggerFactory.getRotateLogPattern())).append("\"\n")
                .append(inSpaces).append("logFile=\"").append(escapeXml(ConfiguratorLoggerFactory.getLogFile())).append("\"\n")
                .append(inSpaces).append("numberOfGatheredLogFiles=\"").append(ConfiguratorLoggerFactory.getNumberOfGatheredLogFiles()).append("\"\n")
                .append(inSpaces).append("stdout=\"").append(ConfiguratorLoggerFactory.isStdout()).append("\"\n")
                .append(inSpaces).append("pattern=\"").append(escapeXml(ConfiguratorLoggerFactory.getLoggingPattern())).append("\"\n")
                .append(nlSpaces).append("/>\n");
        sb.append("</node>");
        try {
            // getBytes() with no argument encodes using the platform default charset.
            Files.write(f.toPath(), sb.toString().getBytes());
            log.info("New configuration saved");
            return true;
        } catch (IOException e) {
            log.warn("Could not save config to file.");
            return false;
        }
    }

    private static String escapeXml(Object value) {
        // String.valueOf turns a null value into the text "null", so a null setting is saved as
        // the literal string "null" before entity escaping.
        return DOMUtils.stringToEntity(String.valueOf(value));
    }
}
