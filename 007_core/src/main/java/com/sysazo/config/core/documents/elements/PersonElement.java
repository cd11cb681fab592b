/*
 * Keeps the document id and an author attribute from load, and renders only its child elements
 * without adding markup of its own.
 */
package com.sysazo.config.core.documents.elements;

import com.sysazo.config.core.documents.ContainerElement;
import com.sysazo.config.core.documents.DocumentContext;
import com.sysazo.config.core.documents.DocumentElementType;
import com.sysazo.config.utils.DOMUtils;

import java.util.Map;

import org.w3c.dom.Node;

public class PersonElement extends ContainerElement {

	private String documentId;

	private String author;

	public String getId() {
		return null;
	}

	public DocumentElementType getType() {
		return DocumentElementType.PERSON;
	}

	public void load(Node node, String documentId, DocumentContext context) throws Exception {
		this.documentId = documentId;
		author = DOMUtils.getParameter(node, "author");
	}

	/**
	 * The output is exactly the container's HTML for the children; the author value does not
	 * appear in it.
	 */
	public void toHtml(StringBuilder stringBuilder, Map<String, Object> tmp) throws Exception {
		super.toHtml(stringBuilder, tmp);
	}
}
