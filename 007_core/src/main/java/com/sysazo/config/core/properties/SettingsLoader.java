/*
 * Parses a module's settings XML into a ModuleSettings tree. loadModuleSettings treats the
 * document element as the root group, loads it recursively through loadGroup, then records the ids
 * of the root's external children. loadGroup turns nested group elements into SettingsGroup
 * children and passes every other element to loadSettingsItem. loadSettingsItem picks the item
 * class by element name and lets the item load itself.
 */
package com.sysazo.config.core.properties;

import com.sysazo.config.core.properties.items.BooleanSettingsItem;
import com.sysazo.config.core.properties.items.FolderSettingsItem;
import com.sysazo.config.core.properties.items.ListSettingsItem;
import com.sysazo.config.core.properties.items.NumberSettingsItem;
import com.sysazo.config.core.properties.items.SelectSettingsItem;
import com.sysazo.config.core.properties.items.StringSettingsItem;
import com.sysazo.config.core.properties.items.XmlSnippetSettingsItem;
import com.sysazo.config.utils.DOMUtils;

import java.util.List;

import org.w3c.dom.Node;

public final class SettingsLoader {

    private SettingsLoader() {
    }

    public static ModuleSettings loadModuleSettings(String settingsContent) throws Exception {
        ModuleSettings moduleSettings = new ModuleSettings();

        Node settingsNode = DOMUtils.loadFromString(settingsContent).getDocumentElement();

        loadGroup(moduleSettings, settingsNode);

        // Only external elements directly under the root are collected. loadGroup skips external
        // elements at every level, so those inside nested groups are not recorded.
        List<Node> externals = DOMUtils.getNodeChilds(settingsNode, "external");
        for (Node child : externals) {
            moduleSettings.addExternalProperty(DOMUtils.getParameter(child, "id"));
        }

        return moduleSettings;
    }

    private static void loadGroup(SettingsGroup settingsGroup, Node node) throws Exception {
        settingsGroup.setLabel(DOMUtils.getParameter(node, "name"));
        settingsGroup.setLayout(DOMUtils.getParameter(node, "layout"));
        settingsGroup.setId(DOMUtils.getParameter(node, "id"));

        List<Node> nodes = DOMUtils.getNodeChilds(node);
        for (Node child : nodes) {
            switch (child.getNodeName()) {
                case "group":
                    SettingsGroup newGroup = new SettingsGroup();
                    // The group is added before it is filled, which keeps children in document
                    // order.
                    settingsGroup.addItem(newGroup);
                    loadGroup(newGroup, child);
                    break;
                case "external": // skip
                    break;
                default:
                    // Any element not named group or external is treated as a property item.
                    settingsGroup.addItem(loadSettingsItem(child));
                    break;
            }
        }
    }

    private static PropertySettingsItem loadSettingsItem(Node itemNode) throws Exception {
        PropertySettingsItem settingsItem;
        String nodeName = itemNode.getNodeName();
        switch (nodeName) {
            case "boolean":
                settingsItem = new BooleanSettingsItem();
                break;
            case "select":
                settingsItem = new SelectSettingsItem();
                break;
            case "folder":
                settingsItem = new FolderSettingsItem();
                break;
            case "number":
                settingsItem = new NumberSettingsItem();
                break;
            case "string":
                settingsItem = new StringSettingsItem();
                break;
            case "xmlSnippet":
                settingsItem = new XmlSnippetSettingsItem();
                break;
            case "list":
                settingsItem = new ListSettingsItem();
                break;
            default:
                // An unknown element name aborts the whole settings load with this exception.
                throw new Exception("Unknown settings item \"" + nodeName + "\"");
        }
        settingsItem.load(itemNode);
        return settingsItem;
    }
}
