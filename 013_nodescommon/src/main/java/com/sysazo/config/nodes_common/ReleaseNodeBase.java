/*
 * Implements a release node's remote operations on deployed engines, resolving each engine through
 * the engines ground and delegating to the storages, operating system, engine process wrappers and
 * optional auditor that subclasses supply through the abstract getters. Jars and config folders
 * are checked against the storage filters and uploaded first, and deployDeployment then stops any
 * running instance, builds a fresh engine from those stored files and writes its start scripts.
 * Process control goes through LocalEngineRun and AsyncEngineProcess wrappers built anew on each
 * call, so this class keeps no process state of its own.
 */
package com.sysazo.config.nodes_common;

import com.sysazo.config.api.AsyncEngineProcess;
import com.sysazo.config.api.Deployment;
import com.sysazo.config.api.EngineGround;
import com.sysazo.config.api.EngineProcess;
import com.sysazo.config.api.EngineProcessState;
import com.sysazo.config.api.EngineRun;
import com.sysazo.config.api.EnginesGround;
import com.sysazo.config.api.LocalEngineRun;
import com.sysazo.config.api.SyncEngineProcess;
import com.sysazo.config.api.TransferableFileStorage;
import com.sysazo.config.api.UserInfo;
import com.sysazo.config.api.WorldBindingUtils;
import com.sysazo.config.api.hub.ConfigDir;
import com.sysazo.config.api.hub.JarRecord;
import com.sysazo.config.api.release.ReleaseVerifier;
import com.sysazo.config.api.system.OperatingSystem;
import com.sysazo.config.auditor.DeploymentsAuditorActions;
import com.sysazo.config.auditor.DeploymentsAuditorClient;
import com.sysazo.config.jgate.annotations.GateMethod;
import com.sysazo.config.jgate.annotations.HandleProgress;
import com.sysazo.config.jgate.exceptions.GateUserErrorException;
import com.sysazo.config.utils.ZipUtil;
import com.sysazo.config.jgate.proxy.ServiceCallMethodHandler;
import com.sysazo.config.utils.streams.SizedInputStream;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no fields apart from the logger; every collaborator comes from the abstract getters, which
 * may be called several times in one request.
 */
public abstract class ReleaseNodeBase implements ReleaseNodeBaseInt{
    
    private static final Logger log = LoggerFactory.getLogger(ReleaseNodeBase.class);

    /**
     * The auditor client may be null; deployDeployment and removeDeployment skip auditing in that
     * case.
     */
    abstract public DeploymentsAuditorClient getAuditorClient();
    abstract public EnginesGround getEnginesGround();
    abstract public OperatingSystem getOperatingSystem();
    abstract public String getJavaBinDir();
    abstract public TransferableFileStorage getJarStorage();
    abstract public TransferableFileStorage getDirStorage();

    @Override
    @GateMethod
    public List<JarRecord> getMissingJars(List<JarRecord> jars) throws Exception {
        // The answer comes entirely from the jar storage's filter over the given records.
        return getJarStorage().filter(jars);
    }

    @Override
    @GateMethod
    public List<ConfigDir> getMissingFolders(List<ConfigDir> folders) throws Exception {
        return getDirStorage().filter(folders);
    }
    
	@Override
	@GateMethod
	public String getEngineIdByExternalId(String deploymentExternalId) throws Exception {
		// Looks the engine up by deployment external ID and returns its internal engine ID.
		return getEnginesGround().getEngineByExternalId(deploymentExternalId).getEngineId();
	}
    
    
    
	@Override
	@GateMethod
    @HandleProgress
    public void runProcessSync(String engineId, UserInfo userInfo, ServiceCallMethodHandler handler) throws Exception {
        EngineRun run = getLocalEngineRun(engineId);
        // Flag shared with the progress thread; clearing it in the finally block ends that
        // thread's loop after at most one more sleep of about a second.
        AtomicBoolean runHandlerKeepAlive = new AtomicBoolean(true);

        // Reports 50 percent progress about once per second for as long as the synchronous process
        // runs.
        Thread t = new Thread(() -> {
            while(runHandlerKeepAlive.get()) {
                try {
                    Thread.sleep(1000);
                    handler.callingMethodInProgress(50, "Running SQL generation");
                } catch (InterruptedException e) {
                    // An interrupt only cuts the current sleep short; the loop keeps going until
                    // the flag is cleared.
                    log.debug("Interrupted");
                }
            }
        });
        // Daemon, so a thread still sleeping never keeps the JVM from exiting.
        t.setDaemon(true);
        t.start();

        SyncEngineProcess proc = new SyncEngineProcess(run);
        try {
            proc.startProcess(userInfo);
        } catch (Exception e) {
            // The exception is logged here and rethrown unchanged to the gate caller.
            log.error("error while running sync process", e);
            throw e;
        } finally {
            // Runs on success and failure alike, so the progress thread stops in both cases.
            runHandlerKeepAlive.set(false);
        }

    }

    @Override
    @GateMethod
    public String getConsole(String engineId) throws Exception {
        // Builds a fresh process wrapper for the engine and reads its console text.
        return getProcess(engineId).getConsole();
    }
    
    /**
     * Nasazuje deployment na Release Node. Zastaví případně běžící instanci, umístí adresáře a jar soubory
     * a vygeneruje spouštěcí skripty.
     * @param deploymentExternalId externí ID nasazovaného deploymentu
     * @param deployment nasazovaný deployment
     * @param userInfo Informace o uživateli, který deployment nasazuje
     * @return {@link Boolean} true, pokud byla existující instance zastavena
     */
    @Override
    @GateMethod
    public Boolean deployDeployment(String deploymentExternalId, Deployment deployment, UserInfo userInfo) throws Exception{
        // The reserved ID "extras" is rejected before anything is stopped or written, so
        // deployDeployment("extras", ...) fails with a user error and leaves the node untouched.
        if (Objects.equals("extras", deploymentExternalId)) {
            throw new GateUserErrorException("Deployment cannot have ID \"extras\"");
        }
        final EnginesGround enginesGround = getEnginesGround();
        final OperatingSystem operatingSystem = getOperatingSystem();
        final DeploymentsAuditorClient auditorClient = getAuditorClient();
        final TransferableFileStorage jarsStorage = getJarStorage();
        final TransferableFileStorage dirStorage = getDirStorage();
        
    	// Returned to the caller; it becomes true only if the lookup and stopProcess both complete
    	// without an exception.
    	boolean updated = false;
        log.info("Deploying deployment {} by user {}", deployment.getName(), userInfo.getConfiguratorHubUser());
        
        // Any exception in this block, from the lookup or from stopping, is logged at info level
        // and swallowed, so deployment continues with updated still false.
        try {
        	EngineGround engineOnGround = enginesGround.getEngineByExternalId(deploymentExternalId);
        	EngineRun localRun = new LocalEngineRun(operatingSystem, engineOnGround);
        	EngineProcess pproc = new AsyncEngineProcess(localRun);
        	if (pproc.getState() != EngineProcessState.STOPPED) { // Posilame jstack pouze pokud proces skutecne probihal
        		sendJstack(engineOnGround.getEngineId());
        	}
        	pproc.stopProcess(userInfo);
            
        	updated = true;
        } catch (Exception e) {
			log.info("error while stopping running engine", e);
        }

        
        List<JarRecord> jars = deployment.getJars();
        // Attaches each record's file from the jar storage so that ReleaseVerifier can check the
        // whole list.
        for (JarRecord jar : jars) {
            File found = getJarStorage().get(jar);
            jar.setJarFile(found, false);
        }

        // Runs after the old process was stopped but before newEngine, so a verification failure
        // throws with no new engine instance created.
        ReleaseVerifier.verify(jars);
        EngineGround engineInstance = enginesGround.newEngine(
                deploymentExternalId,
                deployment.getName(),
                deployment.getReleaseName(),
                getJavaBinDir(),
                deployment.getJavaSupportedVersion(),
                deployment.getReleaseFeatures()
        );
        if (auditorClient != null) {
            auditorClient.auditDeployment(engineInstance, deployment, userInfo);
        }
        
        // Složky deploymentu
        final File engineFile = engineInstance.getFile();
        // Places the deployment's config folders, taken from the directory storage, into the new
        // engine's directory.
        WorldBindingUtils.deployDeploymentToFolder(engineFile, deployment, dirStorage);

        // JARy dané Release Verze
        File jarsFile = new File(engineInstance.getFile(), "jars");
        // The jars subfolder of the engine directory receives the release jars.
        jarsFile.mkdir();
        // The scripts are built from the engine ID, directory and persistence root, the result of
        // deployJarsToFolder, and the deployment's Java options and program arguments.
        operatingSystem.createScripts(
                engineInstance.getEngineId(),
                engineInstance.getFile(),
                engineInstance.getFile().getAbsolutePath(),
                engineInstance.getPersistenceRoot().getAbsolutePath(),
                WorldBindingUtils.deployJarsToFolder(jarsFile, deployment.getJars(), jarsStorage),
                false,
                deployment.getJavaOpts(),
                deployment.getProgramArgsAsString()
        );
        return updated;
    }

    /**
     * Stáhne zazipované folder \SQL_UPGRADES\[folderName] z dané instance
     * @param deploymentExternalId ID deploymentu
     * @param folderName název adresáře pro stažení
     * @return SizedInputStream, prázdný pokud adresář neexistuje
     */
    @Override
    @GateMethod
    public SizedInputStream downloadSqlUpgradeScripts(String deploymentExternalId, String folderName) throws Exception {
        EngineGround engine = getEnginesGround().getEngine(deploymentExternalId);
        File root = engine.getPersistenceRoot();
        File upgradesRoot = new File(root, "SQL_UPGRADES");
        File sqlUpgrades = new File(upgradesRoot, folderName);
        // Comparing canonical paths rejects names such as "../other" that resolve outside
        // SQL_UPGRADES, while a plain name such as "v2" passes.
        if (!sqlUpgrades.getCanonicalFile().toPath().startsWith(upgradesRoot.getCanonicalFile().toPath())) {
            throw new GateUserErrorException("Invalid folder name \"" + folderName + "\"");
        }
        // A missing folder yields an empty zero-length stream rather than an error.
        if (!sqlUpgrades.exists()) {
            return new SizedInputStream(new byte[0]);
        }
        // The whole folder is zipped into memory, so the stream's size is known up front.
        byte[] bytes = ZipUtil.zipDir(sqlUpgrades.getAbsolutePath());
        return new SizedInputStream(bytes);
    }

    @Override
    @GateMethod
    public void removeDeployment(String deploymentExternalId, UserInfo ui) throws Exception {
        EnginesGround enginesGround = getEnginesGround();
        EngineGround engine = enginesGround.getEngine(deploymentExternalId);
        log.info("Removing deployment {} by user {}", deploymentExternalId, ui.getConfiguratorHubUser());
        DeploymentsAuditorClient auditorClient = getAuditorClient();
        if (auditorClient != null) {
            // The audit is recorded before the stop and the delete, so it exists even if those
            // later steps fail.
            auditorClient.auditSimpleDeploymentAction(DeploymentsAuditorActions.ENGINE_REMOVE, engine, ui); // auditor nemusí být nastaven
        }
        // A failure to stop is only logged, so the engine is deleted regardless.
        try {
			getProcess(deploymentExternalId).stopProcess(ui);
		} catch (Exception e) {
			log.error("Error while stopping Engine process '{}'", deploymentExternalId, e);
		}
        engine.deleteEngine();

        // Separately deletes an entry named after the external ID directly under the engines
        // ground root, when one exists.
        File logFile = new File(enginesGround.getRoot(), deploymentExternalId);
        if (logFile.exists()) {
            logFile.delete();
        }
    }

    @Override
    @GateMethod
    public void uploadJar(JarRecord jarCoords, SizedInputStream in) throws Exception {
        // Writes the stream into the jar storage under these coordinates, where deployDeployment
        // later looks the jar up with get.
        getJarStorage().put(jarCoords, in, null);
    }

    @Override
    @GateMethod
    public void uploadDir(ConfigDir configDir, SizedInputStream in) throws Exception {
        // Writes into the directory storage that deployDeploymentToFolder reads from during
        // deployDeployment.
        getDirStorage().put(configDir, in, null);
    }
    
    /**
     * Getter procesu pro dané ID
     * @param id ID enginu
     * @return EngineProcess / AsyncEngineProcess
     */
    protected EngineProcess getProcess(String id) throws Exception {
        // Builds a new wrapper on every call; no instance is cached or shared between calls.
        return new AsyncEngineProcess(getLocalEngineRun(id));
    }
    
    /**
     * Vytvoří lokální engine run instanci
     * @param id ID enginu
     * @return LocalEngineRun
     */
    protected LocalEngineRun getLocalEngineRun(String id) throws Exception {
        // Resolves the engine with getEngine, whereas deployDeployment looks engines up with
        // getEngineByExternalId.
        return new LocalEngineRun(getOperatingSystem(), getEnginesGround().getEngine(id));
    }
    
    /**
     * Stub na metodu zasilající globalní Jstack.
     * Aktuálně použitá, pokud instalujeme instanci na už běžící instanci.
     * @param engineId ID enginu
     */
    protected void sendJstack(String engineId) {
    } 

}
