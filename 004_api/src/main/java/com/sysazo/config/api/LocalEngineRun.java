/*
 * Controls one locally installed engine process through two channels. Process-level work (start,
 * kill, PID, thread dump, commands, release check) goes through the OperatingSystem object, keyed
 * by the engine id and directory from EngineGround. Stop, progress, start state, logger reset and
 * step requests go as plain HTTP calls to a server on localhost at the engine's port.
 * registerHandler starts a background daemon thread that polls console output, forwards each new
 * message to the handler and remembers the last id so the next poll resumes after it, while finish
 * sets the flag that ends that loop. Java version warnings can be silenced by a version string
 * kept in a hidden file under the persistence root.
 */
package com.sysazo.config.api;

import com.sysazo.config.api.console.ConsoleReader;
import com.sysazo.config.api.system.OperatingSystem;
import com.sysazo.config.utils.FileUtils;
import com.sysazo.config.utils.HttpUtils;
import com.sysazo.config.utils.JavaVersionChecker;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalEngineRun implements EngineRun{

    private OperatingSystem operatingSystem;
    private EngineGround engineInfo;

    private MessageHandler messageHandler;
    private ConsoleReader consoleReader;
    /**
     * Passed to the console reader on each poll and advanced to the id of each delivered message;
     * it starts as a fresh random UUID rather than null.
     */
    private String lastMessageId = UUID.randomUUID().toString();
    /**
     * Set by finish; the polling loop checks it before each round, so polling ends after the
     * current round and its one-second sleep.
     */
    private boolean shouldStop;

    private static final Logger log = LoggerFactory.getLogger(LocalEngineRun.class);


    public LocalEngineRun(OperatingSystem operatingSystem, EngineGround engineInfo) {
        this.operatingSystem = operatingSystem;
        this.engineInfo = engineInfo;
        consoleReader = new ConsoleReader(engineInfo.getFile());
    }

    @Override
    public void runEngine(List<Consumer<Process>> startListeners) throws Exception {
        // Nothing is launched when the OS already reports this engine id as running, so repeated
        // calls do not start a second process.
        if (!this.operatingSystem.isEngineRunning(this.engineInfo.getEngineId())) {
            // The engine's own start consumers are copied into a new list, so appending the
            // caller's listeners leaves the list from EngineGround unchanged; engine consumers run
            // first.
            ArrayList<Consumer<Process>> consumers = new ArrayList<>(engineInfo.getStartConsumers());
            if (startListeners != null)
                consumers.addAll(startListeners);

            log.info(this.operatingSystem.runEngine(this.engineInfo.getFile(), consumers));
        }

    }

    @Override
    public String getPid() {
        try {
            return operatingSystem.getPid(this.engineInfo.getEngineId());
        }
        catch (Exception e) {
            log.warn("Could not obtain PID for process "+ engineInfo.getEngineId(), e);
            // Any failure yields an empty string instead of an exception, so callers must treat ""
            // as no PID.
            return "";
        }
    }

    public void stopEngine(UserInfo userInfo) throws Exception {
        String url = getURL() + "/stop";
        // Without user info the stop URL is simply opened; with it, the user's XML is posted as
        // UTF-8 bytes to the same URL.
        if (userInfo == null){
            HttpUtils.openURL(url, false);
        }else {
            HttpUtils.sendBytes(url, userInfo.getXml().getBytes(StandardCharsets.UTF_8));
        }
    }

    public EngineLoggerRestartResponse restartLogger(UserInfo userInfo) throws Exception {
        String url = getURL() + "/externalLoggerReset";

        String resultString;
        try {
            resultString = HttpUtils.openURL(url, false);
        } catch (IOException e) {
            return EngineLoggerRestartResponse.UNSUPPORTED;
        }

        if (resultString.equals("Logger reset")) {
            return EngineLoggerRestartResponse.OK;
        } else {
            return EngineLoggerRestartResponse.FAIL;
        }

    }

    @Override
    public EngineStartProgress getProgress() {
        String url = getURL() + "/getProgress";

        String resultString;
        try {
            resultString = HttpUtils.openURL(url, false);
            // The reply "unknown" maps to null, which callers must handle; any other text is
            // parsed by EngineStartProgress.
            if (resultString.equals("unknown"))
                return null;

            return new EngineStartProgress(resultString);
        } catch (IOException e) {

            // An IOException is reported as progress 0 with status "Stopped" rather than rethrown.
            return new EngineStartProgress(0, "Stopped", "");
        }
    }

    private String getURL() {
        return "http://localhost:" + engineInfo.getPort();
    }

    /**
     * A stopped process gives STOPPED. For a live process, a failed /isStarted request or any
     * reply other than "true" gives STARTING, and "true" gives STARTED. For example, a process
     * whose HTTP server is not yet listening reads as STARTING.
     */
    public EngineProcessState getState() throws Exception {
        boolean running = this.operatingSystem.isEngineRunning(this.engineInfo.getEngineId());
        if (!running)
            return EngineProcessState.STOPPED;

        String isStarted;
        try{
            isStarted = HttpUtils.openURL(getURL() + "/isStarted", false);
        }catch (Exception e){
            return EngineProcessState.STARTING;
        }
        
        if (isStarted.equals("true"))
            return EngineProcessState.STARTED;
        else
            return EngineProcessState.STARTING;
    }


    @Override
    public void killEngine() throws Exception {
        this.operatingSystem.killEngine(this.engineInfo.getEngineId());
    }

    @Override
    public void deleteEngine(){
        // Console polling is stopped before the engine's data is deleted.
        finish();
        this.engineInfo.deleteEngine();
    }

    @Override
    public void executeEngineCommand(String command) throws Exception {
        this.operatingSystem.executeEngineCommand(this.engineInfo.getFile(), command);
    }

    public List<Message> getConsole(String lastMessageId) throws Exception {
        return consoleReader.getConsole(lastMessageId);
    }

    public byte[] handleStepRequest(String boxId, byte[] o) throws Exception {
        // The box id becomes the last path segment, and the request bytes are posted unchanged;
        // the reply body is returned as is.
        return HttpUtils.sendBytes(getURL() + "/handleStepRequest/" + boxId, o);
    }

    public void registerHandler(MessageHandler messageHandler) {
        this.messageHandler = messageHandler;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // Any exception, including one thrown by the handler, is logged and ends the
                    // loop for good; polling is not restarted.
                    while (!shouldStop) {
                        List<Message> messags = getConsole(lastMessageId);
                        for (Message message : messags) {
                            messageHandler.message(message.getValue(), message.getType());
                            // The id advances per message, so messages already handed over are not
                            // requested again even if a later one fails.
                            LocalEngineRun.this.lastMessageId = message.getId();
                        }
                        Thread.sleep(1000L);
                    }

                }catch (Exception e){
                    log.warn("", e);
                }

            }
        });
        // As a daemon, the polling thread does not keep the JVM alive on shutdown.
        thread.setDaemon(true);
        thread.start();
    }

    public void finish(){
        shouldStop = true;
    }

    public void backupData(String backupDestDirectory) throws Exception {

        File backupDir = new File(backupDestDirectory);
        // The destination and any missing parents are created before the whole engine directory is
        // copied into it.
        if (!backupDir.exists()){
            backupDir.mkdirs();
        }
        FileUtils.copyDirDeep(getRoot().getAbsolutePath(), backupDestDirectory);
    }

    public File getRoot() {
        return this.engineInfo.getFile();
    }

    public byte[] readFile(String name) throws Exception {
        return this.engineInfo.readFile(name);
    }

    @Override
    public String getEngineId() {
        return this.engineInfo.getEngineId();
    }

    @Override
    public byte[] getJstack() throws Exception {
        String pid = this.operatingSystem.getPid(this.engineInfo.getEngineId());
        return this.operatingSystem.generateJstack(pid);
    }

    @Override
    public String checkRuntimeVersion() throws Exception {
        String releaseJavaVersion = this.engineInfo.getReleaseJavaVersion();
        String actualRuntimeVersion = this.engineInfo.getActualRuntimeVersion();

        String result = JavaVersionChecker.checkJavaVersion(actualRuntimeVersion, releaseJavaVersion);

        // A checker result equal to the stored ignored version is suppressed as "". If the file
        // holds version V and the checker returns V, the caller gets "".
        if (Objects.equals(result, getJavaIgnore())){
            return "";
        }
        return result;
    }

    private File getIgnoreFile(){
        File persistenceRoot = this.engineInfo.getPersistenceRoot();
        return new File(persistenceRoot.getAbsolutePath() + "/.javaIgnoreVersion");
    }

    private String getJavaIgnore() throws Exception {
        File f = this.getIgnoreFile();
        if (!f.exists()){
            return "";
        }

        // Trimming keeps a trailing newline in the file from defeating the comparison in
        // checkRuntimeVersion.
        return FileUtils.loadFileToString(f).trim();
    }

    @Override
    public void confirmJavaVersion(String version) throws Exception {
        File ignoreFile = this.getIgnoreFile();
        // The file is created even for a null or empty version, which then leaves any existing
        // content untouched; a non-empty version overwrites the whole file.
        if (!ignoreFile.exists()) {
            if (!ignoreFile.createNewFile()) {
                throw new IOException("Could not create ignore file!");
            }
        }

        if ((version == null) || (version.isEmpty())) {
            return;
        }

        try(FileWriter myWriter = new FileWriter(ignoreFile)) {
            myWriter.write(version);
        }
    }

    public void verifyRelease() throws Exception {
        String releaseName = this.engineInfo.getReleaseName();
        // Engines with no release name skip verification entirely.
        if (releaseName == null || releaseName.isEmpty()){
            return;
        }
        this.operatingSystem.verifyRelease(this.engineInfo.getFile());
    }
}
