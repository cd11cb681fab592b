/*
 * Adapts an EngineRun to the EngineProcess interface, forwarding most calls straight to the
 * wrapped run. Starting and command execution run on background daemon threads, so those calls
 * return before the engine has done anything. Every lifecycle decision reads engineRun.getState():
 * start and execute act only in STOPPED, and stop acts only in STARTING or STARTED. The timed
 * start polls that state every 200 ms, and restart polls every second.
 */
package com.sysazo.config.api;

import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsyncEngineProcess implements EngineProcess {
    protected EngineRun engineRun;
    private static final Logger logger = LoggerFactory.getLogger(AsyncEngineProcess.class);


    public AsyncEngineProcess(EngineRun engineRun) {
        this.engineRun = engineRun;
    }

    @Override
    public String getConsole() throws Exception {
        // An empty last-message id is passed, and each returned value is followed by a newline, so
        // messages "a" and "b" give "a\nb\n".
        List<Message> messages = engineRun.getConsole("");
        StringBuilder stringBuilder = new StringBuilder();
        for (Message message : messages) {
            stringBuilder.append(message.getValue()).append("\n");
        }
        return stringBuilder.toString();
    }

    @Override
    public String getPid() throws Exception {
        // With no wrapped run the pid is reported as an empty string rather than throwing.
        if (engineRun == null) {
            return "";
        }
        return engineRun.getPid();
    }

    @Override
    public List<Message> getConsole(String lastMessageId) throws Exception {
        return engineRun.getConsole(lastMessageId);
    }

    @Override
    public EngineProcessState getState() throws Exception {
        return engineRun.getState();
    }

    @Override
    public void stopProcess(UserInfo userInfo) throws Exception {
        // In STOPPED nothing happens. A failure from stopEngine is only logged, but a failure from
        // getState itself propagates to the caller.
        switch (getState()) {
            case STARTING:
            case STARTED:
                try {
                    engineRun.stopEngine(userInfo);
                } catch (Exception e) {
                    logger.warn("", e);
                }
                break;
        }
    }

    /**
     * Goes through the default startProcess(userInfo), which passes null listeners and returns
     * once the start thread is spawned, then waits for STARTED. The timeout is in milliseconds;
     * with 5000 the loop sleeps about 25 times before giving up.
     */
    public void startProcess(UserInfo userInfo, int timeout) throws Exception {
        startProcess(userInfo);
        try {
            long engineStartTime = new Date().getTime();
            while (getState() != EngineProcessState.STARTED) {
                Thread.sleep(200);

                // The elapsed check comes after the sleep, so an engine already STARTED on the
                // first check returns without sleeping.
                if (new Date().getTime() - engineStartTime > timeout) {
                    throw new Exception("Engine start timeout.");
                }
            }
        } catch (Exception e) {
            stopProcess(userInfo);
            throw e;
        }
    }

    @Override
    public void startProcess(UserInfo userInfo, List<Consumer<Process> > startListeners) throws Exception {
        // Outside STOPPED the call is a no-op, so repeated starts do not spawn extra threads while
        // the engine is starting or running.
        switch (getState()) {
            case STOPPED:
                // Release verification runs on the caller's thread, so its failure reaches the
                // caller before any thread is created.
                if (engineRun instanceof LocalEngineRun) {
                    ((LocalEngineRun) engineRun).verifyRelease();
                }
                // Failures inside runEngine are only logged on this thread; callers see them only
                // through the state never reaching STARTED.
                Thread runThread = new Thread("async-start::" + engineRun.getEngineId()) {
                    @Override
                    public void run() {
                        try {
                            engineRun.runEngine(startListeners);
                        } catch (Exception e) {
                            logger.warn("Exception while running engine", e);
                        }
                    }
                };

                // As a daemon, this thread does not keep the JVM alive on shutdown.
                runThread.setDaemon(true);
                runThread.start();
                break;
        }
    }

    @Override
    public byte[] getJstack() throws Exception {
        return engineRun.getJstack();
    }

    /**
     * Waits for STOPPED with no time limit; an interrupt is logged and the wait continues. Every
     * failure, including from the final start, is logged, not thrown.
     */
    @Override
    public void restartProcess(UserInfo userInfo) {
        try {
            stopProcess(userInfo);
            while (getState() != EngineProcessState.STOPPED) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    logger.warn("", e);
                }
            }
            startProcess(userInfo);
        } catch (Exception e) {
            logger.warn("Exception while restarting process", e);
        }
    }

    @Override
    public void killProcess(UserInfo userInfo) {
        try {
            engineRun.killEngine();
        } catch (Exception e) {
            logger.warn("Exception while killing engine", e);
        }
    }

    @Override
    public void executeEngineCommand(final String command) {
        try {
            // Follows the same STOPPED-only, background-thread pattern as startProcess, but every
            // failure is logged and none reaches the caller.
            switch (getState()) {
                case STOPPED:
                    if (engineRun instanceof LocalEngineRun) {
                        ((LocalEngineRun)engineRun).verifyRelease();
                    }
                    Thread runThread = new Thread("async-execute::" + engineRun.getEngineId()) {
                        @Override
                        public void run() {
                            try {
                                engineRun.executeEngineCommand(command);
                            } catch (Exception e) {
                                logger.warn("Exception while running engine command", e);
                            }
                        }
                    };

                    runThread.setDaemon(true);
                    runThread.start();
                    break;
            }
        } catch (Exception e) {
            logger.warn("Exception while executing engine command", e);
        }
    }

    @Override
    public byte[] handleStepRequest(String boxId, byte[] request) throws Exception {
        return engineRun.handleStepRequest(boxId, request);
    }

    @Override
    public byte[] readFile(String name) throws Exception {
        return engineRun.readFile(name);
    }

    @Override
    public EngineLoggerRestartResponse restartLogger(UserInfo userInfo) throws Exception {
        return engineRun.restartLogger(userInfo);
    }

    @Override
    public void confirmRuntimeVersion(String version) throws Exception {

    }

    @Override
    public String checkRuntimeVersion() throws Exception {
        return "";
    }

    public EngineRun getEngineRun() {
        return engineRun;
    }
}
