/*
 * Renders a hyperlink around its children, either directly as an anchor tag or as a text marker to
 * be swapped out later. The choice comes from the context's replaceable-links flag at load time.
 * In marker mode the output has the form %%LINK_BEGIN%%href%%content%%LINK_END%%, and the static
 * replaceLinks scans a finished string for these markers and asks a callback for the final text of
 * each link.
 */
package com.sysazo.config.core.documents.elements;

import com.sysazo.config.core.documents.ContainerElement;
import com.sysazo.config.core.documents.DocumentContext;
import com.sysazo.config.core.documents.DocumentElementType;
import com.sysazo.config.utils.DOMUtils;

import java.util.Map;

import org.w3c.dom.Node;

public class LinkElement extends ContainerElement {

	private static final String REPLACEMENT_BEGIN = "%%LINK_BEGIN%%";

	private static final String REPLACEMENT_END = "%%LINK_END%%";

	/**
	 * Separates the href from the content, so an href containing "%%" would be cut short at that
	 * point.
	 */
	private static final String REPLACEMENT_SPLITTER = "%%";

	private String href;

	private boolean replacableLinks = false;

	@Override
	public String getId() {
		return null;
	}

	@Override
	public DocumentElementType getType() {
		return DocumentElementType.LINK;
	}

	@Override
	public void load(Node node,String documentId, DocumentContext context) throws Exception {
		href = DOMUtils.getParameter(node, "href");
		// Captured at load time, so changing the context flag later does not affect elements
		// already loaded.
		this.replacableLinks = context.getReplaceableLinks();
	}

	@Override
	public void toHtml(StringBuilder builder,Map<String, Object> tmp) throws Exception {
		if (!replacableLinks) {
			builder.append("<a href=\"").append(href).append("\">");
			super.toHtml(builder,tmp);
			builder.append("</a>");
		} else {
			// The children's rendered output becomes the content part between the splitter and the
			// end marker.
			builder.append(REPLACEMENT_BEGIN).append(href).append(REPLACEMENT_SPLITTER);
			super.toHtml(builder,tmp);
			builder.append(REPLACEMENT_END);
		}
	}

	/**
	 * Copies the text between markers unchanged and replaces each marker with the callback's
	 * result. For "x%%LINK_BEGIN%%u%%t%%LINK_END%%y" it appends "x", reads href "u" and content
	 * "t", appends callback.replace("u", "t"), then appends "y". A string with no markers comes
	 * back as is, and a begin marker without its splitter or end marker raises an exception.
	 */
	public static String replaceLinks(String data, LinkReplaceCallback callback) throws Exception {
		StringBuilder builder = new StringBuilder();

		int index = -1;
		int offset = 0;

		index = data.indexOf(REPLACEMENT_BEGIN);

		while (index > -1) {
			builder.append(data.substring(offset, index));
			offset = index + REPLACEMENT_BEGIN.length();

			index = data.indexOf(REPLACEMENT_SPLITTER, offset);

			if (index == -1) {
				throw new Exception("Unable to find link`s replacement splitter!");
			}

			String href = data.substring(offset, index);

			offset = index + REPLACEMENT_SPLITTER.length();

			index = data.indexOf(REPLACEMENT_END, offset);

			if (index == -1) {
				throw new Exception("Unable to find link`s replacement end!");
			}
			String content = data.substring(offset, index);
			offset = index + REPLACEMENT_END.length();


			// The next begin marker is found before the callback runs, and the callback's output
			// is appended to the builder, not scanned, so markers it returns are not replaced.
			index = data.indexOf(REPLACEMENT_BEGIN, offset);
			builder.append(callback.replace(href, content));
		}

		// Appends whatever follows the last end marker, or the whole string when no marker was
		// found.
		builder.append(data.substring(offset));

		return builder.toString();
	}

	/**
	 * Implemented by callers to turn one link's href and rendered content into its final text.
	 */
	public static interface LinkReplaceCallback {
		public String replace(String href, String content);
	}
}
