package com.sysazo.config.core.oldstructure;

import com.sysazo.config.utils.DOMUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Architecture description read from an architecture XML element: its module references.
 */
public class ConfigArchitecture {
    private String name;
    private List<String> modules = new ArrayList<>();

    public ConfigArchitecture() {
    }

    public String getName() {
        return name;
    }

    public List<String> getModules() {
        return modules;
    }

    public void loadFromXml(Node parentNode) throws Exception {
        name = DOMUtils.getParameter(parentNode, "name");
        for (Node node : DOMUtils.getNodeChilds(parentNode)) {
            if (node.getNodeName().equals("module")) {
                modules.add(DOMUtils.getParameter(node, "id"));
            }
        }
    }
}
