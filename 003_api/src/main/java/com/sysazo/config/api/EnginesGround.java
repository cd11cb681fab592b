/*
 * Keeps a registry of engines on disk. Each subdirectory of the configured deployments directory
 * that holds an engine.xml is one engine, and its persistent data sits in a sibling directory
 * named with the "@persistent" suffix. newEngine picks a control port from the configured range,
 * wipes and recreates the engine directory, and writes engine.xml. getEngines rebuilds every
 * EngineGround from those files on each call, so lookups and deleteEngine act on the current disk
 * state. Start listeners registered here are attached to each EngineGround as it is loaded.
 */
package com.sysazo.config.api;

import com.sysazo.config.api.system.OperatingSystem;
import com.sysazo.config.api.system.OperatingSystemFactory;
import com.sysazo.config.settings.SettingsProvider;
import com.sysazo.config.utils.DOMUtils;
import com.sysazo.config.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

public class EnginesGround {
    private static final Logger log = LoggerFactory.getLogger(EnginesGround.class);
    private final SettingsProvider provider;
    private static final String PERSISTENT_DIR_SUFFIX = "@persistent";
    /**
     * Listeners are attached inside getEngines, so one added later reaches only EngineGround
     * objects loaded after it was added.
     */
    private List<Consumer<Process>> startListeners = new ArrayList<>();

    public EnginesGround(SettingsProvider provider) {
        this.provider = provider;
    }

    public void addStartListener(Consumer<Process> startListener) {
        startListeners.add(startListener);
    }

    /**
     * Synchronized together with deleteEngine, so on one instance a create and a delete never
     * interleave their directory scan and rewrite.
     */
    public synchronized EngineGround newEngine(String externalId, String name, String releaseName, String javaBinDir, String releaseJavaVersion, EngineFeatures engineFeatures) throws Exception {
        EngineGround originalEngine = null;

        try {
            // Redeploying the same external id keeps the previous engine id and port. A null or
            // unknown id makes the lookup throw; that exception is swallowed, so a fresh engine is
            // created.
            originalEngine = getEngineByExternalId(externalId);
        } catch (Exception ignored) {}

        List<EngineGround> infos = getEngines();
        // Scans upward from the minimum port: with a minimum of 9000 and engines on 9000 and 9001,
        // the loop settles on 9002, and passing the maximum throws. The scan also runs when the
        // old port is reused below.
        int newPort = provider.getSettings().getMinEngineControlPort();
        while (true) {
            boolean freePort = checkPort(newPort, infos);
            if(freePort){
                break;
            }
            newPort++;
            if(newPort > provider.getSettings().getMaxEngineControlPort()) {
              throw new Exception("No free port available for control interface");
            }

        }
        String engineDirName = externalId;
        if(engineDirName == null) {
            // With no external id, the directory is named after the port, e.g. engine_9002, and
            // the persistent directory becomes engine_9002@persistent.
            engineDirName = "engine_" + newPort;
        }

        EngineGround engineInfo = new EngineGround(this);
        engineInfo.setEngineId(originalEngine != null ? originalEngine.getEngineId() : UUID.randomUUID().toString());
        engineInfo.setFile(new File(getRoot(), engineDirName));
        engineInfo.setPersistenceRoot(new File(getRoot(), engineDirName + PERSISTENT_DIR_SUFFIX));
        engineInfo.setPort(originalEngine != null ? originalEngine.getPort() : newPort);
        engineInfo.setName(name);
        engineInfo.setReleaseName(releaseName);
        engineInfo.setExternalId(externalId);
        engineInfo.setUserInfo(UserInfoProvider.getUserInfo());
        engineInfo.setDeployed(new Date());
        engineInfo.setReleaseJavaVersion(releaseJavaVersion);
        engineInfo.setPathToJavaBinDir(javaBinDir);

        // Only the engine directory is wiped and the persistence directory is kept, so persistent
        // data survives a redeploy under the same directory name.
        if(engineInfo.getFile().exists()) {
            FileUtils.deleteDir(engineInfo.getFile());
        }

        engineInfo.getFile().mkdirs();
        engineInfo.getPersistenceRoot().mkdirs();

        File file = new File(engineInfo.getFile(), "engine.xml");
        // getEngines and constructInfo recognise an engine only by this file, so it must be
        // written before the engine is usable.
        FileUtils.saveBytesToFile(file, engineInfo.saveToXml().getBytes("UTF-8"));

        engineInfo.createReleaseFeatures(engineFeatures);
        return engineInfo;
    }

    /**
     * Creates an engine inside a project directory rather than under getRoot(), with fixed names
     * instead of a port search. A null engineNumber, or one below 2, yields port 8981, folder run,
     * persistence_root and id PROJECT_ID; engineNumber 3 yields 8984, run3, persistence_root3 and
     * PROJECT_ID_3.
     */
    public EngineGround newProjectEngine(File projectRoot, String name, String path, Integer engineNumber) throws Exception {
        // Base port and directory names
        int port = 8981;
        String runFolderName = "run";
        String persistentRootName = "persistence_root";
        String engineId = "PROJECT_ID";

        // Modify values based on engineNumber
        if (engineNumber != null && engineNumber >= 2) {
            port += engineNumber;
            runFolderName += engineNumber;
            persistentRootName += engineNumber;
            engineId = String.format("%s_%d", engineId, engineNumber);
        }

        EngineGround engineInfo = new EngineGround(this);
        engineInfo.setEngineId(engineId);
        engineInfo.setFile(new File(projectRoot, runFolderName));
        engineInfo.setName(name);
        engineInfo.setPersistenceRoot(new File(projectRoot, persistentRootName));
        engineInfo.setPort(port);

        if (engineInfo.getFile().exists()) {
            FileUtils.deleteDir(engineInfo.getFile());
        }

        // mkdir, not mkdirs, so projectRoot must already exist; the persistence folder is not
        // created here.
        engineInfo.getFile().mkdir();

        File file = new File(engineInfo.getFile(), "engine.xml");
        FileUtils.saveBytesToFile(file, engineInfo.saveToXml().getBytes("UTF-8"));

        File redeployTxt = new File(engineInfo.getFile(), "redeploy.txt");
        // redeploy.txt holds the given path in UTF-8, next to engine.xml.
        FileUtils.saveBytesToFile(redeployTxt, path.getBytes("UTF-8"));
        return engineInfo;
    }



    /**
     * A port counts as free only if no engine loaded from the deployments directory uses it.
     */
    private boolean checkPort(int port, List<EngineGround> infos) {
        for(EngineGround engineInfo : infos) {
            if(engineInfo.getPort() == port) {
                return false;
            }
        }
        return true;
    }

    public List<EngineGround> getEngines() {
        // listFiles returns null when the root does not exist or cannot be read, which yields an
        // empty list.
        File[] files = getRoot().listFiles();
        if(files == null) {
            return new ArrayList<>();
        }
        List<EngineGround> ret = new ArrayList<>();
        for(File file : files) {
            if(file.isDirectory()) {
                try {
                    EngineGround engineInfo = constructInfo(file);
                    if(engineInfo != null) {
                        for(Consumer<Process> startListener : startListeners) {
                            engineInfo.addStartConsumer(startListener);
                        }
                        ret.add(engineInfo);
                    }
                } catch (Exception e) {
                    log.warn("Get engines exception", e);
                }
            }
        }
        return ret;
    }

    public EngineGround getEngine(String engineId) throws Exception {
        List<EngineGround> engines = getEngines();
        for(EngineGround engineGround : engines) {
            if(engineGround.getEngineId().equals(engineId)) {
                return engineGround;
            }
        }
        // No engine with exactly this id throws, rather than returning null.
        throw new Exception("Unknown id");
    }

    public EngineGround getEngineByExternalId(String externalId) throws Exception {
        List<EngineGround> engines = getEngines();
        for(EngineGround engineGround : engines) {
            // Engines without an external id are skipped, so a null argument never matches and
            // always throws.
            if(engineGround.getExternalId() != null) {
                if(engineGround.getExternalId().equals(externalId)) {
                    return engineGround;
                }
            }
        }
        throw new Exception("Unknown external id");
    }

    private EngineGround constructInfo(File engineRoot) throws Exception {
        File file = new File(engineRoot, "engine.xml");
        // Directories without engine.xml are not engines and are left out by getEngines.
        if(!file.exists()) {
            return null;
        }

        Node node = DOMUtils.parseFile(file.getAbsolutePath()).getDocumentElement();
        EngineGround newEngineInfo = new EngineGround(this);
        newEngineInfo.loadFromXml(node);
        newEngineInfo.setFile(engineRoot);
        // The persistence root is derived from the directory name, not read from the XML, matching
        // the naming used by newEngine.
        newEngineInfo.setPersistenceRoot(new File(engineRoot.getParentFile(), engineRoot.getName() + PERSISTENT_DIR_SUFFIX));
        return newEngineInfo;
    }

    public synchronized void deleteEngine(String engineId) {
        List<EngineGround> infos = getEngines();
        for(EngineGround engineInfo : infos) {
            // Only the first engine with the id is deleted; an unknown id does nothing.
            if(engineInfo.getEngineId().equals(engineId)) {
                FileUtils.deleteDir(engineInfo.getFile());
                if(engineInfo.getPersistenceRoot().exists()) {
                    // Keeps the whole deployments directory from being deleted if a persistence
                    // root resolves to it.
                    if(!engineInfo.getPersistenceRoot().equals(getRoot())) {
                        FileUtils.deleteDir(engineInfo.getPersistenceRoot());
                    }
                }
                return;
            }
        }
    }

    public synchronized OperatingSystem getOperatingSystem() throws Exception {
        return OperatingSystemFactory.getCurrentOperatingSystem(provider);
    }

    /**
     * Read from settings on every call, so a changed deployments directory takes effect at the
     * next scan.
     */
    public File getRoot() {
        return new File(provider.getSettings().getDeploymentsDir());
    }
}
