/*
 * Renders a list of named items with descriptions as a two-column HTML table. load collects one
 * name and description pair per "item" child of the node, and toHtml writes one table row per pair
 * in the same order. Unlike the container elements, it has no child rendering of its own; the
 * table rows are its whole output.
 */
package com.sysazo.config.core.documents.elements;

import com.sysazo.config.core.documents.DocumentContext;
import com.sysazo.config.core.documents.DocumentElementType;
import com.sysazo.config.core.documents.Element;
import com.sysazo.config.utils.DOMUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class ItemsWithDescriptionElement extends Element {

	/**
	 * Filled only by load; calling load twice on one instance appends the items again rather than
	 * replacing them.
	 */
	private List<OneItemWithDescription> itemsWithDescription = new ArrayList<OneItemWithDescription>();

	public ItemsWithDescriptionElement() {
	}

	@Override
	public String getId() {
		return null;
	}

	@Override
	public DocumentElementType getType() {
		return DocumentElementType.ITEMS_WITH_DESCRIPTION;
	}

	@Override
	public boolean isFinal() {
		return false;
	}

	@Override
	public void load(Node node,String documentId, DocumentContext context) throws Exception {
		// Each item is expected to carry "name" and "description" children whose text content is
		// taken as is.
		List<Node> items = DOMUtils.getNodeChilds(node, "item");
		for (Node item : items) {
			String name = DOMUtils.getOneNodeChildTextContent(item, "name");
			String description = DOMUtils.getOneNodeChildTextContent(item, "description");
			itemsWithDescription.add(new OneItemWithDescription(name, description));
		}
	}

	@Override
	public void toHtml(StringBuilder builder,Map<String, Object> tmp) throws Exception {
		// With no items the output is an empty table, "<table
		// class=\"itemsWithDescription\"></table>".
		builder.append("<table class=\"itemsWithDescription\">");
		for (OneItemWithDescription oneItemWithDescription : itemsWithDescription) {
			builder.append("<tr>");
				builder.append("<td class=\"itemsWithDescriptionName\">");
				// Names and descriptions are appended without HTML escaping, so any markup in them
				// passes straight into the page.
				builder.append(oneItemWithDescription.getName());
				builder.append("</td>");
				builder.append("<td>");
				builder.append(oneItemWithDescription.getDescription());
				builder.append("</td>");
			builder.append("</tr>");
		}
		builder.append("</table>");	
	}
}
