/*
 * Serializes the storage's record tree to XML text and parses it back. Writing walks
 * storage.getItems depth first from the top level and emits one element per record, named by its
 * type, with the record's fields as attributes. Each element then gets child elements, a CDATA
 * body for a multi-line value, or a self-closing tag. There are two layouts: a single
 * new_model.xml, or a roots.xml that lists the children of the Configurations folder, plus one
 * file per child named by its item id. Loading reverses this: each element's id is passed down as
 * the parent of its children, and every record is registered through addInternal.
 */
package com.sysazo.config.core.xmlstorage;

import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.core.utils.GitWrapper;
import com.sysazo.config.utils.DOMUtils;
import com.sysazo.config.utils.FileUtils;

import java.io.File;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NewStructure {

    public static final String NEW_MODEL_FILENAME = "new_model.xml";
    public static final String ROOTS_FILENAME = "roots.xml";

    /**
     * Writes the whole tree to new_model.xml under root as UTF-8, then stages that file with
     * git.add.
     */
    public void saveToXml(File root, XmlFileConfigItemsStorage storage, boolean full, GitWrapper git) throws Exception {
        File file = new File(root, NEW_MODEL_FILENAME);

        FileUtils.saveStringToFileWithEncoding(
                file,
                saveToXml(storage, full),
                "UTF-8");
        git.add(file);
    }

    /**
     * With full set, every element carries an id attribute. Otherwise only unlinked records that
     * have an id carry one, as decided in saveStartOfConfigItem.
     */
    public String saveToXml(XmlFileConfigItemsStorage storage, boolean full) throws Exception {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<model>\n");
        // A null root makes the storage return the top-level records, those whose parent is the
        // empty string.
        saveLayer(storage.getItems(null), storage, stringBuilder, 0, full);
        stringBuilder.append("</model>");

        return stringBuilder.toString();
    }

    public void saveToXmlWithRoot(File root, XmlFileConfigItemsStorage storage, GitWrapper git) throws Exception {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("""
                <?xml version="1.0" encoding="UTF-8"?>
                <model>
                """);
        // Only the direct children of the Configurations folder become roots. Each one gets a
        // single-line entry in roots.xml, and its subtree goes to its own file.
        List<ConfigItemRecord> records = storage.getItems(new ConfigItemRecord(ConfigItemRecordType.CONFIGURATOR_FOLDER, "Configurations"));
        for (ConfigItemRecord record : records) {
            // The roots.xml entry is always written with full, so every root carries the id its
            // per-root file is named by.
            saveStartOfConfigItem(stringBuilder, 0, true, record);
            stringBuilder.append("/>\n");

            long start = System.currentTimeMillis();
            StringBuilder localBuilder = new StringBuilder();
            localBuilder.append("""
                    <?xml version="1.0" encoding="UTF-8"?>
                    <model>
                    """);

            // Each per-root file is written with full off. Its top level is the root's children,
            // not the root itself, which lives only in roots.xml.
            saveLayer(storage.getItems(record), storage, localBuilder, 0, false);
            localBuilder.append("</model>");

            // For example, a root with item id Main is written to Main.xml next to roots.xml.
            File recordFile = new File(root, record.getItemId() + ".xml");
            FileUtils.saveStringToFileWithEncoding(recordFile, localBuilder.toString(), "UTF-8");
            git.add(recordFile);

            long duration = System.currentTimeMillis() - start;

            // getItems checks the recorded timestamps of roots.xml and every per-root file.
            // Re-recording after each write stops the file just saved from looking externally
            // changed when the next root's items are read.
            storage.recordLastModifiedTimestamps();
        }


        // roots.xml is written only after every per-root file is on disk.
        stringBuilder.append("</model>");

        File rootFile = new File(root, ROOTS_FILENAME);
        FileUtils.saveStringToFileWithEncoding(rootFile, stringBuilder.toString(), "UTF-8");
        git.add(rootFile);
    }

    /**
     * Emits records at the given depth. getItems already sorts the records, and each record's
     * children are fetched again from storage before the method recurses with depth + 1.
     */
    private void saveLayer(
            List<ConfigItemRecord> records,
            XmlFileConfigItemsStorage storage,
            StringBuilder stringBuilder,
            int depth,
            boolean full) throws Exception {
        for (ConfigItemRecord record : records) {
            saveStartOfConfigItem(stringBuilder, depth, full, record);
            List<ConfigItemRecord> items = storage.getItems(record);
            // For a leaf, a value containing a newline becomes a CDATA body between open and close
            // tags. Any other leaf closes itself, and a single-line value has already gone out as
            // the value attribute.
            if (items.size() == 0) {
                if (record.getValue() != null && !record.getValue().equals("") && record.getValue().contains("\n")) {
                    stringBuilder.append(">\n");
                    // Indentation is four spaces per level, with depth + 1 levels, so top-level
                    // elements sit one level inside <model>.
                    for (int i = 0; i < depth + 1; i++) {
                        stringBuilder.append("    ");
                    }
                    stringBuilder.append("<![CDATA[")
                            .append(record.getValue())
                            .append("]]>\n");
                    for (int i = 0; i < depth + 1; i++) {
                        stringBuilder.append("    ");
                    }
                    saveEngOfConfigItemRecord(stringBuilder, record);
                } else {
                    stringBuilder.append("/>\n");
                }
            } else {
                // A record with children gets an open tag, its nested elements, and a closing tag
                // indented to the same level as the open tag.
                stringBuilder.append(">\n");
                saveLayer(items, storage, stringBuilder, depth + 1, full);
                for (int i = 0; i < depth + 1; i++) {
                    stringBuilder.append("    ");
                }
                saveEngOfConfigItemRecord(stringBuilder, record);
            }
        }
    }

    /**
     * The closing tag uses the same type name as the opening tag, so the two always match.
     */
    private void saveEngOfConfigItemRecord(StringBuilder stringBuilder, ConfigItemRecord record) {
        stringBuilder.append("</")
                .append(record.getType().name())
                .append(">\n");
    }

    /**
     * Writes the indent, the tag name and the attributes, but not the closing ">" or "/>", so that
     * the caller can pick the element form. Empty and null fields are left out, and each value
     * goes through DOMUtils.stringToEntity.
     */
    private void saveStartOfConfigItem(StringBuilder stringBuilder, int depth, boolean full, ConfigItemRecord record) {
        for (int i = 0; i < depth + 1; i++) {
            stringBuilder.append("    ");
        }
        stringBuilder.append("<").append(record.getType().name());
        if (record.getName() != null && !record.getName().equals("")) {
            stringBuilder.append(" name=\"").append(DOMUtils.stringToEntity(record.getName())).append("\"");
        }
        // A linked record without full gets no id attribute, so on load fillId gives it a new one.
        // Its target is kept in the link attribute instead.
        if (full || (!record.isLinked() && record.hasItemId())) {
            stringBuilder.append(" id=\"").append(DOMUtils.stringToEntity(record.getItemId())).append("\"");
        }
        if (record.getSubType() != null && !record.getSubType().equals("")) {
            stringBuilder.append(" type=\"").append(DOMUtils.stringToEntity(record.getSubType())).append("\"");
        }
        // The value attribute is skipped for multi-line values. saveLayer writes those as CDATA,
        // and loadConfigItem reads them back from there.
        if (record.getValue() != null && !record.getValue().equals("") && !record.getValue().contains("\n")) {
            stringBuilder.append(" value=\"").append(DOMUtils.stringToEntity(record.getValue())).append("\"");
        }
        if (record.isLinked()) {
            stringBuilder.append(" link=\"").append(DOMUtils.stringToEntity(record.getOriginalItemId())).append("\"");
        }
        if (record.getAdditionalInfo1() != null && !record.getAdditionalInfo1().equals("")) {
            stringBuilder.append(" additional1=\"").append(DOMUtils.stringToEntity(record.getAdditionalInfo1())).append("\"");
        }
        if (record.getAdditionalInfo2() != null && !record.getAdditionalInfo2().equals("")) {
            stringBuilder.append(" additional2=\"").append(DOMUtils.stringToEntity(record.getAdditionalInfo2())).append("\"");
        }
        if (record.getAdditionalInfo3() != null && !record.getAdditionalInfo3().equals("")) {
            stringBuilder.append(" additional3=\"").append(DOMUtils.stringToEntity(record.getAdditionalInfo3())).append("\"");
        }
        // The author is stored under user and read back from the same attribute name in
        // loadConfigItem.
        if (record.getAuthor() != null && !record.getAuthor().equals("")) {
            stringBuilder.append(" user=\"").append(DOMUtils.stringToEntity(record.getAuthor())).append("\"");
        }
        if (record.getDate() != null && !record.getDate().equals("")) {
            stringBuilder.append(" date=\"").append(DOMUtils.stringToEntity(record.getDate())).append("\"");
        }
    }

    /**
     * Loads the single-file layout. Top-level elements get the empty string as their parent.
     */
    public void load(File root, XmlFileConfigItemsStorage storage) throws Exception {
        File file = new File(root, NEW_MODEL_FILENAME);
        Node node = DOMUtils.parseFile(file.getAbsolutePath()).getDocumentElement();
        loadLayer(node, "", storage);
    }

    /**
     * Registers the Configurations folder first, with parent "" and no id, so addInternal derives
     * its id from the name. Each roots.xml entry is then added under that folder, and its subtree
     * is loaded from the root's own file.
     */
    public void loadFromRoot(File root, XmlFileConfigItemsStorage storage) throws Exception {
        File file = new File(root, ROOTS_FILENAME);
        Node node = DOMUtils.parseFile(file.getAbsolutePath()).getDocumentElement();
        ConfigItemRecord configurationsDisc = new ConfigItemRecord(ConfigItemRecordType.CONFIGURATOR_FOLDER);
        configurationsDisc.setName("Configurations");
        configurationsDisc.setParent("");
        storage.addInternal(configurationsDisc);
        for (Node child : DOMUtils.getNodeChilds(node)) {
            // The id in roots.xml names the per-root file. A numeric id is given out anew, so it
            // cannot clash with the numbers the storage hands out while loading.
            String fileId = DOMUtils.getParameter(child, "id");
            if (fileId.matches("-?\\d+")) {
                ((Element) child).removeAttribute("id");
            }
            ConfigItemRecord newRecord = loadConfigItem(configurationsDisc.getItemId(), storage, child);

            // When the entry had no id, the file name falls back to the id just assigned to the
            // new record.
            File childFile = new File(root, (fileId.isEmpty() ? newRecord.getItemId() : fileId) + ".xml");
            Node childNode = DOMUtils.parseFile(childFile.getAbsolutePath()).getDocumentElement();
            loadLayer(childNode, newRecord.getItemId(), storage);
        }

    }

    /**
     * Walks depth first. Each child is registered before its own children, so they can use the id
     * it was given as their parent.
     */
    public void loadLayer(Node node, String parent, XmlFileConfigItemsStorage storage) throws Exception {
        List<Node> nodes = DOMUtils.getNodeChilds(node);
        for (Node child : nodes) {
            ConfigItemRecord newRecord = loadConfigItem(parent, storage, child);
            loadLayer(child, newRecord.getItemId(), storage);
        }
    }

    /**
     * Reads back the attribute names that saveStartOfConfigItem writes. The element name must
     * match a ConfigItemRecordType constant, because Enum.valueOf throws IllegalArgumentException
     * for any other name.
     */
    private ConfigItemRecord loadConfigItem(String parent, XmlFileConfigItemsStorage storage, Node child) throws Exception {
        ConfigItemRecordType type = ConfigItemRecordType.valueOf(child.getNodeName());
        ConfigItemRecord newRecord = new ConfigItemRecord(type);
        newRecord.setItemId(DOMUtils.getParameter(child, "id"));
        newRecord.setName(DOMUtils.getParameter(child, "name"));
        newRecord.setSubType(DOMUtils.getParameter(child, "type"));
        newRecord.setOriginalItemId(DOMUtils.getParameter(child, "link"));
        newRecord.setValue(DOMUtils.getParameter(child, "value"));
        newRecord.setAdditionalInfo1(DOMUtils.getParameter(child, "additional1"));
        newRecord.setAdditionalInfo2(DOMUtils.getParameter(child, "additional2"));
        newRecord.setAdditionalInfo3(DOMUtils.getParameter(child, "additional3"));
        newRecord.setAuthor(DOMUtils.getParameter(child, "user"));
        newRecord.setDate(DOMUtils.getParameter(child, "date"));
        newRecord.setParent(parent);
        // An empty value on a PROPERTY is taken to mean that its value was written as a CDATA
        // body.
        if (newRecord.getType() == ConfigItemRecordType.PROPERTY && newRecord.getValue().equals("")) {
            newRecord.setValue(DOMUtils.getCDATATextContent(child));
        }

        // addInternal gives the record an id when none was read, which is why the caller uses the
        // returned record's id as the parent.
        storage.addInternal(newRecord);

        return newRecord;
    }
}
