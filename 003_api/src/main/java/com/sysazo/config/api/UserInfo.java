/*
 * Holds a hub user name and a system user name and converts them to and from a small userInfo XML
 * element. getXml writes each field as a child element and fromXml reads children with the same
 * names from a DOM node, so the two methods must keep their element names in step.
 */
package com.sysazo.config.api;

import com.sysazo.config.utils.DOMUtils;

import java.io.Serializable;

import org.w3c.dom.Node;

public class UserInfo implements Serializable {

    private String configuratorHubUser;
    private String configuratorSystemUser;

    /**
     * A null field is written as an empty element, e.g. a null system user gives
     * <configuratorSystemUser></configuratorSystemUser>. Values are appended exactly as stored.
     */
    public String getXml() {
        String configuratorHubUser = "";
        if(this.configuratorHubUser != null) {
            configuratorHubUser = this.configuratorHubUser;
        }

        String configuratorSystemUser = "";
        if(this.configuratorSystemUser != null) {
            configuratorSystemUser = this.configuratorSystemUser;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("<userInfo>\n");
        builder.append("  <configuratorHubUser>").append(configuratorHubUser).append("</configuratorHubUser>\n");
        builder.append("  <configuratorSystemUser>").append(configuratorSystemUser).append("</configuratorSystemUser>\n");
        builder.append("</userInfo>");
        return builder.toString();
    }



    /**
     * Builds a fresh instance and fills both fields from the named children through DOMUtils. What
     * a missing child yields depends on DOMUtils.
     */
    public static UserInfo fromXml(Node node) {
        UserInfo userInfo = new UserInfo();
        userInfo.configuratorHubUser = DOMUtils.getOneNodeChildTextContent(node, "configuratorHubUser");
        userInfo.configuratorSystemUser = DOMUtils.getOneNodeChildTextContent(node, "configuratorSystemUser");
        return userInfo;
    }


    public String getConfiguratorHubUser() {
        return configuratorHubUser;
    }

    public void setConfiguratorHubUser(String configuratorHubUser) {
        this.configuratorHubUser = configuratorHubUser;
    }

    public String getConfiguratorSystemUser() {
        return configuratorSystemUser;
    }

    public void setConfiguratorSystemUser(String configuratorSystemUser) {
        this.configuratorSystemUser = configuratorSystemUser;
    }
}
