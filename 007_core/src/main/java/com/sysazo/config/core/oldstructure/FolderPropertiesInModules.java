/*
 * Loads a bundled XML resource listing modules and their folder properties, and sorts them into
 * two groups. A module whose class attribute is true gets its own property map, stored in classes
 * under its id. The properties of every other module are merged into one shared singletons map.
 * init must run before the getters return loaded data; until then singletons is null and classes
 * is empty.
 */
package com.sysazo.config.core.oldstructure;

import com.sysazo.config.utils.DOMUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class FolderPropertiesInModules {
    private FolderPropertiesInModule singletons;
    private Map<String, FolderPropertiesInModule> classes = new HashMap<>();

    public void init() throws Exception {
        Document document = DOMUtils.loadFromInputStream(this.getClass().getResourceAsStream("/com/sysazo/config/core/oldstructure/13.8.2_folderprops_in_modules.xml"));
        Node rootNode = document.getDocumentElement();
        List<Node> childs = DOMUtils.getNodeChilds(rootNode);
        Map<String, FolderProperty> singletons = new HashMap<>();
        for (Node child : childs) {
            String id = DOMUtils.getParameter(child, "id");
            if (DOMUtils.getBooleanParameter(child, "class")) {
                Map<String, FolderProperty> map = new HashMap<>();
                // The wrapper is stored with the same map that fillMap fills next, so it sees the
                // entries without copying.
                FolderPropertiesInModule folderPropertiesInModule = new FolderPropertiesInModule(map);
                fillMap(child, map);
                // A repeated class module id replaces the earlier entry.
                classes.put(id, folderPropertiesInModule);
            } else {
                // All non-class modules write into one map, so a property id used by two of them
                // keeps only the one read last.
                fillMap(child, singletons);
            }
        }
        this.singletons = new FolderPropertiesInModule(singletons);

    }

    /**
     * Adds one FolderProperty per child element, keyed by its id attribute; a later child with the
     * same id overwrites the earlier one.
     */
    private void fillMap(Node node, Map<String, FolderProperty> map) {
        List<Node> childs = DOMUtils.getNodeChilds(node);
        for (Node child : childs) {
            FolderProperty folderProperty = new FolderProperty(DOMUtils.getParameter(child, "id"), DOMUtils.getParameter(child, "type"), DOMUtils.getParameter(child, "defaultValue"));
            map.put(folderProperty.getId(), folderProperty);
        }
    }

    public FolderPropertiesInModule getSingletons() {
        return singletons;
    }

    public void setSingletons(FolderPropertiesInModule singletons) {
        this.singletons = singletons;
    }

    public Map<String, FolderPropertiesInModule> getClasses() {
        return classes;
    }

    public void setClasses(Map<String, FolderPropertiesInModule> classes) {
        this.classes = classes;
    }
}
