package com.sysazo.config.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Static helpers over org.w3c.dom. A "parameter" is an XML attribute.
 */
public class DOMUtils {

	/**
	 * A new builder is made on each call, since DocumentBuilder instances are not thread-safe.
	 */
	private static DocumentBuilder newBuilder() throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			return factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			// Wrapped so that callers only deal with IOException and SAXException.
			throw new IOException(e);
		}
	}

	public static Document parseFile(String path) throws IOException, SAXException {
		return newBuilder().parse(new File(path));
	}

	public static Document loadFromInputStream(InputStream inputStream) throws IOException, SAXException {
		return newBuilder().parse(inputStream);
	}

	public static Document loadFromString(String xml) throws IOException, SAXException {
		return loadFromInputStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	private static Node attribute(Node node, String name) {
		NamedNodeMap attributes = node.getAttributes();
		// Only elements have attributes, so other node kinds give null here and the caller's
		// default is used.
		return attributes == null ? null : attributes.getNamedItem(name);
	}

	/** The attribute's value, or "" when it is absent. */
	public static String getParameter(Node node, String name) {
		return getParameter(node, name, "");
	}

	public static String getParameter(Node node, String name, String defaultValue) {
		Node attribute = attribute(node, name);
		return attribute == null ? defaultValue : attribute.getNodeValue();
	}

	public static int getIntParameter(Node node, String name, int defaultValue) {
		String value = getParameter(node, name, null);
		// Whitespace is trimmed, so " 42 " gives 42. A blank value gives the default, and
		// non-numeric text throws NumberFormatException.
		return value == null || value.isBlank() ? defaultValue : Integer.parseInt(value.trim());
	}

	public static long getLongParameter(Node node, String name, long defaultValue) {
		String value = getParameter(node, name, null);
		return value == null || value.isBlank() ? defaultValue : Long.parseLong(value.trim());
	}

	public static boolean getBooleanParameter(Node node, String name) {
		return getBooleanParameter(node, name, false);
	}

	public static boolean getBooleanParameter(Node node, String name, boolean defaultValue) {
		String value = getParameter(node, name, null);
		// Only "true" in any case gives true. Any other non-blank text gives false, not the
		// default.
		return value == null || value.isBlank() ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	/** Element children of the node. */
	public static List<Node> getNodeChilds(Node node) {
		List<Node> ret = new ArrayList<>();
		NodeList children = node.getChildNodes();
		// Text, comment and other non-element children are skipped.
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				ret.add(children.item(i));
			}
		}
		return ret;
	}

	/** Element children of the node with the given tag name. */
	public static List<Node> getNodeChilds(Node node, String tag) {
		List<Node> ret = new ArrayList<>();
		for (Node child : getNodeChilds(node)) {
			// getNodeName includes any prefix, so "a:b" does not match "b".
			if (child.getNodeName().equals(tag)) {
				ret.add(child);
			}
		}
		return ret;
	}

	/** The first element child with the given tag name, or null. */
	public static Node getOneNodeChild(Node node, String tag) {
		List<Node> children = getNodeChilds(node, tag);
		return children.isEmpty() ? null : children.get(0);
	}

	/** Every element under the node, the node itself first, in document order. */
	public static List<Node> getAllNodes(Node node) {
		List<Node> ret = new ArrayList<>();
		// A Document is not an element, so the walk starts at its root element.
		collect(node instanceof Document ? ((Document) node).getDocumentElement() : node, ret);
		return ret;
	}

	private static void collect(Node node, List<Node> ret) {
		ret.add(node);
		for (Node child : getNodeChilds(node)) {
			collect(child, ret);
		}
	}

	/** The first element at any depth below the node with the given name, or null. */
	public static Node findTagByName(Node node, String name) {
		for (Node child : getAllNodes(node)) {
			// The node itself is skipped so that only descendants match. For a Document the root
			// element can match, since it is not the node passed in.
			if (child != node && child.getNodeName().equals(name)) {
				return child;
			}
		}
		return null;
	}

	public static Node findTagByNameOneLevel(Node node, String name) {
		return getOneNodeChild(node, name);
	}

	public static List<Node> findTagsByNameOneLevel(Node node, String name) {
		return getNodeChilds(node, name);
	}

	/** Every element at any depth with the given local name (namespace prefix ignored). */
	public static List<Node> findTagsByLocalName(Node node, String localName) {
		List<Node> ret = new ArrayList<>();
		for (Node child : getAllNodes(node)) {
			// getLocalName is null when the parser is not namespace aware, as here. The prefix is
			// then cut off the qualified name, so "ns:item" matches "item".
			String name = child.getLocalName() != null ? child.getLocalName() : child.getNodeName();
			if (name.contains(":")) {
				name = name.substring(name.indexOf(':') + 1);
			}
			if (name.equals(localName)) {
				ret.add(child);
			}
		}
		return ret;
	}

	/** The trimmed text of the node's own text children; CDATA sections are left out. */
	public static String getTextContent(Node node) {
		// Text children are joined as they are, and only the joined result is trimmed.
		return childText(node, Node.TEXT_NODE).trim();
	}

	/** The text of the named child, its CDATA when it has no plain text; "" when there is no such child. */
	public static String getTextContent(Node node, String child) {
		Node childNode = getOneNodeChild(node, child);
		if (childNode == null) {
			return "";
		}
		String text = getTextContent(childNode);
		// Plain text wins. CDATA is used only when the trimmed text is empty, and it is returned
		// untrimmed.
		return text.isEmpty() ? getCDATATextContent(childNode) : text;
	}

	/** The trimmed whole text of the named child, or null when there is no such child. */
	public static String getOneNodeChildTextContent(Node node, String child) {
		Node childNode = getOneNodeChild(node, child);
		// getTextContent covers all descendants, including CDATA and the text of nested elements.
		return childNode == null ? null : childNode.getTextContent().trim();
	}

	/** The text of the node's CDATA sections. */
	public static String getCDATATextContent(Node node) {
		return childText(node, Node.CDATA_SECTION_NODE);
	}

	private static String childText(Node node, short type) {
		StringBuilder builder = new StringBuilder();
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == type) {
				builder.append(children.item(i).getNodeValue());
			}
		}
		return builder.toString();
	}

	/** The XML of the node's children, without the node's own tag. */
	public static String getInnerNodeXml(Node node) throws TransformerException {
		StringBuilder builder = new StringBuilder();
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			// Each child is written without an XML declaration. The outer trim drops whitespace
			// before the first child and after the last.
			builder.append(toXml(children.item(i), true, false, 0));
		}
		return builder.toString().trim();
	}

	/** Child element name to its trimmed text. */
	public static Map<String, String> getChildNodesAsParams(Node node) {
		Map<String, String> ret = new LinkedHashMap<>();
		for (Node child : getNodeChilds(node)) {
			// For a repeated child name the last value is kept, but at the position of its first
			// occurrence.
			ret.put(child.getNodeName(), child.getTextContent().trim());
		}
		return ret;
	}

	public static String nodetoXML(Node node) {
		try {
			return toXml(node, false, false, 0);
		} catch (TransformerException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String nodetoXMLWithoutHeader(Node node) {
		try {
			return toXml(node, true, false, 0);
		} catch (TransformerException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The XML again, indented by the given number of spaces, with or without the XML declaration. */
	public static String xmlToIndendedXml(String xml, boolean omitXmlDeclaration, int indent) throws IOException, SAXException, TransformerException {
		Document document = loadFromString(xml);
		// Whitespace-only text is removed first, or it would stay in the output next to the added
		// indentation.
		removeWhitespaceText(document.getDocumentElement());
		return toXml(document, omitXmlDeclaration, true, indent);
	}

	private static void removeWhitespaceText(Node node) {
		NodeList children = node.getChildNodes();
		// The loop runs backwards because the NodeList is live and shrinks as children are
		// removed.
		for (int i = children.getLength() - 1; i >= 0; i--) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().isBlank()) {
				node.removeChild(child);
			} else if (child.getNodeType() == Node.ELEMENT_NODE) {
				removeWhitespaceText(child);
			}
		}
	}

	private static String toXml(Node node, boolean omitXmlDeclaration, boolean indented, int indent) throws TransformerException {
		// A new transformer is made on each call, since Transformer instances are not thread-safe.
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitXmlDeclaration ? "yes" : "no");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		if (indented) {
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// This key is read by the transformer built into the JDK; without it that transformer
			// indents by 0.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", String.valueOf(indent));
		}
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(node), new StreamResult(writer));
		return writer.toString();
	}

	/** The text with the XML special characters escaped. */
	public static String stringToEntity(String text) {
		if (text == null) {
			return "";
		}
		// Both quote characters are escaped, so the result fits inside either kind of attribute
		// quotes.
		StringBuilder builder = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&': builder.append("&amp;"); break;
			case '<': builder.append("&lt;"); break;
			case '>': builder.append("&gt;"); break;
			case '"': builder.append("&quot;"); break;
			case '\'': builder.append("&apos;"); break;
			default: builder.append(c);
			}
		}
		return builder.toString();
	}
}
