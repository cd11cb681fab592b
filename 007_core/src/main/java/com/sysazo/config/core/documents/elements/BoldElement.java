/*
 * Renders a bold run of document text as an HTML b tag. The optional style value is read from the
 * node's "style" parameter in load and written as an inline style attribute in toHtml, so load
 * must run before toHtml. The content between the tags comes from the container's child rendering.
 */
package com.sysazo.config.core.documents.elements;

import com.sysazo.config.core.documents.ContainerElement;
import com.sysazo.config.core.documents.DocumentContext;
import com.sysazo.config.core.documents.DocumentElementType;
import com.sysazo.config.utils.DOMUtils;

import java.util.Map;

import org.w3c.dom.Node;

public class BoldElement extends ContainerElement {

	private String styleName;


	@Override
	public String getId() {
		return null;
	}

	@Override
	public DocumentElementType getType() {
		return DocumentElementType.BOLD;
	}

	@Override
	public void load(Node node,String documentId, DocumentContext context) throws Exception {
		styleName = DOMUtils.getParameter(node, "style");
	}

	@Override
	public void toHtml(StringBuilder builder,Map<String, Object> tmp) throws Exception {
		builder.append("<b");
		// The attribute is emitted only when the style has non-whitespace text; a style of "  "
		// trims to length 0, so the result is a plain "<b>".
		if (getStyleName().trim().length() > 0) {
			builder.append(" style=\"").append(getStyleName()).append("\"");
		}
		builder.append(">");
		// Child elements render inside the tag, so their output lands between the opening and
		// closing b tags.
		super.toHtml(builder,tmp);
		builder.append("</b>");
	}

	public String getStyleName() {
		return styleName;
	}

	public void setStyleName(String styleName) {
		this.styleName = styleName;
	}
}
