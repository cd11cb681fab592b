/*
 * Renders a document's introduction: an optional heading titled "Introduction", then the child
 * content in a paragraph. Whether the heading appears comes from the document context at load
 * time, while the heading level and prefix are set from outside through the section-aware setters.
 * The id, when present, becomes the heading's id attribute.
 */
package com.sysazo.config.core.documents.elements;

import com.sysazo.config.core.documents.ContainerElement;
import com.sysazo.config.core.documents.DocumentContext;
import com.sysazo.config.core.documents.DocumentElementType;
import com.sysazo.config.core.documents.SectionAwareElement;
import com.sysazo.config.utils.DOMUtils;

import java.util.Map;

import org.w3c.dom.Node;

public class IntroductionElement extends ContainerElement implements SectionAwareElement {

	private String id;

	private String prefix;

	/**
	 * Heading level used for the h tag; it stays 0 unless setGivenLevel is called, which would
	 * produce an "<h0>" tag.
	 */
	private int givenLevel;

	private boolean showTitle = false;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public DocumentElementType getType() {
		return DocumentElementType.INTRO;
	}

	@Override
	public String getName() {
		return "Introduction";
	}

	@Override
	public void load(Node node,String documentId, DocumentContext context) throws Exception {
		// Passing null as the default means a missing id stays null, which toHtml checks before
		// writing the attribute.
		id = DOMUtils.getParameter(node, "id", null);
		showTitle = context.getShowIntroTitle();
	}

	@Override
	public void toHtml(StringBuilder builder,Map<String, Object> tmp) throws Exception {
		if (showTitle) {
			// For level 2, prefix "1." and id "intro" this produces <h2 id="intro">1.
			// Introduction</h2>.
			builder.append("<h").append(getGivenLevel());
			if (getId() != null && getId().trim().length() > 0) {
				builder.append(" id=\"").append(getId()).append("\"");
			}
			builder.append(">");
			// A null prefix is left out entirely, so the heading is just "Introduction" with no
			// leading space.
			if (getPrefix() != null) {
				builder.append(getPrefix()).append(" ");
			}
			builder.append(getName());
			builder.append("</h").append(getGivenLevel()).append(">");
		}

		// The paragraph is written whether or not the heading is shown.
		builder.append("<p>");
		super.toHtml(builder,tmp);
		builder.append("</p>");
	}

	@Override
	public String getPrefix() {
		return prefix;
	}

	@Override
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public int getGivenLevel() {
		return givenLevel;
	}

	@Override
	public void setGivenLevel(int givenLevel) {
		this.givenLevel = givenLevel;
	}
}
