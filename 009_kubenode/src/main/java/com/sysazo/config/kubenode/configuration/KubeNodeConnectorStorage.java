/*
 * Manages named Kubernetes connector configurations, each stored as <name>.xml in the connectors
 * directory under a given parent and cached in a name-to-configuration map. The constructor
 * creates the directory and fills the map once from disk. After that, each create, save, rename
 * and delete changes the file first and then the map, holding this object's monitor so existence
 * checks and map updates do not interleave. Reads come only from the map, and
 * getCloudConnectorConfiguration converts an entry into transfer DTOs. Connector names pass
 * through getConnectorFile, which keeps the resolved path inside the connectors directory.
 */
package com.sysazo.config.kubenode.configuration;

import com.sysazo.config.api.cloud.config.DockerRegistryConfigDTO;
import com.sysazo.config.api.cloud.config.KubeConnectorConfigurationDTO;
import com.sysazo.config.api.cloud.config.KubernetesConfigDTO;
import com.sysazo.config.api.cloud.config.S3StorageConfigDTO;
import com.sysazo.config.jgate.exceptions.GateUserErrorException;
import com.sysazo.config.kubenode.KubeNode;
import com.sysazo.config.kubenode.configuration.connector.DockerRegistryConfiguration;
import com.sysazo.config.kubenode.configuration.connector.KubeNodeConnectorConfiguration;
import com.sysazo.config.kubenode.configuration.connector.KubernetesConfiguration;
import com.sysazo.config.kubenode.configuration.connector.S3StorageConfiguration;
import com.sysazo.config.s3cli.S3CliConfiguration;
import com.sysazo.config.utils.DOMUtils;
import com.sysazo.config.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

public class KubeNodeConnectorStorage {

    private final File storageRoot;
    public static final String STORAGES_DIR_NAME = "connectors";

    private static final Logger log = LoggerFactory.getLogger(KubeNode.class);
    /**
     * Keyed by file name without the .xml suffix; it is a plain HashMap, so changes to it are made
     * while synchronized on this instance.
     */
    private final Map<String, KubeNodeConnectorConfiguration> configurations = new HashMap<>();

    /**
     * A failure to create the directory is only logged; loading then finds no file list and starts
     * with an empty map.
     */
    public KubeNodeConnectorStorage(File parentDir) {
        storageRoot = getConnectorsStorage(parentDir);
        try {
            FileUtils.ensureDirectory(storageRoot);
        } catch (IOException e) {
            log.error("could not create connector storage root on path: {}", storageRoot.getAbsolutePath(), e);
        }
        reloadMap();
    }

    /**
     * Returns a new list of the cached connector names, in no defined order.
     */
    public List<String> getKubeNodeConnectors() {
        final Set<String> strings;
        synchronized (this) {
            strings = configurations.keySet();
        }
        return new ArrayList<>(strings);
    }

    /**
     * Returns null for an unknown name, and also for a file that failed to parse at load time.
     */
    public KubeNodeConnectorConfiguration getKubeNodeConfiguration(String name) {
        final KubeNodeConnectorConfiguration orDefault;
        synchronized (this) {
            orDefault = configurations.getOrDefault(name, null);
        }
        return orDefault;
    }

    /**
     * Callers hold the lock on this instance. The map entry is replaced only after the move
     * succeeds, so a failed write throws IllegalStateException and keeps the old cached entry.
     */
    private void saveKubeNodeConnectorConfiguration(String name, KubeNodeConnectorConfiguration configuration) {
        String asXml = configuration.toXml();

        try {
            File file = getConnectorFile(name);
            // The new content is written to a temporary file and then moved over the old one, so
            // a failed write leaves the previous file on disk.
            File tmpFile = new File(file.getParentFile(), file.getName() + ".tmp");
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            FileUtils.saveStringToFileWithEncoding(tmpFile,asXml,"utf-8");
            Files.move(tmpFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            log.error("Error while saving Connector configuration {}",name,e);
            throw new IllegalStateException("Could not save connector configuration '" + name + "'", e);
        }
        configurations.put(name, configuration);
    }

    /**
     * Parses every file before taking the lock and then swaps the map content in one step, so
     * synchronized readers see either the old set or the new set.
     */
    private void reloadMap() {
        Map<String, KubeNodeConnectorConfiguration> kubeNodeConnectorsInternal = getKubeNodeConnectorsInternal();
        synchronized (this) {
            configurations.clear();
            configurations.putAll(kubeNodeConnectorsInternal);
        }
    }

    /**
     * Builds a DTO tree from the cached entry by copying the S3 settings (including the S3 CLI key
     * and secret), the Docker registry settings and the Kubernetes settings field by field;
     * returns null when the name is unknown.
     */
    public KubeConnectorConfigurationDTO getCloudConnectorConfiguration(String name) {
        KubeNodeConnectorConfiguration kubeNodeConfiguration = getKubeNodeConfiguration(name);
        if (kubeNodeConfiguration == null) {
            return null;
        }
        KubeConnectorConfigurationDTO result = new KubeConnectorConfigurationDTO();
        S3StorageConfiguration actualS3 = kubeNodeConfiguration.getS3Configuration();
        S3StorageConfigDTO transferableS3 = new S3StorageConfigDTO();
        transferableS3.setRegion(actualS3.getRegion());
        transferableS3.setAesSecret(actualS3.getAesPassword());
        transferableS3.setUrl(actualS3.getUrl());
        S3CliConfiguration s3CliConfiguration = actualS3.getS3CliConfiguration();
        transferableS3.setAccessKey(s3CliConfiguration.getKey());
        transferableS3.setSecretKey(s3CliConfiguration.getSecret());
        transferableS3.setS3Bucket(actualS3.getS3Bucket());
        result.setS3storage(transferableS3);

        DockerRegistryConfiguration actualDockerRegistry = kubeNodeConfiguration.getDockerRegistryConfiguration();
        DockerRegistryConfigDTO registryDTO = new DockerRegistryConfigDTO();
        registryDTO.setPassword(actualDockerRegistry.getPassword());
        registryDTO.setUser(actualDockerRegistry.getUser());
        registryDTO.setHardCodedRelease(actualDockerRegistry.getHardCodedRelease());
        registryDTO.setUrl(actualDockerRegistry.getUrl());
        result.setDockerRegistry(registryDTO);

        KubernetesConfiguration kubeConfig = kubeNodeConfiguration.getKubernetesConfiguration();
        KubernetesConfigDTO kubeDTO = new KubernetesConfigDTO();
        kubeDTO.setNamespace(kubeConfig.getNamespace());
        kubeDTO.setToken(kubeConfig.getToken());
        kubeDTO.setUrl(kubeConfig.getUrl());
        kubeDTO.setKubeConfigPath(kubeConfig.getKubeConfigPath());
        kubeDTO.setType(kubeConfig.getType());
        result.setKubernetes(kubeDTO);
        return result;
    }

    /**
     * Scans the connectors directory once. Directories, files not ending in .xml and files that
     * fail to parse are skipped; a parse failure is logged, so one broken file does not block the
     * others.
     */
    private Map<String, KubeNodeConnectorConfiguration> getKubeNodeConnectorsInternal() {
        File[] files = storageRoot.listFiles();
        if(files == null || files.length == 0){
            return Map.of();
        }
        Map<String, KubeNodeConnectorConfiguration> resMap = new HashMap<>();
        for (File file : files) {
            String fName = file.getName();
            if(file.isDirectory() || !fName.endsWith(".xml")) {
                continue;
            }
            KubeNodeConnectorConfiguration configuration;
            try {
                Node node = DOMUtils.parseFile(file.getAbsolutePath()).getDocumentElement();
                configuration = new KubeNodeConnectorConfiguration(node);
            } catch (Exception e) {
                log.error("Error while parsing Connector file {}",file.getAbsolutePath(),e);
                continue;
            }
            // Example: prod.xml has length 8, so substring(0, 4) yields prod.
            String configurationName = fName.trim().substring(0,fName.length() - 4);//4 is the length of the '.xml' extension
            resMap.put(configurationName, configuration);
        }
        return resMap;
    }

    /**
     * @return false if hash does not match, true if it is saved.
     */
    public boolean saveKubeNodeConnectorConfiguration(String connectorName, String originalHash, KubeConnectorConfigurationDTO dto) throws Exception {
        // Optimistic check: the hash of the currently cached configuration must equal the hash the
        // caller started from. On a mismatch nothing is written, and false tells the caller it
        // edited a stale copy. The connector must already exist. The nested call re-enters this
        // same monitor, which Java allows.
        synchronized (this) {
            KubeConnectorConfigurationDTO savedConfiguration = getCloudConnectorConfiguration(connectorName);
            String hash = savedConfiguration.getHash();
            if (!hash.equals(originalHash)) {
                return false;
            }
            KubeNodeConnectorConfiguration toBeSaved = new KubeNodeConnectorConfiguration(dto);
            saveKubeNodeConnectorConfiguration(connectorName, toBeSaved);
            return true;
        }
    }

    /**
     * Resolves <name>.xml under the connectors directory and rejects names whose normalized
     * absolute path falls outside it or onto the directory itself. For example, ../other becomes
     * other.xml in the parent directory and throws GateUserErrorException.
     */
    private File getConnectorFile(String connectorName) throws Exception {
        File file = new File(storageRoot, connectorName + ".xml");
        Path root = storageRoot.toPath().toAbsolutePath().normalize();
        Path target = file.toPath().toAbsolutePath().normalize();
        if (!target.startsWith(root) || target.equals(root)) {
            throw new GateUserErrorException("Invalid connector name '" + connectorName + "'!");
        }
        return file;
    }

    /**
     * The existence check and the write share one synchronized block, so two concurrent creates of
     * the same name cannot both succeed; the new connector holds the values of an empty DTO.
     */
    public void createNewConnectorConfiguration(String connectorName) throws Exception {
        File file = getConnectorFile(connectorName);
        synchronized (this) {
            if(file.exists()){
                throw new GateUserErrorException("Connector with name '"+connectorName+"' already exists!");
            }
            saveKubeNodeConnectorConfiguration(connectorName, new KubeNodeConnectorConfiguration(new KubeConnectorConfigurationDTO()));
        }
    }


    /**
     * Both names are validated before locking; after the file move, the cached entry is moved to
     * the new key without being reparsed.
     */
    public void renameConnectorConfiguration(String oldName, String newName) throws Exception {
        File oldFile = getConnectorFile(oldName);
        File newFile = getConnectorFile(newName);
        synchronized (this) {
            if(!oldFile.exists()){
                throw new GateUserErrorException("Connector with name '"+oldName+"' does not exists!");
            }
            if(newFile.exists()){
                throw new GateUserErrorException("Connector with name '"+newName+"' already exists!");
            }
            Files.move(oldFile.toPath(), newFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            KubeNodeConnectorConfiguration removed = configurations.remove(oldName);
            configurations.put(newName,removed);
        }
    }

    /**
     * The cached entry is removed only if the file deletion succeeds.
     */
    public void deleteConnectorConfiguration(String connectorName) throws Exception {
        File file = getConnectorFile(connectorName);
        synchronized (this) {
            if(!file.exists()){
                throw new GateUserErrorException("Connector with that name does not exists!");
            }
            boolean delete = file.delete();
            if(!delete){
                throw new GateUserErrorException("Could not delete connector '"+connectorName+"'!");
            }
            configurations.remove(connectorName);
        }
    }

    /**
     * KubeNodeConfiguration's migration also calls this, so both classes resolve the same
     * connectors directory.
     */
    public static File getConnectorsStorage(File storageRoot){
        return new File(storageRoot, STORAGES_DIR_NAME);
    }
}
