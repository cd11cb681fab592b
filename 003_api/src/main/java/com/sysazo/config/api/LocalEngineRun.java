/*
 * Controls one locally deployed engine described by an EngineGround. Process-level actions (start,
 * kill, PID, running check, stack dump, commands) go through the OperatingSystem, keyed by the
 * engine id. Runtime queries go over HTTP to localhost on the engine's control port.
 * registerHandler starts a background poller that feeds console messages to a MessageHandler until
 * finish is called, and deleteEngine calls finish before removing files. Java version warnings can
 * be silenced by a version string kept in the engine's persistence root.
 */
package com.sysazo.config.api;

import com.sysazo.config.api.console.ConsoleReader;
import com.sysazo.config.api.system.OperatingSystem;
import com.sysazo.config.utils.DOMUtils;
import com.sysazo.config.utils.FileUtils;
import com.sysazo.config.utils.HttpUtils;
import com.sysazo.config.utils.JavaVersionChecker;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Matcher;

import javax.xml.transform.TransformerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class LocalEngineRun implements EngineRun {
    private OperatingSystem operatingSystem;
    private EngineGround engineInfo;
    private MessageHandler messageHandler;
    private ConsoleReader consoleReader;
    /**
     * Starts as a random id and then advances to the id of each delivered console message, so
     * every poll asks only for messages after the last one handed out.
     */
    private String lastMessageId = UUID.randomUUID().toString();
    /**
     * Set by finish and read by the polling thread on each pass.
     */
    private boolean shouldStop;
    private static final Logger log = LoggerFactory.getLogger(LocalEngineRun.class);

    public LocalEngineRun(OperatingSystem operatingSystem, EngineGround engineInfo) {
        this.operatingSystem = operatingSystem;
        this.engineInfo = engineInfo;
        this.consoleReader = new ConsoleReader(engineInfo.getFile());
    }

    @Override
    public void runEngine(List<Consumer<Process>> startListeners) throws Exception {
        boolean running = operatingSystem.isEngineRunning(engineInfo.getEngineId());
        if (!running) {
            // Start consumers already attached to the engine by EnginesGround.getEngines run
            // together with the per-call listeners. Nothing is started when the OS reports the
            // engine as running.
            ArrayList<Consumer<Process>> consumers = new ArrayList<>(engineInfo.getStartConsumers());
            if(startListeners != null) {
                consumers.addAll(startListeners);
            }
            log.info(operatingSystem.runEngine(engineInfo.getFile(), consumers));
        }
    }

    @Override
    public String getPid() {
        try {
            return operatingSystem.getPid(engineInfo.getEngineId());
        } catch (Exception e) {
            log.warn("Could not obtain PID for process " + engineInfo.getEngineId(), e);
            // Failures yield an empty string instead of an exception.
            return "";
        }
    }

    @Override
    public void stopEngine(UserInfo userInfo) throws Exception {
        String url = getURL() + "/stop";
        // Without a user, the stop URL is simply opened; with one, the user's XML is sent as the
        // request body.
        if (userInfo == null) {
            HttpUtils.openURL(url, false);
        } else {
            HttpUtils.sendBytes(url, userInfo.getXml().getBytes(StandardCharsets.UTF_8));
        }
    }

    @Override
    public EngineLoggerRestartResponse restartLogger(UserInfo userInfo) throws Exception {
        String url = getURL() + "/externalLoggerReset";
        String resultString;
        try {
            resultString = HttpUtils.openURL(url, false);
        } catch(java.io.IOException e) {
            // An IOException, such as no answer on the port, is reported as UNSUPPORTED, and any
            // reply other than exactly "Logger reset" is FAIL.
            return EngineLoggerRestartResponse.UNSUPPORTED;
        }
        if(resultString.equals("Logger reset")) {
            return EngineLoggerRestartResponse.OK;
        }
        return EngineLoggerRestartResponse.FAIL;
    }

    @Override
    public EngineStartProgress getProgress() {
        String url = getURL() + "/getProgress";
        try {
            String resultString = HttpUtils.openURL(url, false);
            // The reply "unknown" maps to null; any other reply is parsed by EngineStartProgress.
            if(resultString.equals("unknown")) {
                return null;
            }
            return new EngineStartProgress(resultString);
        } catch (java.io.IOException e) {
            //Any IOException treat as stopped.
            return new EngineStartProgress(0, "Stopped", "");
        }
    }

    private String getURL() {
        // Every HTTP call targets this address, so the engine must listen on the port stored in
        // its EngineGround.
        return "http://localhost:" + engineInfo.getPort();
    }

    @Override
    public EngineProcessState getState() throws Exception {
        // The OS check alone decides STOPPED. Once the process exists, an unreachable endpoint or
        // any reply other than "true" counts as STARTING.
        boolean running = operatingSystem.isEngineRunning(engineInfo.getEngineId());
        if (running) {
            String isStarted;
            try {
                isStarted = HttpUtils.openURL(getURL() + "/isStarted", false);
            } catch (Exception e) {
                return EngineProcessState.STARTING;
            }
            if(isStarted.equals("true")) {
                return EngineProcessState.STARTED;
            } else {
                return EngineProcessState.STARTING;
            }
        } else {
            return EngineProcessState.STOPPED;
        }
    }

    @Override
    public void killEngine() throws Exception {
        operatingSystem.killEngine(engineInfo.getEngineId());
    }

    @Override
    public void deleteEngine() {
        // Stops the console poller first, so it does not keep reading files that are about to be
        // deleted.
        finish();
        engineInfo.deleteEngine();
    }

    @Override
    public void executeEngineCommand(String command) throws Exception {
        operatingSystem.executeEngineCommand(engineInfo.getFile(), command);
    }

    @Override
    public List<Message> getConsole(String lastMessageId) throws Exception {
        return this.consoleReader.getConsole(lastMessageId);
    }

    @Override
    public byte[] handleStepRequest(String boxId, byte[] o) throws Exception {
        return HttpUtils.sendBytes(getURL() + "/handleStepRequest/" + boxId, o);
    }

    @Override
    public void registerHandler(MessageHandler messageHandler) {
        this.messageHandler = messageHandler;
        // Each call starts another thread, and all such threads share shouldStop and
        // lastMessageId. The loop polls once a second and ends on finish or on the first
        // exception, which is logged.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while(!shouldStop) {
                        List<Message> messages = getConsole(lastMessageId);
                        for(Message message : messages) {
                            messageHandler.message(message.getValue(), message.getType());
                            lastMessageId = message.getId();
                        }
                        Thread.sleep(1000L);
                    }
                } catch(Exception e) {
                    log.warn("", e);
                }
            }
        });
        // Daemon, so the poller never keeps the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void finish() {
        shouldStop = true;
    }

    @Override
    public void backupData(String backupDestDirectory) throws Exception {
        File backupDir = new File(backupDestDirectory);
        if(!backupDir.exists()) {
            backupDir.mkdirs();
        }
        // Copies only the engine directory, not the persistence root.
        FileUtils.copyDirDeep(getRoot().getAbsolutePath(), backupDestDirectory);
    }

    @Override
    public File getRoot() {
        return engineInfo.getFile();
    }

    @Override
    public byte[] readFile(String name) throws Exception {
        return engineInfo.readFile(name);
    }

    @Override
    public String getEngineId() {
        return engineInfo.getEngineId();
    }

    @Override
    public byte[] getJstack() throws Exception {
        String pid = operatingSystem.getPid(engineInfo.getEngineId());
        return operatingSystem.generateJstack(pid);
    }

    @Override
    public String checkRuntimeVersion() throws Exception {
        String releaseJavaVersion = engineInfo.getReleaseJavaVersion();
        String actualRuntimeVersion = engineInfo.getActualRuntimeVersion();
        String result = JavaVersionChecker.checkJavaVersion(actualRuntimeVersion, releaseJavaVersion);
        // If the checker's message equals the stored ignored value, the warning is suppressed.
        // With no ignore file the stored value is "", so an empty result stays empty.
        if (Objects.equals(result, getJavaIgnore())){
            return ""; //user ignored this particular version check
        }
        return result;
    }

    private File getIgnoreFile() {
        File persistenceRoot = engineInfo.getPersistenceRoot();
        // The ignore file lives in the persistence root, so it survives a redeploy that rewrites
        // the engine directory.
        return new File(persistenceRoot.getAbsolutePath()+"/.javaIgnoreVersion");
    }

    private String getJavaIgnore() throws Exception {
        File f = getIgnoreFile();
        if (!f.exists()){
            return "";
        }
        return FileUtils.loadFileToString(f).trim();
    }

    @Override
    public void confirmJavaVersion(String version) throws Exception {
        File ignoreFile = getIgnoreFile();
        if(!ignoreFile.exists()) {
            // The file is created even when no version is given, and createNewFile fails if the
            // persistence root does not exist.
            if (!ignoreFile.createNewFile()) {
                throw new IOException("Could not create ignore file!");
            }
        }

        // A null or empty version leaves the file as it is, keeping any earlier version.
        if(version==null || version.isEmpty()){
            return;
        }
        // FileWriter overwrites, so only the most recently confirmed version is ignored.
        try (FileWriter myWriter = new FileWriter(ignoreFile)) {
            myWriter.write(version);
        }
    }

    public void verifyRelease() throws Exception {
        String releaseName = engineInfo.getReleaseName();
        // Engines without a release name, such as those made by newProjectEngine, are not
        // verified.
        if (releaseName != null && !releaseName.isEmpty()) {
            operatingSystem.verifyRelease(engineInfo.getFile());
        }
    }

    public String getEngineName() {
        if (engineInfo ==null){
            return null;
        }
        return engineInfo.getName();
    }

    public EngineFeatures getEngineFeatures() {
        if (engineInfo ==null){
            // Falls back to a default EngineFeatures when there is no engine or reading the
            // features fails, so callers never get null.
            return new EngineFeatures();
        }
        try {
            return engineInfo.getEngineFeatures();
        } catch (Exception e){
            log.error("Error while getting engine features:", e);
        }
        return new EngineFeatures();
    }

    public Set<K8sSecret> getSecrets() throws IOException, SAXException, TransformerException {
        Set<K8sSecret> secrets = new HashSet<>();
        File root = getRoot();
        //find profile.xml
        File profileXml = new File(root, "profile.xml");
        // profile.xml must be in the engine directory; otherwise an IOException is thrown.
        if(!profileXml.exists()){
            throw new IOException("profile.xml not found");
        }
        Node document = DOMUtils.parseFile(profileXml.getAbsolutePath()).getDocumentElement();
        List<Node> children = DOMUtils.getNodeChilds(document);
        for(Node child : children) {

            // Only direct children of the root element are examined. Each one's inner XML is
            // trimmed and must match K8S_SECRETS_PATTERN as a whole.
            String nodeValue = DOMUtils.getInnerNodeXml(child);
            if(nodeValue.isEmpty()) {
                continue;
            }
            nodeValue=nodeValue.trim();
            Matcher matcher = WorldsBindingConstants.K8S_SECRETS_PATTERN.matcher(nodeValue);
            if(matcher.matches()) {
                // isDir is true only when the named group is exactly "-dir". The trimmed text is
                // kept as the secret string, so duplicate entries collapse in the set.
                boolean isDir = Objects.equals(matcher.group("isDir"), "-dir");
               String secretName = matcher.group("secretName");
               String itemName = matcher.group("itemName");
                secrets.add(new K8sSecret(isDir, secretName, itemName, nodeValue));
            }
        }
        return secrets;
    }
}
