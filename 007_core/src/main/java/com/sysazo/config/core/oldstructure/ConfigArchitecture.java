/*
 * Collects the id attribute of each module child of a given XML node into a list in document
 * order; child elements with other names are ignored.
 */
package com.sysazo.config.core.oldstructure;

import com.sysazo.config.utils.DOMUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Architecture description read from an architecture XML element: its module references.
 */
public class ConfigArchitecture {
    private List<String> modules = new ArrayList<>();

    public ConfigArchitecture() {
    }

    public List<String> getModules() {
        return modules;
    }

    /**
     * Appends rather than replaces, so a second call on the same instance duplicates entries;
     * getModules returns this same live list.
     */
    public void loadFromXml(Node parentNode) throws Exception {
        for (Node node : DOMUtils.getNodeChilds(parentNode)) {
            if (node.getNodeName().equals("module")) {
                modules.add(DOMUtils.getParameter(node, "id"));
            }
        }
    }
}
