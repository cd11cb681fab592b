/*
 * Lower-level engine handle that AsyncEngineProcess delegates to. It runs, stops, kills and
 * deletes the engine, executes commands, and reports state, console, start progress, pid and
 * thread dump. It also reads files relative to the engine root.
 */
package com.sysazo.config.api;

import com.sysazo.binding.WorldsBindingStepRequestHandler;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;

public interface EngineRun extends WorldsBindingStepRequestHandler {
    /**
     * AsyncEngineProcess calls this on its own daemon thread with the listeners given to
     * startProcess, which may be null.
     */
    void runEngine(List<Consumer<Process>> startListeners) throws Exception;

    /**
     * Runs without start listeners by passing null.
     */
    default void runEngine() throws Exception {
        runEngine(null);
    }

    void stopEngine(UserInfo userInfo) throws Exception;

    void killEngine() throws Exception;

    void deleteEngine();

    void executeEngineCommand(String command) throws Exception;

    EngineProcessState getState() throws Exception;

    List<Message> getConsole(String lastMessageId) throws Exception;

    void registerHandler(MessageHandler handler);

    void finish();

    void backupData(String filename) throws Exception;

    File getRoot();

    byte[] readFile(String name) throws Exception;

    String getEngineId();

    EngineLoggerRestartResponse restartLogger(UserInfo userInfo) throws Exception;

    EngineStartProgress getProgress() throws Exception;

    String getPid();

    byte[] getJstack() throws Exception;

    String checkRuntimeVersion() throws Exception;

    void confirmJavaVersion(String version) throws Exception;

}
