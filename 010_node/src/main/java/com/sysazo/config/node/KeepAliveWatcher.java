/*
 * Runs a background thread that restarts engines which should be kept alive but are not running.
 * Each loop pass reads the keep-alive settings from KeepAliveSettingsManager. It then asks
 * KeepAliveSettingsResolver which engines from EnginesGround qualify, using the installation
 * settings. Each qualifying engine whose process is neither STARTED nor STARTING gets an audit
 * record, a ReleaseNode log entry and a fresh start. Once run is going, shutdown stops it by
 * clearing the shared running flag and interrupting any sleep.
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
import com.sysazo.config.node.audit.DeploymentsAuditorActions;
import com.sysazo.config.node.audit.DeploymentsAuditorClient;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KeepAliveWatcher extends Thread {
    private static final Logger log = Logger.getLogger(KeepAliveWatcher.class.getName());

    private final OperatingSystem operatingSystem;
    private final EnginesGround enginesGround;

    private final InstallationsSettingsManager installationsSettingsManager;
    private final KeepAliveSettingsManager keepAliveSettingsManager;
    private final DeploymentsAuditorClient auditorClient;

    /**
     * Loop flag, set by run and cleared by shutdown from another thread, hence atomic.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    private final ReleaseNode releaseNode;
    /**
     * Fixed identity recorded with every engine start this watcher makes, so these starts are told
     * apart from user-driven ones.
     */
    private final UserInfo userInfo;

    public KeepAliveWatcher(OperatingSystem operatingSystem, EnginesGround enginesGround, InstallationsSettingsManager installationsSettingsManager, KeepAliveSettingsManager keepAliveSettingsManager, DeploymentsAuditorClient auditorClient, ReleaseNode releaseNode) {
        this.releaseNode = releaseNode;
        setName("keep-alive-watcher");
        this.operatingSystem = operatingSystem;
        this.enginesGround = enginesGround;
        this.installationsSettingsManager = installationsSettingsManager;
        this.keepAliveSettingsManager = keepAliveSettingsManager;
        this.auditorClient = auditorClient;

        userInfo = new UserInfo();
        userInfo.setConfiguratorSystemUser("KeepAliveUser");
        userInfo.setConfiguratorHubUser("KeepAliveUser");
    }

    @Override
    public void run() {
        // Starting lastCheck at the current time means the first check runs only after one full
        // interval has passed, not straight away.
        long lastCheck = System.currentTimeMillis();
        running.set(true);
        while (running.get()) {
            long start = System.currentTimeMillis();

            KeepAliveSettings keepAliveSettings;
            try {
                keepAliveSettings = keepAliveSettingsManager.getKeepAliveSettings();
            } catch (Exception e) {
                log.log(Level.WARNING, "Error while getting keep alive settings", e);
                // On a settings read failure it waits a fixed 60 seconds and retries, so the check
                // interval plays no part here.
                try {
                    Thread.sleep(60 * 1000);
                } catch (InterruptedException ie) {
                    // woken up early, loop condition decides whether to go on
                }
                continue;
            }

            if (!keepAliveSettings.isKeepAliveCheckEnabled()) {
                try {
                    log.warning("Keep Alive is disabled. Sleeping 60 seconds for next refresh");
                    Thread.sleep(60 * 1000);
                } catch (InterruptedException e) {
                    // interrupted: re-read the settings right away
                } finally {
                    continue;
                }
            }

            // The settings give the interval in seconds; it is turned into milliseconds, so 120
            // becomes 120000.
            int checkInterval = keepAliveSettings.getKeepAliveCheckInterval() * 1000;

            // A check is due only once the interval has fully passed: with lastCheck 0, an
            // interval of 120000 and start 120001, it runs and lastCheck becomes 120001.
            if (lastCheck + checkInterval < start) {
                doCheck(keepAliveSettings);
                lastCheck = start;
            }

            // A zero interval makes a check due on every pass; raising it to 1000 here, after the
            // due test, keeps the sleep from dropping to zero and spinning the loop.
            if (checkInterval == 0) {
                checkInterval = 1000;
            }

            // Sleeps until the next due time, counted from the last check rather than from this
            // pass, so time spent in doCheck is taken out of the wait.
            long waitTime = lastCheck + checkInterval - System.currentTimeMillis();
            if (waitTime > 0) {
                try {
                    Thread.sleep(waitTime);
                } catch (InterruptedException e) {
                    // woken up early, loop condition decides whether to go on
                }
            }
        }
    }

    /**
     * Clearing the flag before the interrupt means the loop sees false as soon as it wakes from
     * its sleep, and the thread ends after the current pass.
     */
    public void shutdown() {
        running.set(false);
        interrupt();
    }

    /**
     * Reads fresh settings on every call instead of the ones the loop holds, and passes on any
     * exception from either manager.
     */
    public boolean isKeepAliveActive(EngineGround engineGround) throws Exception {
        KeepAliveSettings keepAliveSettings = keepAliveSettingsManager.getKeepAliveSettings();
        return KeepAliveSettingsResolver.isKeepAlive(engineGround.getName(), installationsSettingsManager.getInstallationsSettings(), keepAliveSettings);
    }

    private void doCheck(KeepAliveSettings keepAliveSettings) {
        Map<String, InstallationSettings> settingsMap;
        try {
            settingsMap = installationsSettingsManager.getInstallationsSettings();
        } catch (Exception e) {
            log.log(Level.SEVERE, "Unable to get installations settings for keep-alive checks", e);
            return;
        }

        // If the installation settings cannot be read, no engine is checked this round and the
        // next try comes one interval later.
        List<EngineGround> engines = enginesGround.getEngines();
        for (EngineGround engine : engines) {
            if (!KeepAliveSettingsResolver.isKeepAlive(engine.getName(), settingsMap, keepAliveSettings)) {
                continue;
            }
            doCheckEngine(engine);
        }
    }

    private void doCheckEngine(EngineGround engine) {
        EngineRun engineRun = new LocalEngineRun(operatingSystem, engine);
        EngineProcess engineProcess = new AsyncEngineProcess(engineRun);

        EngineProcessState state;
        try {
            // A failure to read the state skips only this engine; the others in doCheck are still
            // checked.
            state = engineProcess.getState();
        } catch (Exception e) {
            log.log(Level.SEVERE, "Unable to get state of engine '" + engine.getName() + "' [id: '" + engine.getEngineId() + "']", e);
            return;
        }
        // An engine that is already up, or on its way up, is left alone, so it is not started
        // twice.
        if (state == EngineProcessState.STARTED || state == EngineProcessState.STARTING) {
            return;
        }

        try {
            String engineId = engineRun.getEngineId();

            // The audit and the ReleaseNode log entry come before startProcess, so a start that
            // then fails still leaves both records; any exception is only logged.
            auditorClient.auditSimpleDeploymentAction(DeploymentsAuditorActions.ENGINE_START, engine, null);

            releaseNode.logEngine(engineId, "STARTED", userInfo);
            List<Consumer<Process>> consumers = releaseNode.startConsumers(engineId, userInfo);

            engineProcess.startProcess(null, consumers);
        } catch (Exception e) {
            log.log(Level.SEVERE, "Error while starting engine '" + engine.getName() + "' [id: '" + engine.getEngineId() + "']", e);
        }
    }
}
