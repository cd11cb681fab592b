/*
 * Builds a module's settings XML with imports resolved and macros expanded. Each import element in
 * the module's settings file is replaced by a deep copy of the element with the matching id from
 * another module's settings file. Imports are resolved before macro replacement, so macros inside
 * imported sections are expanded as well.
 */
package com.sysazo.config.core.utils;

import com.sysazo.config.utils.DOMUtils;
import com.sysazo.config.utils.FileUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SettingsImportUtils {

    public static String solveImportsForModule(File root, String moduleId, Map<String, String> macros) throws Exception {
        String settings = new String(FileUtils.loadFileToBytes(XmlModelUtils.getSettingsFile(root, moduleId)), "UTF-8");
        settings = solveImportsForModule(root, moduleId, settings);
        return MacroUtils.replaceMacros(settings, macros);
    }

    /**
     * Each import names a target module and either a parameterId or a groupId. A non-empty
     * parameterId takes precedence over groupId.
     */
    private static String solveImportsForModule(File root, String fromModule, String settings) throws Exception {

        Document document = DOMUtils.loadFromString(settings);
        Node node = document.getDocumentElement();
        List<Node> nodes = DOMUtils.findTagsByLocalName(node, "import");
        for (Node item : nodes) {
            String parameterId = DOMUtils.getParameter(item, "parameterId");
            String module = DOMUtils.getParameter(item, "module");
            String groupId = DOMUtils.getParameter(item, "groupId");
            Node importedSection;

            if (!parameterId.equals("")) {
                importedSection = getXmlForId(root, fromModule, module, parameterId);
            } else {
                importedSection = getXmlForId(root, fromModule, module, groupId);
            }

            // The found node belongs to a different Document, so it has to be imported (deeply)
            // into this one before replaceChild will accept it.
            Node newNode = document.importNode(importedSection, true);
            item.getParentNode().replaceChild(newNode, item);

        }
        return DOMUtils.nodetoXML(node);
    }

    /**
     * Re-parses the target module's settings file on every call and returns the first node, in
     * getAllNodes order, whose id attribute equals id. fromModule only appears in the failure
     * message.
     */
    private static Node getXmlForId(File root, String fromModule, String moduleId, String id) throws Exception {
        File file = XmlModelUtils.getSettingsFile(root, moduleId);

        Document document = DOMUtils.parseFile(file.getAbsolutePath());
        Node node = document.getDocumentElement();
        List<Node> nodes = DOMUtils.getAllNodes(node);

        for (Node item : nodes) {
            if (DOMUtils.getParameter(item, "id").equals(id)) {
                return item;
            }
        }

        throw new Exception("Invalid import with id " + id + " from module " + moduleId + " to module " + fromModule);

    }

}
