/*
 * Renders a tracked issue entry: an h3 with the entry's name, a one-row table labelled "Associated
 * JIRA" holding the issue id, then the child content. All values come from node parameters read in
 * load, so load has to run before toHtml.
 */
package com.sysazo.config.core.documents.elements;

import com.sysazo.config.core.documents.ContainerElement;
import com.sysazo.config.core.documents.DocumentContext;
import com.sysazo.config.core.documents.DocumentElementType;
import com.sysazo.config.utils.DOMUtils;

import java.util.Map;

import org.w3c.dom.Node;

public class JiraElement extends ContainerElement {

	private String documentId;

	private String id;
	private String name;
	private String author;


	@Override
	public String getId() {
		// Returns null even though an id is read; the id is used only as displayed text in toHtml.
		return null;
	}

	@Override
	public DocumentElementType getType() {
		return DocumentElementType.JIRA;
	}

	@Override
	public void load(Node node,String documentId, DocumentContext context) throws Exception {
		this.documentId = documentId;
		id = DOMUtils.getParameter(node, "id");
		name = DOMUtils.getParameter(node, "name");
		author = DOMUtils.getParameter(node, "author");
	}

	@Override
	public void toHtml(StringBuilder builder,Map<String, Object> tmp) throws Exception {
		// The name is concatenated into the heading without escaping; a missing name would appear
		// as "null".
		builder.append("<h3>" + name + "</h3>");
		builder.append("<p>");
		builder.append("<table class=\"namedParameter\">");
			builder.append("<tr>");
				builder.append("<td class=\"namedParameterName\">");
				builder.append("Associated JIRA");
				builder.append("</td>");
				builder.append("<td>");
				// The issue id is shown as plain text in the table cell, not as a link.
				builder.append(id);
				builder.append("</td>");
			builder.append("</tr>");
		builder.append("</table>");
			// Child content follows the table inside the same paragraph.
			super.toHtml(builder,tmp);
		builder.append("</p>");
	}
}
