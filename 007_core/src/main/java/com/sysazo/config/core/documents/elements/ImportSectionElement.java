package com.sysazo.config.core.documents.elements;

import com.sysazo.config.core.documents.DocumentContext;
import com.sysazo.config.core.documents.DocumentElementType;
import com.sysazo.config.core.documents.Element;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Placeholder for a section imported from another document. The loader replaces it with the
 * section loaded from its id; its other attributes override the root attributes of the imported
 * document.
 */
public class ImportSectionElement extends Element {

	private String id;
	/**
	 * Insertion order is kept, so iteration follows the order in which the attributes were read
	 * from the node.
	 */
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();

	@Override
	public String getId() {
		return id;
	}

	@Override
	public DocumentElementType getType() {
		return DocumentElementType.IMPORTSECTION;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	@Override
	public void load(Node node, String documentId, DocumentContext context) throws Exception {
		NamedNodeMap nodeAttributes = node.getAttributes();
		for (int i = 0; i < nodeAttributes.getLength(); i++) {
			Node attribute = nodeAttributes.item(i);
			// Without an id attribute, id stays null. A repeated load keeps earlier overrides and
			// replaces ones with the same name.
			if (attribute.getNodeName().equals("id")) {
				id = attribute.getNodeValue();
			} else {
				attributes.put(attribute.getNodeName(), attribute.getNodeValue());
			}
		}
	}

	/**
	 * Never reached: the placeholder is replaced before the document is rendered.
	 */
	@Override
	public void toHtml(StringBuilder builder, Map<String, Object> tmp) throws Exception {
		// id may be null here when the element had no id attribute.
		throw new IllegalStateException("Section import '" + id + "' was not resolved");
	}
}
