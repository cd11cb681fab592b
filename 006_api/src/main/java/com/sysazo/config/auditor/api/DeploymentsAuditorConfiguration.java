/*
 * Holds the auditor settings as a serializable bean: an on/off switch, url, token, node id,
 * timeout and a flag for skipping the certificate check. loadFromXml fills the fields from
 * parameters that DOMUtils reads off a DOM node. toXml writes the same six values back as a
 * self-closing auditor element whose attribute names match the parameter names read on load.
 * Setters can change values afterwards, and equals, hashCode and toString each cover all six
 * fields.
 */
package com.sysazo.config.auditor.api;

import com.sysazo.config.utils.DOMUtils;

import java.io.Serializable;
import java.util.Objects;

import org.w3c.dom.Node;

public class DeploymentsAuditorConfiguration implements Serializable {

    /**
     * Starts false, and loadFromXml can only raise it to true, so a value other than yes or true
     * keeps whatever was set before.
     */
    private boolean enabled = false;
    private String url;
    private String token;
    private String nodeId;
    private boolean skipCertificateCheck;
    private int timeout;

    public DeploymentsAuditorConfiguration() {
    }

    /**
     * Reads each setting through DOMUtils with the defaults shown: an empty token and node id, a
     * timeout of 5000, and the certificate check not skipped.
     */
    public void loadFromXml(Node docNode) {
        String enabledStr = DOMUtils.getParameter(docNode, "enabled", null);
        // A missing enabled parameter counts as on, and case is ignored, so "YES" or "True" also
        // enable it; "no" leaves the field as it was.
        if (enabledStr == null || enabledStr.equalsIgnoreCase("yes") || enabledStr.equalsIgnoreCase("true")) {
            this.enabled = true;
        }
        this.url = DOMUtils.getParameter(docNode, "url");
        // The token is trimmed, so " abc " is stored as "abc"; nodeId is kept untrimmed.
        this.token = DOMUtils.getParameter(docNode, "token", "").trim();
        this.nodeId = DOMUtils.getParameter(docNode, "nodeId", "");
        this.timeout = DOMUtils.getIntParameter(docNode, "timeout", 5000);
        this.skipCertificateCheck = DOMUtils.getBooleanParameter(docNode, "skipCertificateCheck", false);
    }

    public String toXml() {
        return toXml(0, 4);
    }

    /**
     * indent sets the spaces before the opening and closing tag lines, and increment adds more
     * spaces for each attribute line. For example, toXml(2, 4) puts 2 spaces before <auditor and 6
     * before enabled=. A zero or negative value adds no spaces.
     */
    public String toXml(int indent, int increment) {
        StringBuilder result = new StringBuilder();
        // "%0s" is not a valid format, so a zero width yields an empty string directly
        String pad = indent > 0 ? String.format("%" + indent + "s", "") : "";
        String padInner = pad + (increment > 0 ? String.format("%" + increment + "s", "") : "");

        // String.valueOf turns a null url, token or nodeId into the text null before escaping, so
        // a null field is written as "null".
        result.append(pad)
                .append("<auditor\n")
                .append(padInner).append("enabled=\"").append(this.enabled).append("\"").append("\n")
                .append(padInner).append("url=\"").append(DOMUtils.stringToEntity(String.valueOf(this.url))).append("\"").append("\n")
                .append(padInner).append("token=\"").append(DOMUtils.stringToEntity(String.valueOf(this.token))).append("\"").append("\n")
                .append(padInner).append("nodeId=\"").append(DOMUtils.stringToEntity(String.valueOf(this.nodeId))).append("\"").append("\n")
                .append(padInner).append("timeout=\"").append(this.timeout).append("\"").append("\n")
                .append(padInner).append("skipCertificateCheck=\"").append(this.skipCertificateCheck).append("\"").append("\n")
                .append(pad).append("/>").append("\n");

        return result.toString();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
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

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public boolean isSkipCertificateCheck() {
        return skipCertificateCheck;
    }

    public void setSkipCertificateCheck(boolean skipCertificateCheck) {
        this.skipCertificateCheck = skipCertificateCheck;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Compares all six fields, and hashCode hashes the same set, so equal instances get equal
     * hashes.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DeploymentsAuditorConfiguration that = (DeploymentsAuditorConfiguration) o;
        if (enabled != that.enabled) return false;
        if (!Objects.equals(url, that.url)) return false;
        if (!Objects.equals(token, that.token)) return false;
        if (!Objects.equals(nodeId, that.nodeId)) return false;
        if (timeout != that.timeout) return false;
        if (skipCertificateCheck != that.skipCertificateCheck) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(enabled, url, token, nodeId, timeout, skipCertificateCheck);
    }

    @Override
    public String toString() {
        return "DeploymentsAuditorConfiguration{" +
                "enabled=" + enabled +
                ", url='" + url + '\'' +
                ", token='" + token + '\'' +
                ", nodeId='" + nodeId + '\'' +
                ", timeout=" + timeout +
                ", skipCertificateCheck=" + skipCertificateCheck +
                '}';
    }
}
