/*
 * Renders a labelled one-row table for a named block of a document. load compares the XML node
 * name with a fixed set of tag names and picks an English label for it. toHtml writes that label
 * in the first cell and the scenario name or the child elements in the second.
 */
package com.sysazo.config.core.documents.elements;

import com.sysazo.config.core.documents.ContainerElement;
import com.sysazo.config.core.documents.DocumentContext;
import com.sysazo.config.core.documents.DocumentElementType;

import java.util.Map;

import org.w3c.dom.Node;

public class NamedParagraphElement extends ContainerElement {

	/**
	 * Stays null when the node name matches none of the listed tags.
	 */
	private String name;

	/**
	 * Starts as the empty string and is not changed anywhere in this class.
	 */
	private String scenarioName = "";

	public String getId() {
		return null;
	}

	public DocumentElementType getType() {
		return DocumentElementType.NAMEDPARAGRAPH;
	}

	public void load(Node node, String documentId, DocumentContext context)
			throws Exception {

		if ((node.getNodeName() == "description")) {
			name = "Description";
		} else if ((node.getNodeName() == "issue")) {
			name = "Issue";
		} else if ((node.getNodeName() == "testId")) {
			name = "Test scenario";
		} else if ((node.getNodeName() == "document")) {
			name = "New document";
		} else if ((node.getNodeName() == "newParameters")) {
			name = "New parameters";
		} else if ((node.getNodeName() == "updatedParameters")) {
			name = "Updated parameters";
		} else if ((node.getNodeName() == "deletedParameters")) {
			name = "Deleted parameters";
		}
	}

	public void toHtml(StringBuilder stringBuilder, Map<String, Object> tmp)
			throws Exception {
		// An element labelled Issue writes nothing, not even its children.
		if (name != "Issue") {
			stringBuilder.append("<table class=\"namedParameter\">");
			stringBuilder.append("<tr>");
			stringBuilder.append("<td class=\"namedParameterName\">");
			stringBuilder.append(name);
			stringBuilder.append("</td>");
			stringBuilder.append("<td>");
			// With the default empty scenarioName, the second cell holds the container's HTML for
			// the children.
			if (scenarioName != "") {
				stringBuilder.append(scenarioName);
			} else {
				super.toHtml(stringBuilder, tmp);
			}
			stringBuilder.append("</td>");
			stringBuilder.append("</tr>");
			stringBuilder.append("</table>");
		}
	}

}
