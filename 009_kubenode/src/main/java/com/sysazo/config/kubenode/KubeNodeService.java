/*
 * Runs a node that deploys solutions to Kubernetes namespaces and lets callers inspect and control
 * what runs there; most remote methods resolve a connector by name and use that connector's
 * cluster client. The main path is deploySolution. It uploads jars, config dirs and per-deployment
 * zip packages to S3 under content-derived names, fills the solution yaml's placeholders and hands
 * the yaml to an update or reinstall strategy. It then reports the deployment to the auditor
 * client. Other methods list, describe, delete and scale cluster objects, or reach into pods
 * through ExecService, Copy, PodTerminals and a fresh PodEngineRun per call. Failures are usually
 * written to the node console by handleException and then rethrown, and many state-changing
 * methods call checkReadonly first.
 */
package com.sysazo.config.kubenode;

import com.sysazo.config.api.Deployment;
import com.sysazo.config.api.DeploymentNodeProxy;
import com.sysazo.config.api.EngineGround;
import com.sysazo.config.api.EngineProcessState;
import com.sysazo.config.api.EnginesGround;
import com.sysazo.config.api.FileInfo;
import com.sysazo.config.api.K8sSecret;
import com.sysazo.config.api.LocalEngineRun;
import com.sysazo.config.api.Message;
import com.sysazo.config.api.Solution;
import com.sysazo.config.api.TransferableFileStorage;
import com.sysazo.config.api.UserInfo;
import com.sysazo.config.api.UserInfoProvider;
import com.sysazo.config.api.WorldBindingUtils;
import com.sysazo.config.api.WorldsBindingConstants;
import com.sysazo.config.api.appinfo.Jar;
import com.sysazo.config.api.assets.AssetsUtils;
import com.sysazo.config.api.cloud.KubeEntityInfo;
import com.sysazo.config.api.cloud.KubeEntityInfoType;
import com.sysazo.config.api.cloud.KubeEvent;
import com.sysazo.config.api.cloud.PodStatus;
import com.sysazo.config.api.cloud.config.KubeConnectorConfigurationDTO;
import com.sysazo.config.api.console.ConsoleReader;
import com.sysazo.config.api.exception.UserErrorException;
import com.sysazo.config.api.hub.ConfigDir;
import com.sysazo.config.api.hub.ContainerImageURL;
import com.sysazo.config.api.hub.JarRecord;
import com.sysazo.config.api.system.OperatingSystem;
import com.sysazo.config.api.system.OperatingSystemFactory;
import com.sysazo.config.api.system.OperatingSystemType;
import com.sysazo.config.api.update.UpdateUtils;
import com.sysazo.config.api.version.VersionParser;
import com.sysazo.config.auditor.DeploymentsAuditorClient;
import com.sysazo.config.auditor.DeploymentsAuditorClientFactory;
import com.sysazo.config.auditor.api.DeploymentsAuditorConfiguration;
import com.sysazo.config.auditor.api.KubernetesTarget;
import com.sysazo.config.console.ConsoleWriter;
import com.sysazo.config.console.DefaultConsoleWriter;
import com.sysazo.config.jgate.annotations.GateClass;
import com.sysazo.config.jgate.annotations.GateMethod;
import com.sysazo.config.jgate.annotations.HandleProgress;
import com.sysazo.config.jgate.exceptions.GateUserErrorException;
import com.sysazo.config.kubenode.configuration.KubeNodeConfiguration;
import com.sysazo.config.kubenode.configuration.KubeNodeConnectorStorage;
import com.sysazo.config.kubenode.configuration.connector.DockerRegistryConfiguration;
import com.sysazo.config.kubenode.configuration.connector.KubeNodeConnectorConfiguration;
import com.sysazo.config.kubenode.deploy.ApplyDeployStrategy;
import com.sysazo.config.kubenode.deploy.DeployStrategy;
import com.sysazo.config.kubenode.deploy.RedeployAllStrategy;
import com.sysazo.config.kubenode.handlers.ConfigMapHandler;
import com.sysazo.config.kubenode.handlers.SecretHandler;
import com.sysazo.config.kubenode.terminals.PodTerminals;
import com.sysazo.config.nodes_common.ReleaseNodeBase;
import com.sysazo.config.s3cli.AesAwsS3Storage;
import com.sysazo.config.s3cli.ObjectStorage;
import com.sysazo.config.utils.FileUtils;
import com.sysazo.config.utils.StreamUtils;
import com.sysazo.config.utils.StringUtils;
import com.sysazo.config.utils.ZipUtil;
import com.sysazo.config.jgate.proxy.ServiceCallMethodHandler;
import com.sysazo.config.utils.streams.SizedInputStream;
import com.sysazo.config.version.Version;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.kubernetes.client.Copy;
import io.kubernetes.client.common.KubernetesObject;
import io.kubernetes.client.openapi.ApiClient;
import io.kubernetes.client.openapi.ApiException;
import io.kubernetes.client.openapi.JSON;
import io.kubernetes.client.openapi.apis.AppsV1Api;
import io.kubernetes.client.openapi.apis.CoreV1Api;
import io.kubernetes.client.openapi.apis.NetworkingV1Api;
import io.kubernetes.client.openapi.apis.StorageV1Api;
import io.kubernetes.client.openapi.models.CoreV1Event;
import io.kubernetes.client.openapi.models.CoreV1EventList;
import io.kubernetes.client.openapi.models.V1ConfigMap;
import io.kubernetes.client.openapi.models.V1Deployment;
import io.kubernetes.client.openapi.models.V1DeploymentList;
import io.kubernetes.client.openapi.models.V1DeploymentSpec;
import io.kubernetes.client.openapi.models.V1Ingress;
import io.kubernetes.client.openapi.models.V1IngressList;
import io.kubernetes.client.openapi.models.V1ObjectMeta;
import io.kubernetes.client.openapi.models.V1PersistentVolume;
import io.kubernetes.client.openapi.models.V1PersistentVolumeClaim;
import io.kubernetes.client.openapi.models.V1PersistentVolumeClaimList;
import io.kubernetes.client.openapi.models.V1PersistentVolumeList;
import io.kubernetes.client.openapi.models.V1Pod;
import io.kubernetes.client.openapi.models.V1PodCondition;
import io.kubernetes.client.openapi.models.V1PodList;
import io.kubernetes.client.openapi.models.V1PodStatus;
import io.kubernetes.client.openapi.models.V1Secret;
import io.kubernetes.client.openapi.models.V1SecretList;
import io.kubernetes.client.openapi.models.V1Service;
import io.kubernetes.client.openapi.models.V1ServiceList;
import io.kubernetes.client.openapi.models.V1StatefulSet;
import io.kubernetes.client.openapi.models.V1StatefulSetList;
import io.kubernetes.client.openapi.models.V1StatefulSetSpec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the KubeApiProvider for the helpers it builds: ExecService receives this instance, so
 * command execution in pods gets its ApiClient through getApi below.
 */
@GateClass(DeploymentNodeProxy.class)
public class KubeNodeService extends ReleaseNodeBase implements KubeApiProvider {

    private static final Logger log = LoggerFactory.getLogger(KubeNodeService.class);


    private final File rootDir;
    private final OperatingSystem operatingSystem;
    private final EnginesGround enginesGround;
    /**
     * Node-wide settings: storage roots, jar and dir storage, devel and read-only flags, and the
     * update path. Many methods declare a local KubeNodeConnectorConfiguration also named
     * configuration, which shadows this field, so check which one a line reads before changing it.
     */
    private KubeNodeConfiguration configuration;
    /**
     * Source of every per-connector configuration; each method that takes a connectorName resolves
     * it here on every call, so edits to a connector apply to the next call without restarting the
     * node.
     */
    private final KubeNodeConnectorStorage connectorStorage;

    /**
     * Writes the node's own console under configuration.getConsoleRoot(); readConsole serves it
     * back through consoleReader, which reads the same directory.
     */
    private ConsoleWriter consoleWriter;
    private ConsoleReader consoleReader;


    /**
     * Runs commands inside pods; listFiles, deleteFile, newFolderOnPod, exec and every
     * PodEngineRun made by getRun share this one instance.
     */
    private ExecService execService;

    /**
     * Holds open pod terminal sessions, addressed by the string newTerminal returns; readTerminal,
     * writeTerminal and closeTerminal must pass that same id.
     */
    private PodTerminals podTerminals;
    private final DeploymentsAuditorClient auditorClient;


    /**
     * Checked by startUpdateVersion, which refuses to start while it is true, and cleared by
     * skipUpdateVersion.
     */
    private boolean updating;

    /**
     * Allows one deploySolution at a time across all connectors; deploySolution takes it with
     * tryLock, so a second caller fails at once instead of queueing.
     */
    private final ReentrantLock deploymentLock = new ReentrantLock();

    /**
     * The order matters: the console directory has to exist before the writer and reader open it,
     * and ExecService needs the writer already built. The auditor client is created last, from the
     * node configuration.
     */
    public KubeNodeService(File rootDir, KubeNodeConfiguration configuration,
            KubeNodeConnectorStorage connectorStorage) throws Exception {
        this.rootDir = rootDir;
        this.configuration = configuration;
        this.connectorStorage = connectorStorage;
        // DefaultConsoleWriter and ConsoleReader both work inside this directory, so it is created
        // first.
        FileUtils.ensureDirectory(configuration.getConsoleRoot());
        consoleWriter = new DefaultConsoleWriter(configuration.getConsoleRoot(), "console");
        consoleReader = new ConsoleReader(configuration.getConsoleRoot());
        consoleWriter.message("************************************", "info");
        consoleWriter.message("Kube Node 1.0 started", "info");
        consoleWriter.message("************************************", "info");

        execService = new ExecService(this, configuration, consoleWriter);
        podTerminals = new PodTerminals();
        // The OS is detected from the host settings and stored for getOperatingSystem;
        // deploySolution does not use it and picks Unix explicitly for the packages it builds.
        operatingSystem = OperatingSystemFactory.getCurrentOperatingSystem(configuration.getSettingsProvider());
        enginesGround = new EnginesGround(configuration.getSettingsProvider());


        // Always yields a client, a dummy one when auditing is off, so deploySolution can call
        // auditSolutionDeployment without a null check.
        auditorClient = createAuditorClient(this.configuration);
    }

    /**
     * Returns the named connector's settings as a DTO, read straight from connectorStorage with no
     * cluster call.
     */
    @GateMethod
    public KubeConnectorConfigurationDTO getConfiguration(final String connectorName) throws Exception {
        return connectorStorage.getCloudConnectorConfiguration(connectorName);
    }

    /**
     * The storage call takes originalHash before the DTO, which is a different order from this
     * method's parameters; keep that in mind when changing either signature.
     */
    @GateMethod
    public boolean saveConnectorConfiguration(final String connectorName, final KubeConnectorConfigurationDTO dto,
            final String originalHash) throws Exception {
        return connectorStorage.saveKubeNodeConnectorConfiguration(connectorName, originalHash, dto);
    }

    @GateMethod
    public void newConnectorConfiguration(final String connectorName) throws Exception {
        connectorStorage.createNewConnectorConfiguration(connectorName);
    }

    /**
     * Removes the named connector's stored configuration; any cluster objects it deployed are left
     * as they are.
     */
    @GateMethod
    public void deleteConnectorConfiguration(final String connectorName) throws Exception {
        connectorStorage.deleteConnectorConfiguration(connectorName);

    }

    @GateMethod
    public void renameConnector(final String oldName, final String newName) throws Exception {
        connectorStorage.renameConnectorConfiguration(oldName, newName);
    }

    /**
     * Lists the events of the connector's namespace, newest last. Unlike most methods it does its
     * own lookup and null check instead of getConfigurationByName, but it throws the same
     * UserErrorException text.
     */
    @GateMethod
    public List<KubeEvent> getEvents(final String connectorName) throws Exception {
        final KubeNodeConnectorConfiguration configuration = connectorStorage.getKubeNodeConfiguration(connectorName);
        if (configuration == null) {
            throw new UserErrorException("Could not find Connector with name '" + connectorName + "'");
        }
        final ApiClient client = getApi(configuration);
        final CoreV1Api api = new CoreV1Api(client);
        final CoreV1EventList eventList =
                api.listNamespacedEvent(configuration.getKubernetesConfiguration().getNamespace()).execute();
        final List<KubeEvent> ret = new ArrayList<>();
        for (final CoreV1Event event : eventList.getItems()) {
            // Uses the last timestamp, falls back to the first, and keeps 0 when both are missing,
            // so such events get the 1970 epoch date and sort to the front.
            long epochMilli = 0;
            if (event.getLastTimestamp() != null) {
                epochMilli = event.getLastTimestamp().toInstant().toEpochMilli();
            } else if (event.getFirstTimestamp() != null) {
                epochMilli = event.getFirstTimestamp().toInstant().toEpochMilli();
            }
            final Date date = new Date(epochMilli);

            ret.add(new KubeEvent(date, event.getMetadata().getName(), event.getReason(), event.getMessage()));
        }

        // Sorts ascending by date; events with the same date are ordered by message text so the
        // result is stable between calls.
        Collections.sort(ret,
                new Comparator<KubeEvent>() {
                    @Override
                    public int compare(KubeEvent o1, KubeEvent o2) {
                        final int ret = o1.getDate().compareTo(o2.getDate());
                        if (ret == 0) {
                            return o1.getMessage().compareTo(o2.getMessage());
                        } else {
                            return ret;
                        }
                    }
                });
        return ret;
    }

    @GateMethod
    public List<String> getConnectors()throws Exception{
        return connectorStorage.getKubeNodeConnectors();
    }

    /**
     * Reports whether the connector's namespace already holds the config map that ConfigMapHandler
     * looks up; this method returns true exactly when the handler gives back a non-null map.
     */
    @GateMethod
    public Boolean isHieDeploymentPresent(final String connectorName) throws Exception {
        final KubeNodeConnectorConfiguration configuration = connectorStorage.getKubeNodeConfiguration(connectorName);
        if (configuration == null) {
            throw new UserErrorException("Could not find Connector with name '" + connectorName + "'");
        }
        final ConfigMapHandler configMapHandler = new ConfigMapHandler(getApi(configuration),
                configuration.getKubernetesConfiguration().getNamespace());
        final V1ConfigMap configMap = configMapHandler.getHieDeploymentConfigMap();
        return (configMap != null);
    }

    /**
     * Shared lookup for most gate methods: it turns an unknown connector name into a
     * UserErrorException before any cluster client is built.
     */
    private KubeNodeConnectorConfiguration getConfigurationByName(String connectorName) throws UserErrorException {
        final KubeNodeConnectorConfiguration configuration = connectorStorage.getKubeNodeConfiguration(connectorName);
         if (configuration == null) {
            throw new UserErrorException("Could not find Connector with name '" + connectorName + "'");
        }
        return configuration;
    }

    /**
     * Builds and uploads deployment packages, then applies the solution yaml to the connector's
     * cluster. Progress goes 0, 20 (devel mode only), 40, 60, 80, 100. The type must be "Update"
     * or "Reinstall". Returns true or throws; ApiException failures come back as
     * GateUserErrorException carrying the cluster's message.
     */
    @GateMethod
    @HandleProgress
    public Boolean deploySolution(Solution solution, String type, String connectorName, UserInfo userInfo,
            ServiceCallMethodHandler handler) throws Exception {
        // Runs outside the try, so a read-only node refuses before the lock is touched and nothing
        // is written to the error console.
        checkReadonly();
        try {
            KubeNodeConnectorConfiguration connectorConfiguration = getConfigurationByName(connectorName);
            // The connector lookup comes first, so an unknown name fails without taking the lock;
            // the finally block releases only a lock this thread holds.
            boolean lockOk = deploymentLock.tryLock();
            if (!lockOk) {
                throw new Exception("Another deploying already in progress");
            }
            handler.callingMethodInProgress(0, "Deployment initialization");

            consoleWriter.message("--------------------", "info");
            consoleWriter.message("Deploying Solution " + solution.getName(), "info");
            consoleWriter.message("--------------------", "info");

            // One bucket holds jars/, dirs/ and deployments/ keys; jarsBucket and dirsBucket below
            // are both set to this value.
            final String s3Bucket = connectorConfiguration.getS3Configuration().getS3Bucket();
            // Fails before any upload or temp file if a required secret is missing from the
            // namespace, so a rejected deploy leaves S3 untouched.
            checkRequiredSecretsExist(solution.getRequiredSecrets(), connectorConfiguration);
            String uuid = UUID.randomUUID().toString();
            // Each deploy gets its own UUID-named temp folder under the storage root, so
            // concurrent temp data cannot collide even though the lock already serialises deploys.
            File temp = FileUtils.ensureDirectory(configuration.getStorageRoot(), "temp/" + uuid);
            consoleWriter.message("Using Temp File " + temp.getAbsolutePath(), "info");
            // Maps each lowercased deployment name to the name of its uploaded zip; this is later
            // used to fill the "#name_STORAGE_PATH#" placeholders in the yaml.
            Map<String, String> fileReplaces = new HashMap<>();
            AesAwsS3Storage storage = connectorConfiguration.getS3Configuration().getStorage();
            String jarsTxt = null;
            String classPathTxt = null;

            String jarsBucket = s3Bucket;
            StringBuilder builder = new StringBuilder();
            boolean first = true;
            // Only in devel mode are the solution's own jars uploaded and a classpath.txt written;
            // otherwise classPathTxt stays null and jars.txt lists only the control jars.
            if (configuration.isDevelMode()) {
                handler.callingMethodInProgress(20, "Deploying engine jar files");
                StringBuilder classPathBuilder = new StringBuilder();
                List<JarRecord> jars = solution.getJars();
                for (JarRecord jar : jars) {
                    // S3 keys are built from the jar's cache name, so a jar already uploaded under
                    // that key is skipped rather than sent again.
                    String fileName = "jars/" + jar.toCacheName() + ".jar";
                    if (!storage.objectExist(jarsBucket, fileName)) {
                        File file = configuration.getJarStorage().get(jar);
                        consoleWriter.message("Uploading jar to S3: " + fileName, "info");
                        uploadToS3(storage, jarsBucket, fileName, file);
                        consoleWriter.message("OK", "info");
                    }
                    // Lines of jars.txt are newline-separated while the classpath uses ':'; with
                    // jars a and b the classpath becomes "../lib/a:../lib/b".
                    if (!first) {
                        builder.append("\n");
                        classPathBuilder.append(":");
                    }
                    builder.append("../lib/").append(jar.getName()).append("#").append(jar.toCacheName()).append(".jar");
                    classPathBuilder.append("../lib/").append(jar.getName());
                    first = false;
                }
                classPathTxt = classPathBuilder.toString();

            }

            // A local Unix OperatingSystem shadows the host-detected field, so the control jars
            // and generated scripts match the Unix flavour whatever the node runs on.
            OperatingSystem operatingSystem = OperatingSystemFactory.getOperatingSystem(OperatingSystemType.Unix);
            handler.callingMethodInProgress(40, "Deploying control interface jar files");
            for (Jar jar : operatingSystem.getApiJars()) {
                // The cache name joins name and hash, so a jar with the same name but new content
                // gets a new S3 key, for example ctl.jar with hash ab12 becomes
                // jars/ctl.jar-ab12.jar.
                String cacheName = jar.getName() + "-" + jar.getHash();
                String fileName = "jars/" + cacheName + ".jar";
                if (!storage.objectExist(jarsBucket, fileName)) {
                    // The jar is copied into the temp folder only when S3 lacks it, then uploaded
                    // from there.
                    operatingSystem.copyJar(temp, jar.getName());
                    consoleWriter.message("Uploading control jar to S3: " + fileName, "info");
                    uploadToS3(storage, jarsBucket, fileName, new File(temp, jar.getName()));
                    consoleWriter.message("OK", "info");
                }
                // first is shared with the devel-mode loop, so control-jar lines follow the
                // engine-jar lines without a leading blank line whether or not devel mode ran.
                if (!first) {
                    builder.append("\n");
                }
                // Each line is "<local path>#<S3 cache name>.jar", for example
                // "./engine_control/ctl.jar#ctl.jar-ab12.jar"; the same text is written to every
                // deployment and also feeds its unique hash.
                builder.append("./engine_control/" + jar.getName()).append("#").append(cacheName).append(".jar");
                first = false;
            }
            jarsTxt = builder.toString();

            handler.callingMethodInProgress(60, "Deploying configuration packages");
            for (Deployment deployment : solution.getDeployments()) {
                consoleWriter.message("Solving deployment: " + deployment.getId(), "info");

                // The namespace is put in before the profile is written to the folder and before
                // it is hashed, so the same deployment sent to another namespace gets a different
                // zip name.
                deployment.setProfile(deployment.getProfile()
                        .replace("#KUBE_NAMESPACE#", connectorConfiguration.getKubernetesConfiguration().getNamespace()));

                // The lowercased name serves as the folder name, the zip suffix and the
                // fileReplaces key, so two deployments whose names differ only in case would share
                // one folder and one key.
                String deploymentId = deployment.getName().toLowerCase();
                File deploymentDir = FileUtils.ensureDirectory(temp, deploymentId);
                // Writes the deployment's files into its folder using the dir storage; the files
                // written next sit beside them in the same zip.
                WorldBindingUtils.deployDeploymentToFolder(deploymentDir, deployment, configuration.getDirStorage(), false);

                File jarsFile = new File(deploymentDir, "jars.txt");
                FileUtils.saveBytesToFile(jarsFile, jarsTxt.getBytes("UTF-8"));

                // Written only when devel mode built a classpath; otherwise the package has no
                // classpath.txt.
                if (classPathTxt != null) {
                    File classPathFile = new File(deploymentDir, "classpath.txt");
                    FileUtils.saveBytesToFile(classPathFile, classPathTxt.getBytes("UTF-8"));
                }

                String dirsBucket = s3Bucket;
                StringBuilder uniqueDirsString = new StringBuilder();

                // Each config dir is uploaded once per cache name, and its cache name is added to
                // the string that feeds the package hash.
                for (ConfigDir configDir : deployment.getDirs()) {
                    String fileName = "dirs/" + configDir.toCacheName() + ".zip";
                    if (!storage.objectExist(dirsBucket, fileName)) {
                        File file = configuration.getDirStorage().get(configDir);
                        consoleWriter.message("Uploading dir to S3: " + fileName, "info");
                        uploadToS3(storage, jarsBucket, fileName, file);
                        consoleWriter.message("OK", "info");
                    }
                    // Builds "c1#c2#", with a trailing '#', in the order of deployment.getDirs();
                    // reordering the dirs changes the hash and hence the zip name.
                    uniqueDirsString.append(configDir.toCacheName()).append("#");

                }
                // Both scripts are rendered from templates into the package; either call throws if
                // its template cannot be found or processed.
                createHieEngineScript(deploymentDir, operatingSystem);
                createRunScript(deployment, deploymentDir);

                // The descriptor written into each package uses the lowercased name, a fixed
                // engine id and port, the solution's release name and the current user and time.
                EngineGround engineGround = new EngineGround();
                engineGround.setName(deploymentId);
                engineGround.setEngineId("PROJECT_ID");
                engineGround.setPort(9876);
                engineGround.setReleaseName(solution.getReleaseName());
                engineGround.setUserInfo(UserInfoProvider.getUserInfo());
                engineGround.setDeployed(new Date());

                FileUtils.saveBytesToFile(new File(deploymentDir, "engine.xml"), engineGround.saveToXml().getBytes("UTF-8"));

                // The hash covers name, release, config and profile hashes, jars.txt and the dir
                // list but not the deploy time in engine.xml, so a rerun with identical inputs
                // produces the same zip name.
                String unique = deploymentId + "#" + deployment.getReleaseName() + "#" + hash(deployment.getConfig()) + "#"
                        + hash(deployment.getProfile()) + "#" + jarsTxt + "#" + uniqueDirsString.toString();
                unique = hash(unique);
                // The name is "D", the 40-hex SHA-1 of unique, '-' and the id, for example
                // D3f2a…9c-web.zip for deployment Web.
                String zipName = "D" + unique + "-" + deploymentId + ".zip";
                consoleWriter.message("Zip name :" + zipName, "info");
                File outFile = new File(temp, zipName);
                ZipUtil.zipFolder(deploymentDir, outFile);
                fileReplaces.put(deploymentId, outFile.getName());
                // The unzipped folder is no longer needed once zipped; the zip stays in temp until
                // the whole temp folder is removed after the loop.
                FileUtils.deleteDir(deploymentDir);
                String file = "deployments/" + outFile.getName();

                // An existing key is left alone and not re-uploaded; since the name comes from the
                // content hash, an existing object was built from the same inputs.
                if (!storage.objectExist(dirsBucket, file)) {
                    consoleWriter.message("Uploading to S3:" + file, "info");
                    uploadToS3(storage, jarsBucket, file, outFile);
                    consoleWriter.message("OK", "info");
                } else {
                    consoleWriter.message(file + " is already in S3", "info");
                }
            }

            // Reached only when every package was handled; on an exception the storage and temp
            // folder are left as they were.
            storage.close();
            FileUtils.deleteDir(temp);

            handler.callingMethodInProgress(80, "Deploying kubernetes configuration");

            ApiClient client = getApi(connectorConfiguration);

            // Without an image in the solution, a fresh one tagged with the release name is used,
            // and the two registry settings below can then override it.
            ContainerImageURL containerImageURL = solution.getContainerImageURL();
            if (containerImageURL==null) {
                containerImageURL = new ContainerImageURL();
                containerImageURL.setTag(solution.getReleaseName());
            }
            DockerRegistryConfiguration registryConfiguration = connectorConfiguration.getDockerRegistryConfiguration();
            // A non-empty registry URL replaces whatever registry the image had.
            if (!registryConfiguration.getUrl().isEmpty()) {
                containerImageURL.setRegistryUrl(registryConfiguration.getUrl());
            }
            String hardCodedRelease = registryConfiguration.getHardCodedRelease();
            // A hard-coded release "repo:tag" sets both parts, for example "engine:1.4" gives
            // repository engine and tag 1.4; a value without ':' sets only the repository.
            // "host:5000/engine:1.4" splits into three parts and is rejected.
            if (!hardCodedRelease.isEmpty()) {
                if (hardCodedRelease.contains(":")) {
                    String[] strs = hardCodedRelease.split(":");
                    if (strs.length != 2) {
                        throw new Exception("Invalid hard code image configuration");
                    }
                    containerImageURL.setRepository(strs[0]);
                    containerImageURL.setTag(strs[1]);
                } else {
                    containerImageURL.setRepository(hardCodedRelease);
                }
            }

            // Stored back on the solution before the yaml work, so the values passed to the docker
            // secret template and the auditor reflect the final image.
            solution.setContainerImageURL(containerImageURL);

            String imageId = containerImageURL.toString();

            consoleWriter.message("Using image:" + imageId, "info");

            // The first placeholder pass is saved on the solution with setYaml before the secret
            // is prepended, so the solution keeps a yaml without secret values.
            String yaml = solution.getYaml();
            for (Map.Entry<String, String> replace : fileReplaces.entrySet()) {
                yaml = yaml.replace("#" + replace.getKey().toLowerCase() + "_STORAGE_PATH#", replace.getValue());
            }
            solution.setYaml(yaml);

            // A secret document is prepended only when the solution names a pull secret and the
            // registry has both user and password; empty output is skipped, so the yaml is
            // unchanged.
            if (solution.getImagePullSecretName() != null && !solution.getImagePullSecretName().isBlank()) {
                String dockerAuthSecretYaml = createDockerAuthSecretYaml(solution,
                        registryConfiguration.getDockerAuthInfo(),
                        imageId);
                if (dockerAuthSecretYaml != null && !dockerAuthSecretYaml.isBlank()) {
                    yaml = dockerAuthSecretYaml + "\n---\n" + yaml;
                }
            }

            // Placeholders are plain text replacements, so any "#IMAGE#" or similar text anywhere
            // in the yaml, prepended secret included, is replaced.
            yaml = yaml.replace("#IMAGE#", imageId);
            yaml = yaml.replace("#S3_STORAGE_URL#",
                    connectorConfiguration.getS3Configuration().getS3CliConfiguration().getUrl());
            // Access key, secret key and AES password go in Base64-encoded, while URL, region,
            // bucket and storage class go in as plain text.
            yaml = yaml.replace("#S3_STORAGE_ACCESS_KEY#",
                    (Base64.getEncoder().encodeToString(
                            connectorConfiguration.getS3Configuration().getS3CliConfiguration().getKey().getBytes("UTF-8"))));
            yaml = yaml.replace("#S3_STORAGE_SECRET_KEY#",
                    (Base64.getEncoder().encodeToString(
                            connectorConfiguration.getS3Configuration().getS3CliConfiguration().getSecret().getBytes("UTF-8"))));
            yaml = yaml.replace("#S3_STORAGE_REGION#",
                    connectorConfiguration.getS3Configuration().getS3CliConfiguration().getRegion());
            yaml = yaml.replace("#S3_STORAGE_BUCKET#", s3Bucket);
            yaml = yaml.replace("#S3_STORAGE_AES_PASSWORD#",
                    Base64.getEncoder().encodeToString(
                            connectorConfiguration.getS3Configuration().getAesPassword().getBytes("UTF-8")));
            yaml = yaml.replace("#STORAGE_CLASS_NAME#",
                    connectorConfiguration.getKubernetesConfiguration().getStorageClassName());
            // This second pass also reaches "#name_STORAGE_PATH#" text that arrived after the
            // first pass, through the prepended secret or a substituted value.
            for (Map.Entry<String, String> replace : fileReplaces.entrySet()) {
                yaml = yaml.replace("#" + replace.getKey().toLowerCase() + "_STORAGE_PATH#", replace.getValue());
            }

            consoleWriter.message("--------------------", "info");
            consoleWriter.message("Final Yaml", "info");
            consoleWriter.message("--------------------", "info");
            // The S3 credentials and the AES password are hidden in the console output
            consoleWriter.message(maskSecrets(yaml,
                    Base64.getEncoder().encodeToString(
                            connectorConfiguration.getS3Configuration().getS3CliConfiguration().getKey().getBytes("UTF-8")),
                    Base64.getEncoder().encodeToString(
                            connectorConfiguration.getS3Configuration().getS3CliConfiguration().getSecret().getBytes("UTF-8")),
                    Base64.getEncoder().encodeToString(
                            connectorConfiguration.getS3Configuration().getAesPassword().getBytes("UTF-8"))), "info");
            // The type is compared case-sensitively; any other value throws here, after every S3
            // upload has already been done.
            DeployStrategy strategy;
            if (type.equals("Update")) {
                strategy = new ApplyDeployStrategy(s3Bucket);
            } else if (type.equals("Reinstall")) {
                strategy = new RedeployAllStrategy(s3Bucket);
            } else {
                throw new Exception("Unknown strategy: " + type);
            }
            // The strategy receives the final yaml including secret values; only the console copy
            // above is masked.
            strategy.deploy(client, yaml, connectorConfiguration, consoleWriter);

            // The audit target names the cluster URL and namespace, and the deploy type is sent
            // lowercased, for example "update".
            final KubernetesTarget target = new KubernetesTarget(
                    connectorConfiguration.getKubernetesConfiguration().getUrl(),
                    connectorConfiguration.getKubernetesConfiguration().getNamespace());

            auditorClient.auditSolutionDeployment(solution, target, type.toLowerCase(), userInfo);

            handler.callingMethodInProgress(100, "Finished");
        } catch (ApiException e) {
            handleException(e);
            final String message = getApiExceptionMessage(e);
            throw new GateUserErrorException(message);
        } catch (Exception e) {
            handleException(e);
            throw e;
        } finally {
            // Guards the unlock because the lock may never have been taken (unknown connector, or
            // tryLock failed); ReentrantLock.unlock would throw IllegalMonitorStateException
            // otherwise.
            if (deploymentLock.isHeldByCurrentThread()) {
                deploymentLock.unlock();
            }
        }

        return true;
    }

    /**
     * Replaces every occurrence of each secret with "********". Null or empty secrets are skipped
     * because replacing "" would insert the mask between every character. The caller must pass the
     * values exactly as they appear in the text, here the same Base64 forms inserted into the
     * yaml.
     */
    private String maskSecrets(final String text, final String... secrets) {
        String masked = text;
        for (String secret : secrets) {
            if (secret != null && !secret.isEmpty()) {
                masked = masked.replace(secret, "********");
            }
        }
        return masked;
    }

    /**
     * Throws the gate's user-error type so the caller sees "Kube Node is readonly" as a plain
     * message.
     */
    private void checkReadonly() throws GateUserErrorException {
        if (this.configuration.isReadOnly()) {
            throw new GateUserErrorException("Kube Node is readonly");
        }
    }

    /**
     * Compares the required names with the secrets present in the connector's namespace and throws
     * once, listing all that are missing. A null set means nothing is required, and only one list
     * call is made whatever the number of names.
     */
    private void checkRequiredSecretsExist(Set<String> requiredSecrets, KubeNodeConnectorConfiguration configuration)
            throws Exception {
        if (requiredSecrets == null) {
            return;
        }
        SecretHandler secretHandler = new SecretHandler(
                getApi(configuration), configuration.getKubernetesConfiguration().getNamespace());
        Set<String> k8sSecretsNames = new HashSet<>();
        V1SecretList k8sSecrets = secretHandler.list();
        // Secrets without metadata or with a blank name cannot match any required name and are
        // ignored.
        for (V1Secret secret : k8sSecrets.getItems()) {
            V1ObjectMeta metadata = secret.getMetadata();
            if (metadata == null) {
                continue;
            }
            String name = metadata.getName();
            if (name != null && !name.isBlank()) {
                k8sSecretsNames.add(name);
            }
        }
        // Copied into a TreeSet so the error lists missing names in sorted order; required {b, a,
        // c} against existing {a} reports b and c.
        Set<String> requiredSecretsNames = new TreeSet<>();
        for (String secretName : requiredSecrets) {
            requiredSecretsNames.add(secretName);
        }
        // Removes found names through the iterator, which is the only way to remove from the set
        // while iterating it without ConcurrentModificationException.
        Iterator<String> iterator = requiredSecretsNames.iterator();
        while (iterator.hasNext()) {
            String name = iterator.next();
            if (k8sSecretsNames.contains(name)) {
                iterator.remove();
            }
        }
        if (!requiredSecretsNames.isEmpty()) {
            throw new GateUserErrorException(
                    "Required secrets not found: " + StringUtils.listToString(requiredSecretsNames, ", "));
        }
    }

    /**
     * Renders the docker registry secret template from the solution's pull secret name, its
     * deployed-by-app value and the auth info encoded for the image. Returns "" when user or
     * password is missing or blank, which the caller treats as no secret, and throws when the
     * template cannot be rendered.
     */
    private String createDockerAuthSecretYaml(Solution solution, DockerAuthInfo dockerAuthInfo, String imageId)
            throws Exception {
        String username = dockerAuthInfo.getUser();
        String password = dockerAuthInfo.getPassword();
        if (username == null || username.isBlank() || password == null || password.isBlank()) {
            return "";
        }
        Map<String, String> data = new HashMap<>();
        data.put("NAME", solution.getImagePullSecretName());
        data.put("DEPLOYED_BY_APP", solution.getDeployedByApp());
        data.put("ENCODED_DOCKER_AUTH_INFO", dockerAuthInfo.encoded(imageId));
        String content = AssetsUtils.renderTemplate("docker_registry_secret.tpl", data);
        if (content == null) {
            throw new Exception("Unable to find or process docker_registry_secret.tpl template");
        }
        return content;
    }

    /**
     * Builds the caller-facing text for a failed cluster call. A Status object with status Failure
     * and a non-empty message yields just that message. Other JSON is pretty-printed. A body that
     * is not a JSON object or lacks kind, status or message throws inside the try and falls back
     * to "code:body".
     */
    private String getApiExceptionMessage(ApiException apiException) {
        String message;
        try {
            final JsonParser parser = new JsonParser();
            final JsonElement json = parser.parse(apiException.getResponseBody());
            final JsonObject jsonObj = json.getAsJsonObject();
            final String kind = jsonObj.get("kind").getAsString();
            final String status = jsonObj.get("status").getAsString();
            final String message2 = jsonObj.get("message").getAsString();
            if ("Status".equals(kind) && "Failure".equals(status) && message2 != null && !message2.isEmpty()) {
                message = message2;
                return message;
            }
            final Gson gson = new GsonBuilder().setPrettyPrinting().create();
            message = gson.toJson(json);
        } catch (Exception ee) {
            message = apiException.getCode() + ":" + apiException.getResponseBody();
        }
        return message;
    }

    /**
     * Only records the failure, to the node console and the log; it never rethrows, so each caller
     * rethrows itself. ApiException bodies are pretty-printed when they parse as JSON, otherwise
     * written as "code:body", and the stack trace always follows.
     */
    private void handleException(Exception e) {
        consoleWriter.message("ERROR:", "error");
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            try {
                JsonParser parser = new JsonParser();
                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                JsonElement el = parser.parse(apiException.getResponseBody());
                String formatted = gson.toJson(el);
                consoleWriter.message(formatted, "error");
            } catch (Exception ee) {
                consoleWriter.message(apiException.getCode() + ":" + apiException.getResponseBody(), "error");
            }
        }
        consoleWriter.message(StreamUtils.getExceptionStack(e), "error");
        log.error("Error: ", e);
    }

    /**
     * Loads the whole file into a byte array before uploading, so memory use grows with the size
     * of the jar, dir zip or package.
     */
    private void uploadToS3(ObjectStorage s3, String bucket, String fileName, File file) throws Exception {
        s3.uploadObject(bucket, fileName, FileUtils.loadFileToBytes(file));
    }

    /**
     * Stores an uploaded config dir in the node's dir storage, where deploySolution later reads it
     * by cache name before sending it to S3.
     */
    @GateMethod
    public void uploadDir(ConfigDir configDir, SizedInputStream inputStream) throws Exception {
        configuration.getDirStorage().put(configDir, inputStream, null);
    }

    /**
     * Stores an uploaded jar in the node's jar storage, the source deploySolution reads in devel
     * mode when S3 lacks the jar.
     */
    @GateMethod
    public void uploadJar(JarRecord jarRecord, SizedInputStream inputStream) throws Exception {
        configuration.getJarStorage().put(jarRecord, inputStream, null);
    }

    /**
     * Reports the devel-mode flag, the same flag that makes deploySolution upload solution jars
     * and write classpath.txt.
     */
    @GateMethod
    public boolean isUsingJarsEnabled() throws Exception {
        return configuration.isDevelMode();
    }

    public DeploymentsAuditorClient getAuditorClient() {
        return auditorClient;
    }

    public EnginesGround getEnginesGround() {
        return enginesGround;
    }

    public OperatingSystem getOperatingSystem() {
        return operatingSystem;
    }

    public String getJavaBinDir() {
        return configuration.getJavaBinDir();
    }

    public TransferableFileStorage getJarStorage() {
        return configuration.getJarStorage();
    }

    public TransferableFileStorage getDirStorage() {
        return configuration.getDirStorage();
    }

    @GateMethod
    public boolean isReadOnly() throws Exception {
        return configuration.isReadOnly();
    }

    /**
     * Passes the records to the jar storage's filter and returns its result unchanged.
     */
    @GateMethod
    public List<JarRecord> getMissingJars(List<JarRecord> records) throws Exception {
        return configuration.getJarStorage().filter(records);
    }

    /**
     * Passes the folders to the dir storage's filter and returns its result unchanged.
     */
    @GateMethod
    public List<ConfigDir> getMissingFolders(List<ConfigDir> folders) throws Exception {
        return configuration.getDirStorage().filter(folders);
    }

    /**
     * Probes the connector by listing pods in its namespace; any failure is logged to the console
     * and rethrown, otherwise the fixed text "ok" is returned.
     */
    @GateMethod
    public String checkApi(final String connectorName) throws Exception {
        final KubeNodeConnectorConfiguration configuration = getConfigurationByName(connectorName);
        try {
            CoreV1Api api = getCoreApi(configuration);
            api.listNamespacedPod(configuration.getKubernetesConfiguration().getNamespace()).execute();
        } catch (Exception e) {
            handleException(e);
            throw e;
        }

        return "ok";
    }

    /**
     * Runs the command in the pod through ExecService and decodes its output as UTF-8; unlike most
     * methods it has no read-only check.
     */
    @GateMethod
    public String exec(String pod, String[] command, String connectorName) throws Exception {
        final KubeNodeConnectorConfiguration configuration = getConfigurationByName(connectorName);
        try {
            return new String(execService.exec(pod, command, false, configuration), "UTF-8");
        } catch (Exception e) {
            handleException(e);
            throw e;
        }

    }

    /**
     * Adds the running JVM's version and vendor to the parsed version, for example "17.0.2, Oracle
     * Corporation".
     */
    @GateMethod
    public Version getVersion2() throws Exception {
        Version version = VersionParser.getVersion();
        final Properties properties = System.getProperties();
        version.javaVersion = properties.getProperty("java.version") + ", " + properties.getProperty("java.vendor");
        return version;
    }

    /**
     * Opens a terminal in the pod within the connector's namespace and returns the id that the
     * read, write and close calls expect.
     */
    @GateMethod
    public String newTerminal(String pod, final String connectorName) throws Exception {
        checkReadonly();
        final KubeNodeConnectorConfiguration configuration = getConfigurationByName(connectorName);
        try {
            return podTerminals.newTerminal(configuration.getKubernetesConfiguration().getNamespace(), pod);
        } catch (Exception e) {
            handleException(e);
            throw e;
        }
    }

    /**
     * Like writeTerminal and closeTerminal, this only needs the terminal id, but still checks
     * read-only mode first.
     */
    @GateMethod
    public byte[] readTerminal(String uuid) throws Exception {
        checkReadonly();
        try {
            return podTerminals.read(uuid);
        } catch (Exception e) {
            handleException(e);
            throw e;
        }

    }

    @GateMethod
    public void writeTerminal(String uuid, byte[] bytes) throws Exception {
        checkReadonly();
        try {
            podTerminals.write(uuid, bytes);
        } catch (Exception e) {
            handleException(e);
            throw e;
        }

    }

    @GateMethod
    public void closeTerminal(String uuid) throws Exception {
        checkReadonly();
        try {
            podTerminals.close(uuid);
        } catch (Exception e) {
            handleException(e);
            throw e;
        }

    }

    /**
     * Runs the base deployment first, then fills secret placeholders in that run's profile.xml.
     * The connector comes from the deployment's additional params under "connector_name_key", so
     * the params must carry it. The base result is returned after the replacement succeeds.
     */
    @Override
    @GateMethod
    public Boolean deployDeployment(String deploymentId, Deployment deployment, UserInfo userInfo) throws Exception {
        final Boolean result = super.deployDeployment(deploymentId, deployment,
                userInfo);
        final Map<String, String> additionalParams = deployment.getAdditionalParams();
        // hardcoded
        final String connectorName = additionalParams.get("connector_name_key");
        replaceK8sSecrets(deploymentId, connectorName);
        return result;
    }

    /**
     * For each secret the local run declares, reads one data item from the named Kubernetes
     * secret. A dir item is unzipped into "<secret>-<item>" under the run root, and that relative
     * name becomes the replacement. Any other item is decoded as UTF-8 text. All replacements are
     * then applied to profile.xml in one read and one write.
     */
    private void replaceK8sSecrets(String deploymentId, String connectorName) throws Exception {
        final String engineIdByExternalId = getEngineIdByExternalId(deploymentId);
        final KubeNodeConnectorConfiguration configuration = getConfigurationByName(connectorName);
        final LocalEngineRun localEngineRun = getLocalEngineRun(engineIdByExternalId);
        final Set<K8sSecret> secrets = localEngineRun.getSecrets();
        final SecretHandler secretHandler = new SecretHandler(
                getApi(configuration), configuration.getKubernetesConfiguration().getNamespace());
        final Map<String, String> replacementsFroProfile = new HashMap<>();
        for (K8sSecret secret : secrets) {
            final String name = secret.getSecretName();
            final V1Secret v1Secret = secretHandler.get(name);
            final byte[] bytes = v1Secret.getData().get(secret.getItemName());
            String newValue;
            // For secret db and item conf, the zip is unpacked into <root>/db-conf and the profile
            // placeholder becomes "db-conf".
            if (secret.isDir()) {
                newValue = name + "-" + secret.getItemName();
                File newDir = new File(localEngineRun.getRoot(), newValue);
                FileUtils.ensureDirectory(newDir);
                ZipUtil.unpackZip(bytes, newDir);

            } else {
                newValue = new String(bytes, StandardCharsets.UTF_8);
            }
            replacementsFroProfile.put(secret.getK8sSecretString(), newValue);
        }

        final File root = localEngineRun.getRoot();
        final File profileFile = new File(root, "profile.xml");
        String profileAsAString = FileUtils.loadFileToString(profileFile);
        for (String secretString : replacementsFroProfile.keySet()) {
            final String replacement = replacementsFroProfile.get(secretString);
            // replaceAll reads the key as a regular expression, while quoteReplacement makes '$'
            // and '\' in the secret value literal, so values holding those characters are inserted
            // as they are.
            profileAsAString = profileAsAString.replaceAll(secretString, Matcher.quoteReplacement(replacement));
        }
        FileUtils.saveStringToFileWithEncoding(profileFile, profileAsAString, StandardCharsets.UTF_8);
    }

    /**
     * Returns one object's details: deployments and stateful sets as JSON via JSON.serialize, the
     * other types as the model's toString text. Persistent volumes are read cluster-wide without a
     * namespace. A type with no case returns "".
     */
    @GateMethod
    public String getDetailsOfKubeEntity(final KubeEntityInfo kubeEntityInfo, final String connectorName)
            throws Exception {
        final KubeNodeConnectorConfiguration configuration = getConfigurationByName(connectorName);
        try {
            ApiClient client = getApi(configuration);
            CoreV1Api api = new CoreV1Api(client);
            AppsV1Api appsV1Api = new AppsV1Api(client);
            NetworkingV1Api networkingV1Api = new NetworkingV1Api(client);

            switch (kubeEntityInfo.getType()) {
            case DEPLOYMENT:
                client.getJSON();
                return JSON.serialize(appsV1Api.readNamespacedDeployment(kubeEntityInfo.getId(),
                        configuration.getKubernetesConfiguration().getNamespace()).execute());
            case STATEFULSET:
                client.getJSON();
                return JSON.serialize(appsV1Api.readNamespacedStatefulSet(kubeEntityInfo.getId(),
                        configuration.getKubernetesConfiguration().getNamespace()).execute());

            case SERVICE:
                return api.readNamespacedService(kubeEntityInfo.getId(),
                        configuration.getKubernetesConfiguration().getNamespace()).execute().toString();

            case INGRESS:
                return networkingV1Api.readNamespacedIngress(kubeEntityInfo.getId(),
                        configuration.getKubernetesConfiguration().getNamespace()).execute().toString();

            case SECRET:
                return api.readNamespacedSecret(kubeEntityInfo.getId(),
                        configuration.getKubernetesConfiguration().getNamespace()).execute().toString();
            case POD:
                return api.readNamespacedPod(kubeEntityInfo.getId(),
                        configuration.getKubernetesConfiguration().getNamespace()).execute().toString();
            case PERSISTENT_VOLUME:
                return api.readPersistentVolume(kubeEntityInfo.getId()).execute().toString();
            case PERSISTENT_VOLUME_CLAIM:
                return api.readNamespacedPersistentVolumeClaim(kubeEntityInfo.getId(),
                        configuration.getKubernetesConfiguration().getNamespace()).execute().toString();
            default:
                break;
            }

        } catch (Exception e) {
            handleException(e);
            throw e;
        }

        return "";
    }

    /**
     * Gathers the names of ingresses, secrets, services, deployments, stateful sets, persistent
     * volumes and claims, in that order. Each kind has its own try, so an ApiException for one
     * kind, such as a forbidden list, only logs a warning and the rest are still returned.
     * Persistent volumes are listed for the whole cluster rather than the namespace.
     */
    @GateMethod
    public List<KubeEntityInfo> getKubeEntities(final String connectorName) throws Exception {
        final KubeNodeConnectorConfiguration configuration = getConfigurationByName(connectorName);
        try {
            ApiClient client = getApi(configuration);
            CoreV1Api api = new CoreV1Api(client);
            AppsV1Api appsV1Api = new AppsV1Api(client);
            NetworkingV1Api networkingV1Api = new NetworkingV1Api(client);
            List<KubeEntityInfo> ret = new ArrayList<KubeEntityInfo>();

            try {
                V1IngressList v1IngressList =
                        networkingV1Api
                                .listNamespacedIngress(configuration.getKubernetesConfiguration().getNamespace())
                                .execute();
                for (V1Ingress ingress : v1IngressList.getItems()) {
                    addEntity(ret, ingress, KubeEntityInfoType.INGRESS);
                }
            } catch (ApiException e) {
                log.warn("Unable to load 'ingress' entities", e);
            }


            try {
                V1SecretList secretList = api.listNamespacedSecret(
                        configuration.getKubernetesConfiguration().getNamespace()).execute();
                for (V1Secret secret : secretList.getItems()) {
                    addEntity(ret, secret, KubeEntityInfoType.SECRET);
                }

            } catch (ApiException e) {
                log.warn("Unable to load 'secret' entities", e);
            }

            try {
                V1ServiceList serviceList = api.listNamespacedService(
                        configuration.getKubernetesConfiguration().getNamespace()).execute();
                for (V1Service service : serviceList.getItems()) {
                    addEntity(ret, service, KubeEntityInfoType.SERVICE);
                }

            } catch (ApiException e) {
                log.warn("Unable to load 'service' entities", e);
            }

            try {
                V1DeploymentList deploymentList =
                        appsV1Api.listNamespacedDeployment(
                                configuration.getKubernetesConfiguration().getNamespace()).execute();
                for (V1Deployment deployment : deploymentList.getItems()) {
                    addEntity(ret, deployment, KubeEntityInfoType.DEPLOYMENT);
                }

            } catch (ApiException e) {
                log.warn("Unable to load 'deployment' entities", e);
            }

            try {
                V1StatefulSetList statefulSetList =
                        appsV1Api.listNamespacedStatefulSet(
                                configuration.getKubernetesConfiguration().getNamespace()).execute();
                for (V1StatefulSet deployment : statefulSetList.getItems()) {
                    addEntity(ret, deployment, KubeEntityInfoType.STATEFULSET);
                }

            } catch (ApiException e) {
                log.warn("Unable to load 'statefulSet' entities", e);
            }

            try {
                V1PersistentVolumeList v1PersistentVolumeList = api.listPersistentVolume().execute();
                for (V1PersistentVolume volume : v1PersistentVolumeList.getItems()) {
                    addEntity(ret, volume, KubeEntityInfoType.PERSISTENT_VOLUME);
                }

            } catch (ApiException e) {
                log.warn("Unable to load 'persistentVolume' entities", e);
            }

            try {
                V1PersistentVolumeClaimList v1PersistentVolumeClaimList =
                        api.listNamespacedPersistentVolumeClaim(
                                configuration.getKubernetesConfiguration().getNamespace()).execute();
                for (V1PersistentVolumeClaim claim : v1PersistentVolumeClaimList.getItems()) {
                    addEntity(ret, claim, KubeEntityInfoType.PERSISTENT_VOLUME_CLAIM);
                }

            } catch (ApiException e) {
                log.warn("Unable to load 'persistentVolumeClaim' entities", e);
            }
            return ret;
        } catch (Exception e) {
            handleException(e);
            throw e;
        }


    }

    /**
     * Scales every deployment and stateful set in the connector's namespace to zero; see runAll
     * for how the counts come back.
     */
    @GateMethod
    public void stopAll(final String connectorName) throws Exception {
        checkReadonly();
        final KubeNodeConnectorConfiguration configuration = getConfigurationByName(connectorName);
        try {
            stopAllInternal(configuration);
        } catch (Exception e) {
            handleException(e);
            throw e;
        }
    }

    /**
     * Each object is fetched, its replicas set to 0 through the fluent setter on the fetched spec,
     * and written back with a replace call. An error on one object stops the loop, leaving earlier
     * ones scaled down and later ones untouched.
     */
    private void stopAllInternal(final KubeNodeConnectorConfiguration configuration) throws Exception {
        ApiClient client = getApi(configuration);
        CoreV1Api api = new CoreV1Api(client);
        AppsV1Api appsV1Api = new AppsV1Api(client);

        V1DeploymentList deploymentList =
                appsV1Api.listNamespacedDeployment(configuration.getKubernetesConfiguration().getNamespace()).execute();

        for (V1Deployment deployment : deploymentList.getItems()) {
            V1DeploymentSpec newSpec = deployment.getSpec().replicas(0);
            V1Deployment newDeploy = deployment.spec(newSpec);
            appsV1Api.replaceNamespacedDeployment(deployment.getMetadata().getName(),
                    configuration.getKubernetesConfiguration().getNamespace(), newDeploy)
                    .execute();
        }

        V1StatefulSetList statefulSetList =
                appsV1Api.listNamespacedStatefulSet(configuration.getKubernetesConfiguration().getNamespace()).execute();
        for (V1StatefulSet deployment : statefulSetList.getItems()) {
            V1StatefulSetSpec newSpec = deployment.getSpec().replicas(0);
            V1StatefulSet newDeploy = deployment.spec(newSpec);
            appsV1Api.replaceNamespacedStatefulSet(deployment.getMetadata().getName(),
                    configuration.getKubernetesConfiguration().getNamespace(), newDeploy)
                    .execute();
        }
    }

    /**
     * Restores replica counts in the connector's namespace from each object's labels; it pairs
     * with stopAll, which does not record or change those labels.
     */
    @GateMethod
    public void runAll(final String connectorName) throws Exception {
        checkReadonly();
        final KubeNodeConnectorConfiguration configuration = getConfigurationByName(connectorName);
        try {
            runAllInternal(configuration);
        } catch (Exception e) {
            handleException(e);
            throw e;
        }
    }

    /**
     * Reads the count from the "rc_label" label, in the form "replicas_N": "replicas_3" becomes 3
     * replicas. An object missing the label throws NullPointerException and a non-numeric suffix
     * throws NumberFormatException; either stops the loop partway.
     */
    private void runAllInternal(final KubeNodeConnectorConfiguration configuration) throws Exception {
        ApiClient client = getApi(configuration);
        CoreV1Api api = new CoreV1Api(client);
        AppsV1Api appsV1Api = new AppsV1Api(client);

        V1DeploymentList deploymentList =
                appsV1Api.listNamespacedDeployment(configuration.getKubernetesConfiguration().getNamespace()).execute();

        for (V1Deployment deployment : deploymentList.getItems()) {
            String replicas = deployment.getMetadata().getLabels().get("rc_label");
            int originalReplicas = Integer.parseInt(replicas.replace("replicas_", ""));

            V1DeploymentSpec newSpec = deployment.getSpec().replicas(originalReplicas);
            V1Deployment newDeploy = deployment.spec(newSpec);
            appsV1Api.replaceNamespacedDeployment(deployment.getMetadata().getName(),
                    configuration.getKubernetesConfiguration().getNamespace(), newDeploy).execute();
        }

        V1StatefulSetList statefulSetList =
                appsV1Api.listNamespacedStatefulSet(configuration.getKubernetesConfiguration().getNamespace()).execute();
        for (V1StatefulSet deployment : statefulSetList.getItems()) {
            String replicas = deployment.getMetadata().getLabels().get("rc_label");
            int originalReplicas = Integer.parseInt(replicas.replace("replicas_", ""));

            V1StatefulSetSpec newSpec = deployment.getSpec().replicas(originalReplicas);
            V1StatefulSet newDeploy = deployment.spec(newSpec);
            appsV1Api.replaceNamespacedStatefulSet(deployment.getMetadata().getName(),
                    configuration.getKubernetesConfiguration().getNamespace(), newDeploy).execute();
        }
    }

    /**
     * Returns as soon as the background thread is started; failures in the thread are only written
     * to the console and log, never reported to the caller.
     */
    @GateMethod
    public void restartAll(final String connectorName) throws Exception {
        checkReadonly();
        final KubeNodeConnectorConfiguration configuration = getConfigurationByName(connectorName);
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Up to 20 polls one second apart, so about 20 seconds; the count
                            // covers every pod in the namespace, and runAllInternal is called even
                            // if pods remain when the attempts run out.
                            int waitAttempts = 20;
                            stopAllInternal(configuration);
                            // Wait for the pods to terminate, at most waitAttempts seconds
                            while (getPodsInternal(configuration).size() > 0 && waitAttempts > 0) {
                                Thread.sleep(1000);
                                waitAttempts--;
                            }
                            runAllInternal(configuration);
                        } catch (Exception e) {
                            handleException(e);
                        }
                    }
                }).start();
    }


    /**
     * Deletes one object by type and name, writing progress to the node console. A persistent
     * volume is deleted cluster-wide; a type with no case, such as POD, falls to default and
     * nothing is deleted.
     */
    @GateMethod
    public void deleteEntity(final KubeEntityInfo kubeEntityInfo, final String connectorName) throws Exception {
        checkReadonly();
        try {
            final KubeNodeConnectorConfiguration connectorConfiguration = getConfigurationByName(connectorName);
            ApiClient client = getApi(connectorConfiguration);
            CoreV1Api api = new CoreV1Api(client);
            AppsV1Api appsV1Api = new AppsV1Api(client);
            NetworkingV1Api networkingV1Api = new NetworkingV1Api(client);
            StorageV1Api storageV1Api = new StorageV1Api(client);
            switch (kubeEntityInfo.getType()) {
            case DEPLOYMENT:
                consoleWriter.message("Deleting deployment " + kubeEntityInfo.getId() + " ...", "info");
                appsV1Api
                        .deleteNamespacedDeployment(
                                kubeEntityInfo.getId(),
                                connectorConfiguration.getKubernetesConfiguration().getNamespace())
                        .execute();
                consoleWriter.message("OK", "info");
                break;
            case STATEFULSET:
                consoleWriter.message("Deleting statefullset " + kubeEntityInfo.getId() + " ...", "info");
                appsV1Api
                        .deleteNamespacedStatefulSet(
                                kubeEntityInfo.getId(),
                                connectorConfiguration.getKubernetesConfiguration().getNamespace())
                        .execute();
                consoleWriter.message("OK", "info");
                break;

            case SERVICE:
                consoleWriter.message("Deleting service " + kubeEntityInfo.getId() + " ...", "info");
                api.deleteNamespacedService(
                        kubeEntityInfo.getId(),
                        connectorConfiguration.getKubernetesConfiguration().getNamespace())
                        .execute();
                consoleWriter.message("OK", "info");
                break;

            case INGRESS:
                consoleWriter.message("Deleting ingress " + kubeEntityInfo.getId() + " ...", "info");
                networkingV1Api
                        .deleteNamespacedIngress(kubeEntityInfo.getId(),
                                connectorConfiguration.getKubernetesConfiguration().getNamespace())
                        .execute();

                consoleWriter.message("OK", "info");
                break;

            case SECRET:
                consoleWriter.message("Deleting secret " + kubeEntityInfo.getId() + " ...", "info");
                api.deleteNamespacedSecret(
                        kubeEntityInfo.getId(),
                        connectorConfiguration.getKubernetesConfiguration().getNamespace())
                        .execute();
                consoleWriter.message("OK", "info");
                break;

            case PERSISTENT_VOLUME:
                consoleWriter.message("Deleting volume " + kubeEntityInfo.getId() + " ...", "info");
                api.deletePersistentVolume(
                        kubeEntityInfo.getId())
                        .execute();
                consoleWriter.message("OK", "info");
                break;
            case PERSISTENT_VOLUME_CLAIM:
                consoleWriter.message("Deleting volume claim " + kubeEntityInfo.getId() + " ...", "info");
                api.deleteNamespacedPersistentVolumeClaim(
                        kubeEntityInfo.getId(),
                        connectorConfiguration.getKubernetesConfiguration().getNamespace())
                        .execute();
                consoleWriter.message("OK", "info");
                break;

            default:
                break;
            }
        } catch (Exception e) {
            handleException(e);
            throw e;
        }

    }

    /**
     * Adds the object's name with the given type; an object without metadata is listed with name
     * "", while metadata with a null name adds a null name.
     */
    private void addEntity(final List<KubeEntityInfo> ret, final KubernetesObject object,
            final KubeEntityInfoType entityType) {
        String name = "";
        if (object.getMetadata() != null) {
            name = object.getMetadata().getName();
        }
        ret.add(new KubeEntityInfo(name, entityType));
    }

    /**
     * Lists the pods of the connector's namespace as entity infos; restartAll uses the same
     * internal list to wait for pods to go away.
     */
    @GateMethod
    public List<KubeEntityInfo> getPods(final String connectorName) throws Exception {
        final KubeNodeConnectorConfiguration configuration = getConfigurationByName(connectorName);
        try {
            return getPodsInternal(configuration);
        } catch (Exception e) {
            handleException(e);
            throw e;
        }
    }

    @NotNull
    private List<KubeEntityInfo> getPodsInternal(KubeNodeConnectorConfiguration configuration) throws Exception {
        CoreV1Api api = getCoreApi(configuration);
        V1PodList l = api.listNamespacedPod(
                    configuration.getKubernetesConfiguration().getNamespace()).execute();
        List<KubeEntityInfo> ret = new ArrayList<KubeEntityInfo>();
        for (V1Pod item : l.getItems()) {
            addEntity(ret, item, KubeEntityInfoType.POD);
        }
        return ret;
    }

    /**
     * Reports only pods carrying the "meta.hie.lightbeam.com/deployed-by-app" annotation key,
     * whatever its value. Each gets its phase, an error text when scheduling failed, and progress
     * from a PodEngineRun made for that pod, so one run object is created per reported pod.
     */
    @GateMethod
    public List<PodStatus> getStatusOfPods(final String connectorName) throws Exception {
        final KubeNodeConnectorConfiguration configuration = getConfigurationByName(connectorName);
        try {
            CoreV1Api api = getCoreApi(configuration);
            V1PodList l = api.listNamespacedPod(configuration.getKubernetesConfiguration().getNamespace()).execute();
            final List<PodStatus> podStatuses = new ArrayList<>();
            for (V1Pod item : l.getItems()) {
                V1ObjectMeta metadata = item.getMetadata();
                if (metadata == null) {
                    continue;
                }
                Map<String, String> annotations = metadata.getAnnotations();
                if (annotations != null && annotations.containsKey("meta.hie.lightbeam.com/deployed-by-app")) {

                    final V1PodStatus status = item.getStatus();
                    PodStatus podStatus = new PodStatus();
                    podStatus.setPodName(metadata.getName());
                    podStatus.setPhase(status.getPhase());
                    if (status.getConditions() != null) {
                        // Only a PodScheduled condition with reason Unschedulable sets the error,
                        // as "Unschedulable: <message>"; if several match, the last one wins.
                        for (V1PodCondition condition : status.getConditions()) {
                            if (condition.getType() != null && condition.getReason() != null
                                    && condition.getType().equals("PodScheduled")
                                    && condition.getReason().equals("Unschedulable")) {
                                podStatus.setError(condition.getReason() + ": " + condition.getMessage());
                            }
                        }
                    }
                    PodEngineRun run = getRun(metadata.getName(), configuration);
                    podStatus.setProgress(run.getProgress());

                    podStatuses.add(podStatus);
                }
            }

            return podStatuses;
        } catch (Exception e) {
            handleException(e);
            throw e;
        }

    }

    /**
     * Lists a folder inside the pod by running the pod's hieengine.sh with "list" and the path,
     * then parses the output with parseFiles. Each entry's absolute path is the requested path
     * plus '/' if missing plus the name, so "/opt/data" and "logs" give "/opt/data/logs".
     */
    @GateMethod
    public List<FileInfo> listFiles(final String podId, final String path, final String connectorName)
            throws Exception {
        final KubeNodeConnectorConfiguration configuration = getConfigurationByName(connectorName);
        final PodEngineRun run = getRun(podId, configuration);
        // The script location comes from the run object, so listing depends on the engine layout
        // that PodEngineRun knows for this pod.
        final String pathOfscript = run.getHieengineShLocation(podId);
        try {
            final String[] cmd = new String[] {pathOfscript, "list", path};
            final byte[] bytes = execService.exec(podId, cmd, false, configuration);
            final String s = new String(bytes, StandardCharsets.UTF_8);
            String currentPath = path;
            if (!currentPath.endsWith("/")) {
                currentPath = currentPath + "/";
            }
            final List<FileInfo> fileInfos = parseFiles(s);
            for (FileInfo fileInfo : fileInfos) {
                fileInfo.setAbsolutePath(currentPath + fileInfo.getName());
            }
            return fileInfos;
        } catch (Exception e) {
            handleException(e);
            throw e;
        }

    }

    /**
     * Removes the entry recursively with rm -r on the absolute path stored in the FileInfo, as
     * filled in by listFiles.
     */
    @GateMethod
    public void deleteFile(final String podId, final FileInfo fileInfo, final String connectorName) throws Exception {
        checkReadonly();
        final KubeNodeConnectorConfiguration configuration = getConfigurationByName(connectorName);
        try {
            String[] cmd = {"rm", "-r", fileInfo.getAbsolutePath()};
            execService.exec(podId, cmd, false, configuration);
        } catch (Exception e) {
            handleException(e);
            throw e;
        }
    }

    /**
     * Creates one folder with mkdir and no -p, so the parent folder must already exist.
     */
    @GateMethod
    public void newFolderOnPod(final String podId, final String path, final String connectorName) throws Exception {
        checkReadonly();
        final KubeNodeConnectorConfiguration configuration = getConfigurationByName(connectorName);
        try {
            String[] cmd = {"mkdir", path};
            execService.exec(podId, cmd, false, configuration);
        } catch (Exception e) {
            handleException(e);
            throw e;
        }
    }

    /**
     * Copies the pod file to a local temp file first, so the returned stream is backed by a file
     * of known size. The temp file is only marked for deletion at JVM exit and stays on disk until
     * then.
     */
    @GateMethod
    public SizedInputStream readPodFile(final String podId, final String path, final String connectorName)
            throws Exception {
        final KubeNodeConnectorConfiguration configuration = getConfigurationByName(connectorName);
        try {
            Copy copy = new Copy(getApi(configuration));
            File tempFile = new File(FileUtils.createTempDir(), UUID.randomUUID().toString());
            tempFile.deleteOnExit();

            InputStream inputStream = copy.copyFileFromPod(configuration.getKubernetesConfiguration().getNamespace(),
                    podId,
                    path);
            FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
            StreamUtils.inputStreamToOutputStream(inputStream, fileOutputStream);
            fileOutputStream.close();
            return new SizedInputStream(tempFile);
        } catch (Exception e) {
            handleException(e);
            throw e;
        }

    }

    /**
     * Buffers the upload into a local temp file, starts the copy into the pod with
     * copyFileToPodAsync, passing null as the container argument, and then deletes the temp file.
     */
    @GateMethod
    public void writePodFile(final String podId, final String path, final String connectorName,
            final SizedInputStream inputStream) throws Exception {
        checkReadonly();
        final KubeNodeConnectorConfiguration configuration = getConfigurationByName(connectorName);
        try {
            File tempFile = new File(FileUtils.createTempDir(), UUID.randomUUID().toString());
            tempFile.deleteOnExit();
            FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
            StreamUtils.inputStreamToOutputStream(inputStream, fileOutputStream);
            fileOutputStream.close();
            Copy copy = new Copy(getApi(configuration));
            copy.copyFileToPodAsync(
                    configuration.getKubernetesConfiguration().getNamespace(),
                    podId,
                    null,
                    Paths.get(tempFile.getAbsolutePath()),
                    Paths.get(path));
            tempFile.delete();
        } catch (Exception e) {
            handleException(e);
            throw e;
        }

    }

    /**
     * Each line holds four #&&#-separated fields: Y for folder, size, date and name, for example
     * Y#&&#0#&&#1700#&&#logs; the -1 limit keeps an empty name field instead of dropping it. A
     * line with fewer fields or a non-numeric size or date throws.
     */
    public static List<FileInfo> parseFiles(final String s) {
        final List<FileInfo> ret = new ArrayList<>();
        final Scanner scanner = new Scanner(s);
        while (scanner.hasNextLine()) {
            final String line = scanner.nextLine();
            final String[] items = line.split("#&&#", -1);
            FileInfo fileInfo = new FileInfo();
            // Any first field other than exactly "Y", including lowercase "y", marks the entry as
            // a file.
            fileInfo.setFolder(items[0].equals("Y"));
            fileInfo.setSize(Long.parseLong(items[1]));
            fileInfo.setDate(Long.parseLong(items[2]));
            fileInfo.setName(items[3]);
            ret.add(fileInfo);
        }
        scanner.close();
        return ret;
    }

    /**
     * Stops the engine in the pod through a fresh PodEngineRun, passing the caller's user info.
     */
    @GateMethod
    public void stopPod(final String podId, final UserInfo userInfo, final String connectorName) throws Exception {
        checkReadonly();
        final KubeNodeConnectorConfiguration configuration = getConfigurationByName(connectorName);
        try {
            getRun(podId, configuration).stopEngine(userInfo);
        } catch (Exception e) {
            handleException(e);
            throw e;
        }

    }

    /**
     * Returns the engine's thread dump bytes from the pod, wrapped in a sized stream.
     */
    @GateMethod
    public SizedInputStream getJstack(final String podId, final String connectorName) throws Exception {
        final KubeNodeConnectorConfiguration configuration = getConfigurationByName(connectorName);
        try {
            final byte[] jstack = getRun(podId, configuration).getJstack();
            return new SizedInputStream(jstack);
        } catch (Exception e) {
            handleException(e);
            throw e;
        }

    }

    @GateMethod
    public EngineProcessState getState(final String podId, final String connectorName) throws Exception {
        final KubeNodeConnectorConfiguration configuration = getConfigurationByName(connectorName);
        try {
            return getRun(podId, configuration).getState();
        } catch (Exception e) {
            handleException(e);
            throw e;
        }
    }

    /**
     * Unlike stopPod, the user info is accepted but not passed to the run object.
     */
    @GateMethod
    public void killEngine(final String podId, final UserInfo userInfo, final String connectorName) throws Exception {
        checkReadonly();
        final KubeNodeConnectorConfiguration configuration = getConfigurationByName(connectorName);
        try {
            getRun(podId, configuration).killEngine();
        } catch (Exception e) {
            handleException(e);
            throw e;
        }

    }

    /**
     * Restarts the pod engine's logger; unlike stopPod and killEngine it runs without a read-only
     * check.
     */
    @GateMethod
    public void restartLogger(final String podId, final UserInfo userInfo, final String connectorName) throws Exception {
        final KubeNodeConnectorConfiguration configuration = getConfigurationByName(connectorName);
        try {
            getRun(podId, configuration).restartLogger(userInfo);
        } catch (Exception e) {
            handleException(e);
            throw e;
        }
    }

    /**
     * Always throws; step requests are not served by this node.
     */
    @GateMethod
    public byte[] handleStepRequest(String boxId, byte[] o, final String podId) throws Exception {
        throw new Exception("Not supported");
    }

    @GateMethod
    public byte[] readFile(final String podId, String name, final String connectorName) throws Exception {
        final KubeNodeConnectorConfiguration configuration = getConfigurationByName(connectorName);
        try {
            return getRun(podId, configuration).readFile(name);
        } catch (Exception e) {
            handleException(e);
            throw e;
        }
    }

    /**
     * A new PodEngineRun is built on every call and nothing is cached, so each call works on the
     * pod's current state through the shared ExecService and console writer.
     */
    private PodEngineRun getRun(final String podId, final KubeNodeConnectorConfiguration configuration) throws Exception {
        return new PodEngineRun(execService, podId, this, consoleWriter, configuration);
    }

    /**
     * Returns the pod engine's console messages, starting after lastMessageId.
     */
    @GateMethod
    public List<Message> readPodConsole(String podId, String lastMessageId, final String connectorName) throws Exception {
        final KubeNodeConnectorConfiguration configuration = getConfigurationByName(connectorName);
        try {
            return getRun(podId, configuration).getConsole(lastMessageId);
        } catch (Exception e) {
            handleException(e);
            throw e;
        }
    }

    /**
     * Reads this node's own console, the one consoleWriter fills, as opposed to readPodConsole
     * which asks a pod's engine.
     */
    @GateMethod
    public List<Message> readConsole(String lastMessageId) throws Exception {
        try {
            return consoleReader.getConsole(lastMessageId);
        } catch (Exception e) {
            handleException(e);
            throw e;
        }
    }

    /**
     * Returns the shared constant version string; getVersion2 returns the parsed version with Java
     * details instead.
     */
    @GateMethod
    public String getVersion() throws Exception {
        return WorldsBindingConstants.VERSION;
    }

    /**
     * Starts an update in the configured update path unless the updating flag is set.
     */
    @GateMethod
    public void startUpdateVersion() throws Exception {
        if (updating) {
            throw new Exception("Update in progress");
        }
        UpdateUtils.startUpdateVersion(configuration.getUpdatePath());
    }

    /**
     * Clears the updating flag before skipping, so a later startUpdateVersion is allowed even if
     * the skip call then throws.
     */
    @GateMethod
    public void skipUpdateVersion() throws Exception {
        updating = false;
        UpdateUtils.skipUpdateVersion(configuration.getUpdatePath());
    }

    /**
     * Finishes the update through UpdateUtils with the given files map, the update path and the
     * node root.
     */
    @GateMethod
    public void stopUpdateVersion(Map<String, String> files) throws Exception {
        UpdateUtils.stopUpdateVersion(files, configuration.getUpdatePath(), configuration.getNodeRoot(), log);
    }

    @GateMethod
    public void uploadUpdateFile(String path, String hash, SizedInputStream inputStream) throws Exception {
        UpdateUtils.uploadUpdateFile(path, hash, inputStream, configuration.getUpdatePath(), log);
    }

    @GateMethod
    public long getJarSize(String name) throws Exception {
        return UpdateUtils.getJarSize(name, configuration.getUpdatePath());
    }

    /**
     * Renders hieengine.sh with fixed root paths and a classpath of the control jars joined by ':'
     * with no trailing separator, for example "engine_control/a.jar:engine_control/b.jar". The
     * folder name must stay the same as the "./engine_control/" prefix written into jars.txt.
     */
    private void createHieEngineScript(File directory, OperatingSystem operatingSystem) throws Exception {
        Iterator<Jar> iterator = operatingSystem.getApiJars().iterator();
        StringBuilder classPathBuilder = new StringBuilder();
        String controlDirName = "engine_control";
        while (iterator.hasNext()) {
            Jar jar = iterator.next();
            classPathBuilder.append(controlDirName).append("/").append(jar.getName());
            if (iterator.hasNext()) {
                classPathBuilder.append(":");
            }
        }
        // Map.of rejects null values, which is fine here because all three values are non-null
        // literals or builder output.
        Map<String, String> bindings = Map.of(
                "ROOT", "/opt/hie-engine/root",
                "PERSISTENCE_ROOT", "/opt/hie-engine/persistent_root",
                "CONTROL_PROCESS_CLASSPATH", classPathBuilder.toString());
        String content = AssetsUtils.renderTemplate(
                "hieengine.sh",
                bindings);
        if (content == null) {
            throw new Exception("Unable to find or process hieengine.sh template");
        }
        File file = new File(directory, "hieengine.sh");
        FileUtils.saveStringToFileWithEncoding(file, content, StandardCharsets.UTF_8);
    }

    /**
     * Renders run.sh with the deployment's Java options and the same fixed root paths as
     * hieengine.sh. A HashMap is used, so a deployment with null options still builds the map,
     * unlike Map.of.
     */
    private void createRunScript(Deployment deployment, File directory) throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("JAVA_OPTS", deployment.getJavaOpts());
        data.put("DEBUG_JAVA_OPTS", deployment.getDebugJavaOpts());
        data.put("ROOT", "/opt/hie-engine/root");
        data.put("PERSISTENCE_ROOT", "/opt/hie-engine/persistent_root");
        String content = AssetsUtils.renderTemplate("run.sh", data);
        if (content == null) {
            throw new Exception("Unable to find or process run.sh template");
        }
        File file = new File(directory, "run.sh");
        FileUtils.saveStringToFileWithEncoding(file, content, StandardCharsets.UTF_8);
    }

    /**
     * Returns the SHA-1 of the string as 40 lowercase hex digits. getBytes uses the platform
     * default charset, so non-ASCII input can hash differently on hosts with different defaults,
     * which changes zip names.
     */
    public static String hash(String data) throws NoSuchAlgorithmException {
        MessageDigest m = MessageDigest.getInstance("sha1");
        byte[] dataBytes = data.getBytes();
        m.update(dataBytes, 0, dataBytes.length);
        byte[] hashBytes = m.digest();
        StringBuilder sb = new StringBuilder();
        for (byte hashByte : hashBytes) {
            // Adding 0x100 before formatting forces three hex digits and substring(1) drops the
            // leading 1, giving a zero-padded pair: byte 0x0a gives "10a", then "0a"; byte -1
            // gives 255+256=511, "1ff", then "ff".
            sb.append(Integer.toString((hashByte & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    private CoreV1Api getCoreApi(final KubeNodeConnectorConfiguration configuration) throws Exception {
        return new CoreV1Api(getApi(configuration));
    }

    /**
     * Every cluster call here goes through this client, taken from the connector's Kubernetes
     * settings; ExecService reaches it through the KubeApiProvider interface.
     */
    @Override
    public ApiClient getApi(KubeNodeConnectorConfiguration configuration) throws Exception {
        return configuration.getKubernetesConfiguration().getApi();
    }

    /**
     * Uses the real auditor only when its configuration exists and is enabled; otherwise the dummy
     * client is returned, so callers never handle a null client.
     */
    private DeploymentsAuditorClient createAuditorClient(final KubeNodeConfiguration configuration) {
        final DeploymentsAuditorConfiguration auditorConfiguration = configuration.getAuditorConfiguration();
        if (auditorConfiguration != null && auditorConfiguration.isEnabled()) {
            return DeploymentsAuditorClientFactory.createClient(auditorConfiguration);
        }

        return DeploymentsAuditorClientFactory.createDummyClient();
    }
}
