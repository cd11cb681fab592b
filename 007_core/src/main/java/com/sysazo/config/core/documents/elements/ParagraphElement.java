/*
 * Wraps the HTML of its child elements in a p tag; it reads no attributes, so load does nothing
 * and getId returns null.
 */
package com.sysazo.config.core.documents.elements;

import com.sysazo.config.core.documents.ContainerElement;
import com.sysazo.config.core.documents.DocumentContext;
import com.sysazo.config.core.documents.DocumentElementType;

import java.util.Map;

import org.w3c.dom.Node;

public class ParagraphElement extends ContainerElement {

	public String getId() {
		return null;
	}

	public DocumentElementType getType() {
		return DocumentElementType.PARA;
	}

	public void load(Node node, String documentId, DocumentContext context)
			throws Exception {

	}

	public void toHtml(StringBuilder stringBuilder, Map<String, Object> tmp)
			throws Exception {
		stringBuilder.append("<p>");
		super.toHtml(stringBuilder, tmp);
		stringBuilder.append("</p>");
	}

}
