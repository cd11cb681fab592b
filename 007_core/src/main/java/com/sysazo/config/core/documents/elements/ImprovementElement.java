/*
 * Renders an improvement entry as an h3 heading with the improvement's name, followed by a one-row
 * table that shows the author and then the element's child content. Name and author are read from
 * the node parameters in load, so load must run before toHtml. Both values are written into the
 * HTML as they are, without escaping.
 */
package com.sysazo.config.core.documents.elements;

import com.sysazo.config.core.documents.ContainerElement;
import com.sysazo.config.core.documents.DocumentContext;
import com.sysazo.config.core.documents.DocumentElementType;
import com.sysazo.config.utils.DOMUtils;

import java.util.Map;

import org.w3c.dom.Node;

public class ImprovementElement extends ContainerElement {

	private String documentId;

	private String author;

	private String name;

	@Override
	public String getId() {
		return null;
	}

	@Override
	public DocumentElementType getType() {
		return DocumentElementType.IMPROVEMENT;
	}

	@Override
	public void load(Node node,String documentId, DocumentContext context) throws Exception {
		this.documentId = documentId;
		author = DOMUtils.getParameter(node, "author");
		name = DOMUtils.getParameter(node, "name");
	}

	@Override
	public void toHtml(StringBuilder builder,Map<String, Object> tmp) throws Exception {
		// A missing name is written by string concatenation, so a null would appear literally as
		// "null" in the heading.
		builder.append("<h3> Improvement - " + name + "</h3>");
		builder.append("<p>");
		builder.append("<table class=\"namedParameter\">");
			builder.append("<tr>");
				builder.append("<td class=\"namedParameterName\">");
				builder.append("Author");
				builder.append("</td>");
				builder.append("<td>");
				builder.append(author);
				builder.append("</td>");
			builder.append("</tr>");
		builder.append("</table>");
			// Child content follows the author table inside the same paragraph.
			super.toHtml(builder,tmp);
		builder.append("</p>");
	}
}
