/*
 * Command-line pass over a fixed documents.xml file. Every child of the root element that has a
 * STANDALONE_FILE child named document.xml is removed. The remaining tree is then written back to
 * the same file in UTF-8.
 */
package com.sysazo.config.core.oldstructure;

import com.sysazo.config.utils.DOMUtils;
import com.sysazo.config.utils.FileUtils;

import java.io.File;

import org.w3c.dom.Node;

public class DocumentsRemover {


    public static void main(String[] args) throws Exception {
        File f = new File("/Users/developer/projects/lb/hie-engine/hieengine_config/src/com/sysazo/config/modules/documents.xml");
        Node node = DOMUtils.parseFile(f.getAbsolutePath()).getDocumentElement();
        for (Node child : DOMUtils.getNodeChilds(node)) {
            if (hasDocumentXml(child)) {
                node.removeChild(child);
            }
        }
        String out = DOMUtils.nodetoXML(node);
        FileUtils.saveStringToFileWithEncoding(f, out, "UTF-8");
    }

    /**
     * Returns true as soon as any STANDALONE_FILE child of the node has the name attribute
     * document.xml; children of other types are not checked.
     */
    private static boolean hasDocumentXml(Node node) {
        for (Node child : DOMUtils.getNodeChilds(node, "STANDALONE_FILE")) {
            if (DOMUtils.getParameter(child, "name").equals("document.xml")) {
                return true;
            }
        }
        return false;
    }
}
