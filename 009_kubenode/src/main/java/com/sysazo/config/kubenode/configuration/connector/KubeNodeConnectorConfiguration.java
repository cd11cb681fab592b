/*
 * Aggregates the three settings groups a cluster deployment needs: object storage, container
 * registry and Kubernetes access. It is built either from a configuration XML element, where each
 * group is found as a named child element, or from a DTO. toXml writes the groups back inside a
 * configuration root element. The fields are final, so the group objects are fixed once
 * constructed, though each group stays mutable through its own setters.
 */
package com.sysazo.config.kubenode.configuration.connector;

import com.sysazo.config.api.cloud.config.KubeConnectorConfigurationDTO;
import com.sysazo.config.utils.DOMUtils;

import org.w3c.dom.Node;

public class KubeNodeConnectorConfiguration implements ConnectorConfiguration {
    private final S3StorageConfiguration s3Configuration;
    private final DockerRegistryConfiguration dockerRegistryConfiguration;
    private final KubernetesConfiguration kubernetesConfiguration;

    /**
     * Finds each child by element name, so the order of children in the XML does not matter. The
     * checks run s3storage, dockerRegistry, kubernetes, so when several elements are missing the
     * exception names s3storage.
     */
    public KubeNodeConnectorConfiguration(Node node) throws Exception {
        Node s3storageNode = DOMUtils.getOneNodeChild(node, "s3storage");
        if (s3storageNode == null)
            throw new Exception("Required configuration element 's3storage' not found!");
        s3Configuration = new S3StorageConfiguration(s3storageNode);

        Node dockerRegistryNode = DOMUtils.getOneNodeChild(node, "dockerRegistry");
        if (dockerRegistryNode == null)
            throw new Exception("Required configuration element 'dockerRegistry' not found!");
        dockerRegistryConfiguration = new DockerRegistryConfiguration(dockerRegistryNode);

        Node kubernetesNode = DOMUtils.getOneNodeChild(node, "kubernetes");
        if (kubernetesNode == null)
            throw new Exception("Required configuration element 'kubernetes' not found!");
        kubernetesConfiguration = new KubernetesConfiguration(kubernetesNode);
    }

    /**
     * Takes the three sub-DTOs without checking them; each group's constructor reads from its DTO
     * directly.
     */
    public KubeNodeConnectorConfiguration(KubeConnectorConfigurationDTO dto) {
        kubernetesConfiguration = new KubernetesConfiguration(dto.getKubernetes());
        dockerRegistryConfiguration = new DockerRegistryConfiguration(dto.getDockerRegistry());
        s3Configuration = new S3StorageConfiguration(dto.getS3storage());
    }

    public S3StorageConfiguration getS3Configuration() {
        return s3Configuration;
    }

    public DockerRegistryConfiguration getDockerRegistryConfiguration() {
        return dockerRegistryConfiguration;
    }

    public KubernetesConfiguration getKubernetesConfiguration() {
        return kubernetesConfiguration;
    }

    @Override
    public String toXml() {
        StringBuilder sb = new StringBuilder();

        // The root and child element names written here match what the Node constructor looks up,
        // so parsing this output again rebuilds the same three groups.
        sb.append("<configuration>\n");

        sb.append(kubernetesConfiguration.toXml()).append("\n");
        sb.append(dockerRegistryConfiguration.toXml()).append("\n");
        sb.append(s3Configuration.toXml()).append("\n");

        sb.append("</configuration>");

        return sb.toString();
    }
}
