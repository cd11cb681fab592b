/*
 * Control and inspection contract for one engine process: console output, lifecycle state, thread
 * dump, pid, start, stop, restart, kill, command execution, file reads, logger restart and runtime
 * version checks. It also handles step requests through WorldsBindingStepRequestHandler.
 */
package com.sysazo.config.api;

import com.sysazo.binding.WorldsBindingStepRequestHandler;

import java.util.List;
import java.util.function.Consumer;

public interface EngineProcess extends WorldsBindingStepRequestHandler {
    String getConsole() throws Exception;

    List<Message> getConsole(String lastMessageId) throws Exception;

    EngineProcessState getState() throws Exception;

    byte[] getJstack() throws Exception;

    String getPid() throws Exception;

    void stopProcess(UserInfo userInfo) throws Exception;

    /**
     * Passes a null listener list, so implementations must accept null listeners.
     */
    default void startProcess(UserInfo userInfo) throws Exception {
        startProcess(userInfo, null);
    }

    void startProcess(UserInfo userInfo, List<Consumer<Process> > startListeners) throws Exception;

    void restartProcess(UserInfo userInfo) throws Exception;

    void killProcess(UserInfo userInfo) throws Exception;

    void executeEngineCommand(String command) throws Exception;

    byte[] readFile(String name) throws Exception;

    EngineLoggerRestartResponse restartLogger(UserInfo userInfo) throws Exception;

    void confirmRuntimeVersion(String version) throws Exception;

    String checkRuntimeVersion() throws Exception;

    /**
     * False unless an implementation overrides it.
     */
    default boolean isKubeNode() {
        return false;
    }
}
