/*
 * Runs as a background thread that polls the keep-alive settings and, once per configured check
 * interval, starts each engine that should be kept alive and is neither started nor starting. The
 * loop in run reads settings through KeepAliveSettingsManager, doCheck asks
 * KeepAliveSettingsResolver about each engine using the installation settings, and doCheckEngine
 * queries the engine process and starts it under a fixed KeepAliveUser identity. shutdown clears
 * the running flag and interrupts the thread to end the loop.
 */
package com.sysazo.config.node;

import com.sysazo.config.api.AsyncEngineProcess;
import com.sysazo.config.api.EngineGround;
import com.sysazo.config.api.EngineProcess;
import com.sysazo.config.api.EngineProcessState;
import com.sysazo.config.api.EngineRun;
import com.sysazo.config.api.EnginesGround;
import com.sysazo.config.api.LocalEngineRun;
import com.sysazo.config.api.UserInfo;
import com.sysazo.config.api.node.InstallationSettings;
import com.sysazo.config.api.node.KeepAliveSettings;
import com.sysazo.config.api.node.KeepAliveSettingsResolver;
import com.sysazo.config.api.system.OperatingSystem;
import com.sysazo.config.auditor.DeploymentsAuditorActions;
import com.sysazo.config.auditor.DeploymentsAuditorClient;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.SAXParseException;

/**
 * Keep alive watcher
 * checks settings for engine and keep-alive or not
 * starts engine if necessary
 */
public class KeepAliveWatcher extends Thread {

    private static final Logger log = Logger.getLogger(KeepAliveWatcher.class.getName());
    private final OperatingSystem operatingSystem;
    private final EnginesGround enginesGround;
    private final InstallationsSettingsManager installationsSettingsManager;
    private final KeepAliveSettingsManager keepAliveSettingsManager;
    private final DeploymentsAuditorClient auditorClient;
    /**
     * Loop flag; run sets it true and shutdown sets it false, so the thread ends after its current
     * iteration.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    private final ReleaseNode releaseNode;
    private final UserInfo userInfo;

    public KeepAliveWatcher(OperatingSystem operatingSystem,
                            EnginesGround enginesGround,
                            InstallationsSettingsManager installationsSettingsManager,
                            KeepAliveSettingsManager keepAliveSettingsManager, DeploymentsAuditorClient auditorClient, ReleaseNode releaseNode) {
        this.releaseNode = releaseNode;
        setName("keep-alive-watcher");
        this.operatingSystem = operatingSystem;
        this.enginesGround = enginesGround;
        this.installationsSettingsManager = installationsSettingsManager;
        this.keepAliveSettingsManager = keepAliveSettingsManager;
        this.auditorClient = auditorClient;
        // Fixed identity written to the engine log and passed to the start consumers for starts
        // made by this thread.
        userInfo = new UserInfo();
        userInfo.setConfiguratorSystemUser("KeepAliveUser");
        userInfo.setConfiguratorHubUser("KeepAliveUser");

    }

    @Override
    public void run() {
        // lastCheck starts at the current time, so the first check runs only after one full
        // interval has passed.
        long lastCheck = System.currentTimeMillis();
        running.set(true);
        while (running.get()) {
            long start = System.currentTimeMillis();

            final KeepAliveSettings keepAliveSettings;
            // Any failure to read the settings makes the thread wait 60 seconds and retry without
            // checking engines.
            try {
                keepAliveSettings = keepAliveSettingsManager.getKeepAliveSettings();
            } catch (SAXParseException e) {
                log.log(Level.WARNING, "Error while parsing keep-alive-settings.xml or installations-settings.xml", e);
                sleepForMs(60000);
                continue;
            } catch (Exception e) {
                log.log(Level.WARNING, "Error while getting keep alive settings", e);
                sleepForMs(60000);
                continue;
            }

            if (!keepAliveSettings.isKeepAliveCheckEnabled()) {
                log.fine("Keep Alive is disabled. Sleeping 60 seconds for next refresh");
                sleepForMs(60000);
                continue;
            }

            // The file holds seconds. Example: 5 gives 5000 ms; with lastCheck T a check runs in
            // the first iteration starting after T+5000, and the thread then sleeps until that
            // start plus 5000.
            int checkInterval = keepAliveSettings.getKeepAliveCheckInterval() * 1000;

            if (lastCheck + checkInterval < start) {
                doCheck(keepAliveSettings);
                lastCheck = start;

            }
            // A zero interval lets a check run on every iteration, and this 1000 ms floor for the
            // wait keeps those iterations about one second apart.
            if (checkInterval == 0) {
                checkInterval = 1000;
            }
            long waitTime = (lastCheck + checkInterval - System.currentTimeMillis());
            if (waitTime > 0) {
                sleepForMs(waitTime);
            }
        }
    }

    /**
     * Interruption only ends the sleep early; the loop condition then decides whether to go on.
     */
    private void sleepForMs(long i) {
        try {
            Thread.sleep(i);
        } catch (InterruptedException e) {
            //donothing
        }
    }

    /**
     * The flag is cleared before interrupting so the woken thread sees false when it rechecks the
     * loop.
     */
    public void shutdown() {
        running.set(false);
        interrupt();
    }

    /**
     * Gives the same decision doCheck makes for one engine, reading both settings at call time.
     */
    public boolean isKeepAliveActive(EngineGround engineGround) throws Exception {
        KeepAliveSettings keepAliveSettings = keepAliveSettingsManager.getKeepAliveSettings();
        return KeepAliveSettingsResolver.isKeepAlive(engineGround.getName(), installationsSettingsManager.getInstallationsSettings(), keepAliveSettings);
    }

    /**
     * Do check installations
     */
    private void doCheck(KeepAliveSettings keepAliveSettings) {

        Map<String, InstallationSettings> settingsMap;

        // If the installation settings can't be read the whole round is skipped; run still records
        // it as done, so the next try comes after a full interval.
        try {
            settingsMap = installationsSettingsManager.getInstallationsSettings();
        } catch (Exception e) {
            log.log(Level.SEVERE, "Unable to get installations settings for keep-alive checks", e);
            return;
        }

        List<EngineGround> engines = enginesGround.getEngines();
        for (EngineGround engine : engines) {

            if (!KeepAliveSettingsResolver.isKeepAlive(engine.getName(), settingsMap, keepAliveSettings)) {
                continue;
            }

            doCheckEngine(engine);
        }
    }

    private void doCheckEngine(EngineGround engine) {
        // A new run and process wrapper is built on each check, so no process state is kept
        // between rounds.
        EngineRun engineRun = new LocalEngineRun(operatingSystem, engine);
        EngineProcess engineProcess = new AsyncEngineProcess(engineRun);

        EngineProcessState state;
        try {
            state = engineProcess.getState();
        } catch (Exception e) {
            log.log(Level.SEVERE, "Unable to get state of engine '" + engine.getName() + "' [id: '" + engine.getEngineId() + "']", e);
            return;
        }
        // Only STARTED and STARTING count as running; every other state leads to a start attempt.
        if (state == EngineProcessState.STARTED || state == EngineProcessState.STARTING) {
            return;
        }

        try {
            String engineId = engineRun.getEngineId();
            // The audit entry and the STARTED engine log are written before startProcess, so they
            // exist even when the start then throws; that exception is only logged and the next
            // round tries again.
            auditorClient.auditSimpleDeploymentAction(DeploymentsAuditorActions.ENGINE_START, engine, null);

            releaseNode.logEngine(engineId, "STARTED", userInfo);
            List<Consumer<Process>> consumers = releaseNode.startConsumers(engineId, userInfo);
            engineProcess.startProcess(null, consumers);
        } catch (Exception e) {
            log.log(Level.SEVERE, "Error while starting engine '" + engine.getName() + "' [id: '" + engine.getEngineId() + "']", e);
        }
    }
}
