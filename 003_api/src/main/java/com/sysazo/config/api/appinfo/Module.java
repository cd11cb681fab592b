/*
 * Reads a list of jars from XML into a map keyed by jar name that keeps the order of insertion.
 * The stream and file variants read all bytes, decode them as UTF-8 and pass the text to the
 * string parser. That parser walks the jar children of the root element and reads their name, size
 * and hash values.
 */
package com.sysazo.config.api.appinfo;

import com.sysazo.config.utils.DOMUtils;
import com.sysazo.config.utils.StreamUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class Module {

    /**
     * A repeated name replaces the earlier Jar but keeps the first entry's position, as
     * LinkedHashMap does.
     */
    private final Map<String, Jar> jars = new LinkedHashMap<String, Jar>();

    /**
     * Instances come only from the static fromXml methods.
     */
    private Module() {}

    public static Module fromXml(String xml) throws IOException, SAXException {
        Module fileInfoList = new Module();
        Node node = DOMUtils.loadFromString(xml).getDocumentElement();
        for (Node child : DOMUtils.getNodeChilds(node, "jar")) {
            String name = DOMUtils.getParameter(child, "name");
            // Falls back to 0 when the size parameter is absent, through the default passed to
            // DOMUtils.
            long size = DOMUtils.getLongParameter(child, "size", 0L);
            String hash = DOMUtils.getParameter(child, "hash");
            fileInfoList.jars.put(name, new Jar(name, size, hash));
        }
        return fileInfoList;
    }

    public static Module fromXml(InputStream in) throws IOException, SAXException {
        byte[] xmlBytes = StreamUtils.loadInputStreamToBytes(in);
        String xml = new String(xmlBytes, StandardCharsets.UTF_8);
        return fromXml(xml);
    }

    public static Module fromXmlFile(String path) throws IOException, SAXException {
        byte[] xmlBytes;
        // The try-with-resources block closes the file before parsing, even when reading fails.
        try (InputStream inputStream = new FileInputStream(path)) {
            xmlBytes = StreamUtils.loadInputStreamToBytes(inputStream);
        }
        String xml = new String(xmlBytes, StandardCharsets.UTF_8);
        return fromXml(xml);
    }

    /**
     * Returns a copy, so callers cannot change this module's map. The Jar objects themselves are
     * shared.
     */
    public Map<String, Jar> get() {
        return new LinkedHashMap<String, Jar>(jars);
    }
}
