/*
 * Reads cluster connection settings from a configuration node, derives a storage class from the
 * cluster type, and builds a Kubernetes API client. getApi uses a kubeconfig file when a path is
 * set and otherwise the url and token. It installs the resulting client as the library's
 * process-wide default.
 */
package com.sysazo.config.kubenode.configuration;

import com.sysazo.config.utils.DOMUtils;

import io.kubernetes.client.openapi.ApiClient;
import io.kubernetes.client.openapi.Configuration;
import io.kubernetes.client.util.ClientBuilder;
import io.kubernetes.client.util.Config;
import io.kubernetes.client.util.KubeConfig;

import java.io.FileReader;

import org.w3c.dom.Node;

public class KubernetesConfiguration {

    private String url;
    private String token;
    private String namespace;
    private String kubeConfigPath;
    private boolean debug;
    private String type;

    private String storageClassName;

    public KubernetesConfiguration(Node node) {
        this.token = DOMUtils.getParameter(node, "token");
        this.url = DOMUtils.getParameter(node, "url");
        this.namespace = DOMUtils.getParameter(node, "namespace");
        kubeConfigPath = DOMUtils.getParameter(node, "kubeConfigPath");
        this.type = DOMUtils.getParameter(node, "type");
        // Matching is exact and case-sensitive: "oci" gives "oci-bv", "azure" gives "managed-csi",
        // and any other value, including "OCI", falls back to "nfs".
        if (this.type.equals("oci")) {
            storageClassName = "oci-bv";
        } else if (this.type.equals("azure")) {
            storageClassName = "managed-csi";
        } else {
            storageClassName = "nfs";
        }

        this.debug = DOMUtils.getBooleanParameter(node, "debug");
    }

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

    public String getStorageClassName() {
        return storageClassName;
    }

    public void setStorageClassName(String storageClassName) {
        this.storageClassName = storageClassName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ApiClient getApi() throws Exception {
        ApiClient client;
        // An empty path counts as unset, so a blank kubeConfigPath element still leads to a
        // token-based client.
        if (kubeConfigPath != null && !kubeConfigPath.equals("")) {
            try (FileReader reader = new FileReader(kubeConfigPath)) {
                client = ClientBuilder
                        .kubeconfig(KubeConfig.loadKubeConfig(reader))
                        .build();
            }
        } else {
            // The third argument turns on TLS certificate validation for the API server.
            client = Config.fromToken(url, token, true);
        }
        client.setDebugging(debug);
        // Each call replaces the global default client, so code relying on the library default
        // gets the client from the latest call.
        Configuration.setDefaultApiClient(client);
        return client;
    }
}
