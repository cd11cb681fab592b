package com.sysazo.config.api.node;

import com.sysazo.config.utils.DOMUtils;

import java.io.Serializable;
import java.util.StringJoiner;

import org.w3c.dom.Node;

/**
 * Stores one installation's name, its comma-separated group names and the sendJstack flag. It
 * converts them from a DOM node and to an XML string of the same shape: a root element with name
 * and sendJstack attributes and a groups child.
 */
public class InstallationSettings implements Serializable {
    public static final String ROOT_ELEMENT_TAG = "installation";
    public static final String KEEP_ALIVE_ELEMENT_TAG = "keep-alive";

    public static final String GROUPS_ELEMENT_TAG = "groups";

    public static final String GROUPS_SEPARATOR = ",";

    private String name;//be filled manually
    private String groups = "";//be filled manually
    private boolean sendJstack;

    public InstallationSettings(String name) {
        this.name = name;
    }

    /**
     * groups stays empty when the node has no groups child. Fields are assigned directly here, so
     * the text is kept as read, without the trimming that setGroups applies.
     */
    public static InstallationSettings fromXmlNode(Node settingsNode) {
        String groups = "";

        var name = DOMUtils.getParameter(settingsNode, "name");
        var sendJstack = DOMUtils.getBooleanParameter(settingsNode, "sendJstack", true);
        Node groupsNode = DOMUtils.getOneNodeChild(settingsNode, GROUPS_ELEMENT_TAG);
        if (groupsNode != null) {
            groups =  DOMUtils.getTextContent(groupsNode);
        }

        InstallationSettings s =  new InstallationSettings(name);
        s.sendJstack = sendJstack;
        s.groups = groups;

        return s;
    }
    public String toXml() {
        // Values are escaped so quotes or angle brackets in the name or groups can't end the
        // attribute or element early.
        return "<" + ROOT_ELEMENT_TAG + " sendJstack=\""  + sendJstack + "\" name=\""  + escapeXml(name) + "\">\n" +
                "    <" + GROUPS_ELEMENT_TAG + ">" + escapeXml(groups) + "</" + GROUPS_ELEMENT_TAG + ">\n" +
                "</" + ROOT_ELEMENT_TAG + ">";
    }

    // escapes markup characters so values cannot break the generated XML
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // The ampersand is replaced first, so the ampersands of the entities added by the later
        // replacements are not escaped a second time.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean getSendJstack() {
        return sendJstack;
    }

    public void setSendJstack(boolean sendJstack) {
        this.sendJstack = sendJstack;
    }

    public String getGroups() {
        return groups;
    }

    public void setGroups(String groups) {
        // Each entry is trimmed and the entries are joined back with the separator. For example "
        // a , b ,c" becomes "a,b,c", while an empty entry, as in "a,,b", is kept.
        String[] groupsSplit = groups.split(GROUPS_SEPARATOR);

        StringJoiner sj = new StringJoiner(GROUPS_SEPARATOR);

        for (String s: groupsSplit) {
            s = s.trim();
            sj.add(s);
        }

        this.groups = sj.toString();
    }
}
