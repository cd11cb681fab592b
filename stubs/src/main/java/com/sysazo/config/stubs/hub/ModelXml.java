// Part of the replacement for the release hub server, which is not in this repository (see
// ReleaseHubServer): it serves only the ReleaseHubServerProxy members that the configurator tools call.
package com.sysazo.config.stubs.hub;

import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.utils.DOMUtils;
import com.sysazo.config.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.w3c.dom.Node;

/**
 * Reads and writes item trees in the configurator's model XML: one element per item, named by its
 * ConfigItemRecordType, with the attributes name, id, type (sub type), value, link, additional1-3,
 * user and date; a multi-line value is kept as CDATA. Used for the hub's own tree (hub_model.xml)
 * and for the configuration model of each release (new_model.xml).
 */
final class ModelXml {

    private ModelXml() {
    }

    /**
     * Loads the tree under parentId. Items without an id get one from newId; ids are passed through
     * idMapper (e.g. to prefix the release id), and so are internal links.
     */
    static void load(File file, String parentId, Function<String, String> idMapper, java.util.function.Supplier<String> newId,
            List<ConfigItemRecord> out) throws Exception {
        Node root = DOMUtils.parseFile(file.getAbsolutePath()).getDocumentElement();
        loadLayer(root, parentId, idMapper, newId, out);
    }

    private static void loadLayer(Node node, String parentId, Function<String, String> idMapper,
            java.util.function.Supplier<String> newId, List<ConfigItemRecord> out) {
        for (Node child : DOMUtils.getNodeChilds(node)) {
            ConfigItemRecordType type = ConfigItemRecordType.valueOf(child.getNodeName());
            ConfigItemRecord r = new ConfigItemRecord(type);
            String id = DOMUtils.getParameter(child, "id");
            if (id.isEmpty())
                id = newId.get();
            r.setItemId(idMapper.apply(id));
            r.resetUnchangedItemId();
            r.setName(DOMUtils.getParameter(child, "name"));
            r.setSubType(DOMUtils.getParameter(child, "type"));
            String link = DOMUtils.getParameter(child, "link");
            if (!link.isEmpty() && !link.contains("@"))
                link = idMapper.apply(link);
            r.setOriginalItemId(link);
            String value = DOMUtils.getParameter(child, "value");
            if (value.isEmpty())
                value = DOMUtils.getCDATATextContent(child);
            r.setValue(value);
            r.setAdditionalInfo1(DOMUtils.getParameter(child, "additional1"));
            r.setAdditionalInfo2(DOMUtils.getParameter(child, "additional2"));
            r.setAdditionalInfo3(DOMUtils.getParameter(child, "additional3"));
            r.setAuthor(DOMUtils.getParameter(child, "user"));
            r.setDate(DOMUtils.getParameter(child, "date"));
            r.setParent(parentId);
            out.add(r);
            loadLayer(child, r.getItemId(), idMapper, newId, out);
        }
    }

    /** Writes the items (all of one tree, linked through their parent ids) below rootParent. */
    static void save(File file, List<ConfigItemRecord> items, String rootParent) throws Exception {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<model>\n");
        saveLayer(b, items, rootParent, 1);
        b.append("</model>\n");
        File tmp = new File(file.getParentFile(), file.getName() + ".tmp");
        FileUtils.saveStringToFileWithEncoding(tmp, b.toString(), "UTF-8");
        if (!tmp.renameTo(file)) {
            file.delete();
            if (!tmp.renameTo(file))
                throw new Exception("Cannot write " + file);
        }
    }

    private static void saveLayer(StringBuilder b, List<ConfigItemRecord> items, String parent, int depth) {
        for (ConfigItemRecord r : children(items, parent)) {
            String indent = "    ".repeat(depth);
            b.append(indent).append('<').append(r.getType().name());
            attr(b, "name", r.getName());
            attr(b, "id", r.getItemId());
            attr(b, "type", r.getSubType());
            attr(b, "value", r.getValue());
            attr(b, "link", r.getOriginalItemId());
            attr(b, "additional1", r.getAdditionalInfo1());
            attr(b, "additional2", r.getAdditionalInfo2());
            attr(b, "additional3", r.getAdditionalInfo3());
            attr(b, "user", r.getAuthor());
            attr(b, "date", r.getDate());
            if (children(items, r.getItemId()).isEmpty()) {
                b.append("/>\n");
            } else {
                b.append(">\n");
                saveLayer(b, items, r.getItemId(), depth + 1);
                b.append(indent).append("</").append(r.getType().name()).append(">\n");
            }
        }
    }

    static List<ConfigItemRecord> children(List<ConfigItemRecord> items, String parent) {
        List<ConfigItemRecord> ret = new ArrayList<>();
        for (ConfigItemRecord r : items)
            if (parent.equals(r.getParent()))
                ret.add(r);
        return ret;
    }

    private static void attr(StringBuilder b, String name, String value) {
        if (value != null && !value.isEmpty())
            b.append(' ').append(name).append("=\"").append(escape(value)).append('"');
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("\n", "&#10;").replace("\r", "&#13;").replace("\t", "&#9;");
    }
}
