/*
 * Renders a block of raw text as a preformatted HTML block styled with the "preCode" class. The
 * text is not read from the node in load but must be supplied through setCdata before toHtml runs.
 */
package com.sysazo.config.core.documents.elements;

import com.sysazo.config.core.documents.DocumentContext;
import com.sysazo.config.core.documents.DocumentElementType;
import com.sysazo.config.core.documents.Element;
import com.sysazo.config.core.documents.Utils;

import java.util.Map;

import org.w3c.dom.Node;

public class CDATAElement extends Element {

	private String cdata;

	@Override
	public String getId() {
		return null;
	}

	@Override
	public DocumentElementType getType() {
		return DocumentElementType.CDATA;
	}

	/**
	 * Deliberately empty: the cdata field is filled only through setCdata.
	 */
	@Override
	public void load(Node node,String documentId, DocumentContext context) throws Exception {
	}

	public String getCdata() {
		return cdata;
	}

	public void setCdata(String cdata) {
		this.cdata = cdata;
	}

	@Override
	public void toHtml(StringBuilder builder,Map<String, Object> tmp) throws Exception {
		builder.append("<pre class=\"preCode\">");
		// The text is passed through Utils.replaceTags before it is placed inside the pre block.
		builder.append(Utils.replaceTags(cdata));
		builder.append("</pre>");
	}
}
