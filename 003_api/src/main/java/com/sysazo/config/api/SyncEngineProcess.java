/*
 * Variant of AsyncEngineProcess whose start does nothing for an engine already starting or
 * started, and verifies the release of local engines before running. Engine command failures are
 * logged instead of thrown.
 */
package com.sysazo.config.api;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncEngineProcess extends AsyncEngineProcess {

    private static final Logger logger = LoggerFactory.getLogger(SyncEngineProcess.class);
    private final EngineRun engineRun;

    public SyncEngineProcess(EngineRun engineRun) {
        super(engineRun);
        this.engineRun = engineRun;
    }

    @Override
    public void startProcess(UserInfo userInfo) throws Exception {
        EngineProcessState state = getState();
        if(state == EngineProcessState.STARTING || state == EngineProcessState.STARTED) {
            return;
        }

        // verifyRelease exists only on LocalEngineRun, so other run types start without it.
        if (engineRun instanceof LocalEngineRun) {
            ((LocalEngineRun) engineRun).verifyRelease();
        }

        engineRun.runEngine();
    }

    @Override
    public void executeEngineCommand(String command) {
        try {
            engineRun.executeEngineCommand(command);
        } catch (Exception e) {
            SyncEngineProcess.logger.error("Error while running sync engine process", e);
        }
    }
}
