/*
 * Holds the cluster endpoint, token, namespace, optional kubeconfig file path, provider type and
 * debug flag, and turns them into a Kubernetes API client. The storage class name is not read from
 * input: both constructors derive it from type. toXml does not write it, so it is recomputed from
 * type whenever the configuration is read back. getApi chooses token or kubeconfig authentication
 * and also installs the client as the library's process-wide default.
 */
package com.sysazo.config.kubenode.configuration.connector;

import com.sysazo.config.api.cloud.config.KubernetesConfigDTO;
import com.sysazo.config.utils.DOMUtils;
import com.sysazo.config.utils.StringUtils;

import io.kubernetes.client.openapi.ApiClient;
import io.kubernetes.client.openapi.Configuration;
import io.kubernetes.client.util.ClientBuilder;
import io.kubernetes.client.util.Config;
import io.kubernetes.client.util.KubeConfig;

import java.io.FileReader;
import java.util.Objects;

import org.w3c.dom.Node;

public class KubernetesConfiguration implements ConnectorConfiguration {

    private String url;
    private String token;
    private String namespace;
    private String  kubeConfigPath;
    private boolean debug;
    private String type;
    private String storageClassName;

    /**
     * The type comparison is exact and case-sensitive. "oci" gives "oci-bv", "azure" gives
     * "managed-csi", and any other value, such as "OCI" or "aws", gives "nfs".
     */
    public KubernetesConfiguration(Node node) {


        this.token = DOMUtils.getParameter(node, "token");
        this.url = DOMUtils.getParameter(node, "url");
        this.namespace = DOMUtils.getParameter(node, "namespace");
        this.kubeConfigPath = DOMUtils.getParameter(node, "kubeConfigPath");
        this.type = DOMUtils.getParameter(node,"type");
        if(type.equals("oci")){
            storageClassName = "oci-bv";
        } else if (type.equals("azure")) {
            storageClassName = "managed-csi" ;
        } else {
            storageClassName = "nfs";
        }

        this.debug = DOMUtils.getBooleanParameter(node, "debug");
    }

    /**
     * Uses the same mapping as the Node constructor, but Objects.equals lets a null type fall
     * through to "nfs".
     */
    protected KubernetesConfiguration(KubernetesConfigDTO dto) {
        this.token = dto.getToken();
        this.url = dto.getUrl();
        this.namespace = dto.getNamespace();
        this.kubeConfigPath = dto.getKubeConfigPath();
        this.type = dto.getType();
        if(Objects.equals("oci", type)){
            storageClassName = "oci-bv";
        } else if ( Objects.equals("azure", type)) {
            storageClassName = "managed-csi" ;
        } else {
            storageClassName = "nfs";
        }
        this.debug = dto.isDebug();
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
    /**
     * Changing type later does not recompute the storage class; the two setters work
     * independently.
     */
    public void setStorageClassName(String storageClassName){
        this.storageClassName = storageClassName;
    }
    public String getType(){
        return type;
    }
    public void setType(String type){
        this.type =type;
    }
    /**
     * A null or empty kubeConfigPath selects token authentication against url. Any other value is
     * read as a kubeconfig file path, and the url and token fields are not used. The third
     * fromToken argument is the library's validateSSL flag, passed as false.
     */
    public ApiClient getApi() throws Exception {
        ApiClient client;
        if ((kubeConfigPath == null) || kubeConfigPath.equals("")) {
            client = Config.fromToken(url, token, false);
        } else {
            client = ClientBuilder.kubeconfig(KubeConfig.loadKubeConfig(new FileReader(kubeConfigPath))).build();
        }

        // OPTIONAL
        client.setDebugging(debug);

        // Sets the library's global default client, so each call replaces whatever client earlier
        // code installed. The caller also gets the same instance back.
        Configuration.setDefaultApiClient(client);
        return client;
    }

    @Override
    public String toXml() {
        StringBuilder sb = new StringBuilder();

        sb.append("    <kubernetes \n");

        sb.append("            url=\"").append(DOMUtils.stringToEntity(url)).append("\"\n");
        sb.append("            token=\"").append(DOMUtils.stringToEntity(token)).append("\"\n");
        sb.append("            namespace=\"").append(DOMUtils.stringToEntity(namespace)).append("\"\n");
        sb.append("            kubeConfigPath=\"").append(DOMUtils.stringToEntity(kubeConfigPath)).append("\"\n");
        sb.append("            type=\"").append(DOMUtils.stringToEntity(type)).append("\"\n");
        // String.valueOf on a boolean yields "true" or "false", which the Node constructor reads
        // back through getBooleanParameter.
        sb.append("            debug=\"").append(StringUtils.emptyStringIfNull(String.valueOf(debug))).append("\"\n");

        sb.append("    />");

        return sb.toString();
    }

}
