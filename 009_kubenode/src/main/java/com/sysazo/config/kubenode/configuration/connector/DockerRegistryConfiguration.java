/*
 * Holds a container registry's address, credentials and a hard-coded release value. The fields can
 * be filled from an XML element's parameters, from individual values or from a DTO, and toXml
 * writes them back. The Node and DTO constructors both delegate to the four-argument constructor,
 * so all three paths set the same four fields. getDockerAuthInfo passes only url, user and
 * password on; hardCodedRelease is carried just for storage and XML output.
 */
package com.sysazo.config.kubenode.configuration.connector;

import com.sysazo.config.api.cloud.config.DockerRegistryConfigDTO;
import com.sysazo.config.kubenode.DockerAuthInfo;
import com.sysazo.config.utils.DOMUtils;

import org.w3c.dom.Node;

public class DockerRegistryConfiguration implements ConnectorConfiguration {
    private String url;
    private String user;
    private String password;
    private String hardCodedRelease;

    /**
     * Reads the url, user, password and hardCodedRelease parameters of the element. These are the
     * same attribute names toXml writes, so an element written by toXml reads back into the same
     * field values.
     */
    public DockerRegistryConfiguration(Node node) {
        this(
                DOMUtils.getParameter(node, "url"),
                DOMUtils.getParameter(node, "user"),
                DOMUtils.getParameter(node, "password"),
                DOMUtils.getParameter(node, "hardCodedRelease")
        );
    }

    public DockerRegistryConfiguration(String url, String user, String password, String hardCodedRelease) {
        this.url = url;
        this.user = user;
        this.password = password;
        this.hardCodedRelease = hardCodedRelease;
    }

    /**
     * Protected, so it is reachable from this package and from subclasses, as
     * KubeNodeConnectorConfiguration uses it. The DTO is read without a null check.
     */
    protected DockerRegistryConfiguration(DockerRegistryConfigDTO dto) {
        this(dto.getUrl(), dto.getUser(), dto.getPassword(), dto.getHardCodedRelease());
    }

    /**
     * Builds a new auth object from the current fields on each call, so changes made through the
     * setters appear in the next result. hardCodedRelease is not passed on.
     */
    public DockerAuthInfo getDockerAuthInfo() {
        return new DockerAuthInfo(url, user, password);
    }


    public void setUrl(String url) {
        this.url = url;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUrl() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public String getHardCodedRelease() {
        return hardCodedRelease;
    }

    public void setHardCodedRelease(String hardCodedRelease) {
        this.hardCodedRelease = hardCodedRelease;
    }

    /**
     * Null fields become empty attributes, so a round trip turns null into an empty string. Values
     * are XML-escaped before they are appended as attribute values.
     */
    @Override
    public String toXml() {
        StringBuilder sb = new StringBuilder();

        sb.append("    <dockerRegistry \n");

        sb.append("            url=\"").append(DOMUtils.stringToEntity(url)).append("\"\n");
        sb.append("            user=\"").append(DOMUtils.stringToEntity(user)).append("\"\n");
        sb.append("            password=\"").append(DOMUtils.stringToEntity(password)).append("\"\n");
        sb.append("            hardCodedRelease=\"").append(DOMUtils.stringToEntity(hardCodedRelease)).append("\"\n");

        sb.append("    />");

        return sb.toString();
    }
}
