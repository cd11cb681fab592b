/*
 * Renders its children wrapped in an HTML i tag. It reads nothing from its node, so there are no
 * attributes and the output depends only on the child elements.
 */
package com.sysazo.config.core.documents.elements;

import com.sysazo.config.core.documents.ContainerElement;
import com.sysazo.config.core.documents.DocumentContext;
import com.sysazo.config.core.documents.DocumentElementType;

import java.util.Map;

import org.w3c.dom.Node;

public class ItalicElement extends ContainerElement {

	@Override
	public String getId() {
		return null;
	}

	@Override
	public DocumentElementType getType() {
		return DocumentElementType.ITALIC;
	}

	/**
	 * Empty on purpose: italic text has no parameters to read.
	 */
	@Override
	public void load(Node node,String documentId, DocumentContext context) throws Exception {
	}

	@Override
	public void toHtml(StringBuilder builder,Map<String, Object> tmp) throws Exception {
		builder.append("<i>");
		super.toHtml(builder,tmp);
		builder.append("</i>");
	}
}
