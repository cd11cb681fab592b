/*
 * Fills a scenario from one XML node: its deployment attribute, then, child by child in document
 * order, the ids of module and snippet children, and one ConfigProperty per child of each
 * properties element holding that child's name and inner XML. The getters return the live lists.
 */
package com.sysazo.config.core.oldstructure;

import com.sysazo.config.utils.DOMUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Scenario description read from an old-layout scenario.xml root element: an optional deployment
 * attribute, module and snippet references and properties, laid out as in a deployment.
 */
public class ConfigScenario {
    private String deployment;
    private List<String> modules = new ArrayList<>();
    private List<String> snippets = new ArrayList<>();
    private List<ConfigProperty> properties = new ArrayList<>();

    public ConfigScenario() {
    }

    public String getDeployment() {
        return deployment;
    }

    public List<String> getModules() {
        return modules;
    }

    public List<String> getSnippets() {
        return snippets;
    }

    public List<ConfigProperty> getProperties() {
        return properties;
    }

    /**
     * A second call overwrites deployment but keeps appending to all three lists, so entries
     * repeat.
     */
    public void loadFromXml(Node parentNode) throws Exception {
        deployment = DOMUtils.getParameter(parentNode, "deployment");
        for (Node node : DOMUtils.getNodeChilds(parentNode)) {
            if (node.getNodeName().equals("module")) {
                modules.add(DOMUtils.getParameter(node, "id"));
            } else if (node.getNodeName().equals("snippet")) {
                snippets.add(DOMUtils.getParameter(node, "id"));
            } else if (node.getNodeName().equals("properties")) {
                // Several properties children all feed the one list, in order; children with any
                // other name are skipped.
                for (Node nodeChild : DOMUtils.getNodeChilds(node)) {
                    properties.add(new ConfigProperty(nodeChild.getNodeName(), DOMUtils.getInnerNodeXml(nodeChild)));
                }
            }
        }
    }
}
