package com.sysazo.config.core.oldstructure;

import com.sysazo.config.utils.DOMUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Snippet description read from a snippet XML element. The module is "" for a generic snippet
 * and the module id for a class snippet.
 */
public class ConfigSnippet {
    private String name;
    private String module;
    private List<ConfigProperty> properties = new ArrayList<>();

    public ConfigSnippet() {
    }

    public String getName() {
        return name;
    }

    public String getModule() {
        return module;
    }

    public List<ConfigProperty> getProperties() {
        return properties;
    }

    /**
     * Same layout as a deployment: name and module attributes and a properties child whose
     * children are the properties.
     */
    public void loadFromXml(Node parentNode) throws Exception {
        // A repeated load overwrites name and module but appends to properties.
        name = DOMUtils.getParameter(parentNode, "name");
        module = DOMUtils.getParameter(parentNode, "module");
        // Only properties children are read, so module or snippet children are ignored here.
        // Several properties elements are merged in document order.
        for (Node node : DOMUtils.getNodeChilds(parentNode)) {
            if (node.getNodeName().equals("properties")) {
                for (Node nodeChild : DOMUtils.getNodeChilds(node)) {
                    properties.add(new ConfigProperty(nodeChild.getNodeName(), DOMUtils.getInnerNodeXml(nodeChild)));
                }
            }
        }
    }
}
