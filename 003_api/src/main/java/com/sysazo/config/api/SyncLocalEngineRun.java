/*
 * Wraps another EngineRun and makes start, stop and kill blocking: after each action it polls
 * getState every 500 ms until the target state is reached or a timeout expires. Every other call
 * is passed to the wrapped run, except backupData, which copies the wrapped run's root directory
 * itself.
 */
package com.sysazo.config.api;

import com.sysazo.config.utils.FileUtils;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncLocalEngineRun implements EngineRun {
    private EngineRun engineRun;
    /**
     * Milliseconds: 240000 gives four minutes to reach STARTED, and STOP_TIMEOUT gives 40 seconds
     * to reach STOPPED.
     */
    public static final int START_TIMEOUT = 240000;
    public static final int STOP_TIMEOUT = 40000;
    private static final Logger log = LoggerFactory.getLogger(SyncLocalEngineRun.class);

    public SyncLocalEngineRun(EngineRun engineRun) {
        this.engineRun = engineRun;
    }

    @Override
    public void runEngine(final List<Consumer<Process>> startListeners) throws Exception {
        // The wrapped runEngine runs on its own daemon thread, named after the engine id, so this
        // method can poll the state meanwhile. Exceptions on that thread are only logged, so a
        // failed start shows up here as a timeout.
        Thread engineThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    engineRun.runEngine(startListeners);
                } catch (Exception e) {
                    log.warn("Exception while running engine", e);
                }
            }
        }, "SyncLocalEngineRunThread::" + getEngineId());
        engineThread.setDaemon(true);
        engineThread.start();
        EngineProcessState engineProcessState = getState();
        long startAt = System.currentTimeMillis();
        // Sleeps before checking the deadline. An engine reaching STARTED after 30 s returns then,
        // while one still starting after 240 s throws; the start thread is not stopped on timeout.
        while(engineProcessState != EngineProcessState.STARTED) {
            Thread.sleep(500L);
            if(System.currentTimeMillis() - startAt > START_TIMEOUT) {
                throw new Exception("Timeout reach");
            }
            engineProcessState = getState();
        }
    }

    @Override
    public void stopEngine(UserInfo userInfo) throws Exception  {
        engineRun.stopEngine(userInfo);
        EngineProcessState engineProcessState = getState();
        long startAt = System.currentTimeMillis();
        // Waits for STOPPED after the stop request. Unlike the start loop, the deadline is checked
        // before sleeping.
        while(engineProcessState != EngineProcessState.STOPPED) {
            if(System.currentTimeMillis() - startAt > STOP_TIMEOUT) {
                throw new Exception("Timeout reach");
            }
            Thread.sleep(500L);
            engineProcessState = getState();
        }
    }

    @Override
    public void killEngine() throws Exception {
        engineRun.killEngine();
        EngineProcessState engineProcessState = getState();
        long startAt = System.currentTimeMillis();
        // Same wait as stopEngine, after the kill.
        while(engineProcessState != EngineProcessState.STOPPED) {
            if(System.currentTimeMillis() - startAt > STOP_TIMEOUT) {
                throw new Exception("Timeout reach");
            }
            Thread.sleep(500L);
            engineProcessState = getState();
        }
    }

    @Override
    public void deleteEngine() {
        engineRun.deleteEngine();
    }

    @Override
    public void executeEngineCommand(String command) throws Exception {
        engineRun.executeEngineCommand(command);
    }

    @Override
    public EngineProcessState getState() throws Exception {
        return engineRun.getState();
    }

    @Override
    public String getPid() {
        return engineRun.getPid();
    }

    @Override
    public List<Message> getConsole(String lastMessageId) throws Exception {
        return engineRun.getConsole(lastMessageId);
    }

    @Override
    public void registerHandler(MessageHandler messageHandler) {
        engineRun.registerHandler(messageHandler);
    }

    @Override
    public void backupData(String backupDestDirectory) throws Exception {
        // Creates the destination directories first, then deep-copies the wrapped run's root into
        // them.
        File backupDir = new File(backupDestDirectory);
        if(!backupDir.exists()) {
            backupDir.mkdirs();
        }
        FileUtils.copyDirDeep(getRoot().getAbsolutePath(), backupDestDirectory);
    }

    @Override
    public void finish() {
        engineRun.finish();
    }

    @Override
    public File getRoot() {
        return engineRun.getRoot();
    }

    @Override
    public byte[] handleStepRequest(String boxId, byte[] o) throws Exception {
        return engineRun.handleStepRequest(boxId, o);
    }

    @Override
    public byte[] readFile(String name) throws Exception {
        return engineRun.readFile(name);
    }

    @Override
    public String getEngineId() {
        return engineRun.getEngineId();
    }

    @Override
    public EngineLoggerRestartResponse restartLogger(UserInfo userInfo) throws Exception {
        return engineRun.restartLogger(userInfo);
    }

    @Override
    public EngineStartProgress getProgress() throws Exception {
        return engineRun.getProgress();
    }

    @Override
    public byte[] getJstack() throws Exception {
        return engineRun.getJstack();
    }

    @Override
    public String checkRuntimeVersion() throws Exception {
        return engineRun.checkRuntimeVersion();
    }

    @Override
    public void confirmJavaVersion(String version) throws Exception {
        engineRun.confirmJavaVersion(version);
    }

}
