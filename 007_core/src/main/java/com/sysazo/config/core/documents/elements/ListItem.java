/*
 * Renders one HTML list item with an optional inline style around its child content. The style
 * comes from the node's "style" parameter in load and is written in toHtml, so load runs first.
 * The surrounding list tag is left to whichever element contains the item.
 */
package com.sysazo.config.core.documents.elements;

import com.sysazo.config.core.documents.ContainerElement;
import com.sysazo.config.core.documents.DocumentContext;
import com.sysazo.config.core.documents.DocumentElementType;
import com.sysazo.config.utils.DOMUtils;

import java.util.Map;

import org.w3c.dom.Node;

public class ListItem extends ContainerElement {

	private String styleName;


	@Override
	public String getId() {
		return null;
	}

	@Override
	public DocumentElementType getType() {
		return DocumentElementType.LIST_ITEM;
	}

	@Override
	public void load(Node node,String documentId, DocumentContext context) throws Exception {
		styleName = DOMUtils.getParameter(node, "style");
	}

	@Override
	public boolean isFinal() {
		return false;
	}

	@Override
	public void toHtml(StringBuilder builder,Map<String, Object> tmp) throws Exception {
		builder.append("<li");
		// The style attribute is written only when the style has non-whitespace text; a blank
		// value gives a bare "<li>".
		if (getStyleName().trim().length() > 0) {
			builder.append(" style=\"").append(getStyleName()).append("\"");
		}
		builder.append(">");
		// Children render inside the li tag, so nested content such as bold or code runs lands
		// inside the item.
		super.toHtml(builder,tmp);
		builder.append("</li>");
	}

	public String getStyleName() {
		return styleName;
	}

	public void setStyleName(String styleName) {
		this.styleName = styleName;
	}
}
