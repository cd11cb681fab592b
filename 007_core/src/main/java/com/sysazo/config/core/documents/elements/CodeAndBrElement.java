/*
 * Renders its children as an inline HTML code element followed by a line break. The optional CSS
 * class is read from the node's "class" parameter in load and written in toHtml, so load must run
 * first. It matches the plain code element except for the trailing br tag.
 */
package com.sysazo.config.core.documents.elements;

import com.sysazo.config.core.documents.ContainerElement;
import com.sysazo.config.core.documents.DocumentContext;
import com.sysazo.config.core.documents.DocumentElementType;
import com.sysazo.config.utils.DOMUtils;

import java.util.Map;

import org.w3c.dom.Node;

public class CodeAndBrElement extends ContainerElement {

	private String className;

	@Override
	public String getId() {
		return null;
	}

	@Override
	public DocumentElementType getType() {
		return DocumentElementType.CODE_BR;
	}

	@Override
	public void load(Node node, String documentId, DocumentContext context) throws Exception {
		className = DOMUtils.getParameter(node, "class");
	}

	@Override
	public void toHtml(StringBuilder builder, Map<String, Object> tmp) throws Exception {
		builder.append("<code");
		// The class attribute is written only when the name has non-whitespace text, so a class of
		// " " yields a bare "<code>".
		if (getClassName().trim().length() > 0) {
			builder.append(" class=\"").append(getClassName()).append("\"");
		}
		builder.append(">");
		super.toHtml(builder, tmp);
		// The break follows the closing tag, so each such element ends its own line in the
		// rendered page.
		builder.append("</code><br/>");
	}


	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

}
