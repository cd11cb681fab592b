/*
 * Holds the Kubernetes connection fields of a connector configuration as a serializable bean with
 * value equality and a text fingerprint. equals, hashCode and getValuesForHash all read the same
 * six fields, so two instances that are equal also give the same fingerprint string, and therefore
 * the same result from Hashable.getHash.
 */
package com.sysazo.config.api.cloud.config;

import com.sysazo.config.api.dto.Hashable;

import java.io.Serializable;
import java.util.Objects;
import java.util.StringJoiner;

/**
 * Kubernetes cluster part of a connector configuration.
 */
public class KubernetesConfigDTO implements Serializable, Hashable {

    private String url;
    private String token;
    private String namespace;
    private String kubeConfigPath;
    private String type;
    private boolean debug;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getKubeConfigPath() {
        return kubeConfigPath;
    }

    public void setKubeConfigPath(String kubeConfigPath) {
        this.kubeConfigPath = kubeConfigPath;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isDebug() {
        return debug;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass is used instead of instanceof, so an instance of a subclass never equals an
        // instance of this class, even with identical field values; this keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        KubernetesConfigDTO that = (KubernetesConfigDTO) o;
        return debug == that.debug
            && Objects.equals(url, that.url)
            && Objects.equals(token, that.token)
            && Objects.equals(namespace, that.namespace)
            && Objects.equals(kubeConfigPath, that.kubeConfigPath)
            && Objects.equals(type, that.type);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal instances share a hash code, as HashMap and
        // HashSet require.
        return Objects.hash(url, token, namespace, kubeConfigPath, type, debug);
    }

    @Override
    public String getValuesForHash() {
        StringJoiner sb = new StringJoiner(";");
        // StringJoiner writes a null field as the text "null" and a boolean through
        // String.valueOf: url "u", token "t", the other strings null and debug false give
        // "u;t;null;null;null;false".
        sb.add(url).add(token).add(namespace).add(kubeConfigPath).add(type).add(String.valueOf(debug));
        return sb.toString();
    }
}
