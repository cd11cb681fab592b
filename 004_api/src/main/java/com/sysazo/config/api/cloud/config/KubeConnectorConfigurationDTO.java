/*
 * Groups the Kubernetes, Docker registry and S3 storage settings into one serializable value that
 * compares field by field. getValuesForHash joins the three parts' own hash strings with
 * semicolons in a fixed order, so the combined string changes whenever any part's string changes.
 */
package com.sysazo.config.api.cloud.config;

import com.sysazo.config.api.dto.Hashable;

import java.io.Serializable;
import java.util.Objects;
import java.util.StringJoiner;

public class KubeConnectorConfigurationDTO implements Serializable, Hashable {

    /**
     * Each part starts as a fresh instance so getValuesForHash can call into it directly; if a
     * setter stores null, that call throws a NullPointerException.
     */
    private KubernetesConfigDTO kubernetes = new KubernetesConfigDTO();
    private DockerRegistryConfigDTO dockerRegistry = new DockerRegistryConfigDTO();
    private S3StorageConfigDTO s3storage = new S3StorageConfigDTO();

    public KubernetesConfigDTO getKubernetes() {
        return kubernetes;
    }

    public void setKubernetes(KubernetesConfigDTO kubernetes) {
        this.kubernetes = kubernetes;
    }

    public DockerRegistryConfigDTO getDockerRegistry() {
        return dockerRegistry;
    }

    public void setDockerRegistry(DockerRegistryConfigDTO dockerRegistry) {
        this.dockerRegistry = dockerRegistry;
    }

    public S3StorageConfigDTO getS3storage() {
        return s3storage;
    }

    public void setS3storage(S3StorageConfigDTO s3storage) {
        this.s3storage = s3storage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        KubeConnectorConfigurationDTO that = (KubeConnectorConfigurationDTO) o;
        return Objects.equals(kubernetes, that.kubernetes)
            && Objects.equals(dockerRegistry, that.dockerRegistry)
            && Objects.equals(s3storage, that.s3storage);
    }

    @Override
    public int hashCode() {
        return Objects.hash(kubernetes, dockerRegistry, s3storage);
    }

    @Override
    public String getValuesForHash() {
        // The order kubernetes, dockerRegistry, s3storage is part of the result: for part strings
        // "a", "b" and "c" the output is "a;b;c".
        StringJoiner sb = new StringJoiner(";");
        sb.add(kubernetes.getValuesForHash());
        sb.add(dockerRegistry.getValuesForHash());
        sb.add(s3storage.getValuesForHash());
        return sb.toString();
    }
}
