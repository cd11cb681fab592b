/*
 * Wraps the HTML of its child elements in an HTML ordered list. The start number and numbering
 * type come from attributes that load reads.
 */
package com.sysazo.config.core.documents.elements;

import com.sysazo.config.core.documents.ContainerElement;
import com.sysazo.config.core.documents.DocumentContext;
import com.sysazo.config.core.documents.DocumentElementType;
import com.sysazo.config.utils.DOMUtils;

import java.util.Map;

import org.w3c.dom.Node;

public class OrderedList extends ContainerElement {

	private int start;
	private String type;

	@Override
	public String getId() {
		return null;
	}

	@Override
	public DocumentElementType getType() {
		return DocumentElementType.ORDERED_LIST;
	}

	@Override
	public boolean isFinal() {
		return false;
	}

	public void load(Node node, String documentId, DocumentContext context)
			throws Exception {
		// 1 and "1" are passed to DOMUtils as defaults; in HTML, type "1" means decimal numbering.
		start = DOMUtils.getIntParameter(node, "start", 1);
		type = DOMUtils.getParameter(node, "type", "1");
	}

	public void toHtml(StringBuilder stringBuilder, Map<String, Object> tmp)
			throws Exception {
		// The start number and the type are written into the tag exactly as they were read.
		stringBuilder.append("<ol start=\"").append(start).append("\" type=\"")
				.append(type).append("\">");

		super.toHtml(stringBuilder, tmp);

		stringBuilder.append("</ol>");
	}
}
