/*
 * Renders the value of one named property found inside a config item. load reads the item id, a
 * record type name and the property name, and keeps the document context. toHtml asks that context
 * for the records inside the item with that type. It runs the propertyInItem.gsp template once for
 * each matching property record and passes the record's value as intendedXML.
 */
package com.sysazo.config.core.documents.elements;

import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.core.documents.DocumentContext;
import com.sysazo.config.core.documents.DocumentElementType;
import com.sysazo.config.core.documents.DocumentGenerator;
import com.sysazo.config.core.documents.Element;
import com.sysazo.config.utils.gsp.GspTemplate;
import com.sysazo.config.utils.DOMUtils;

import groovy.lang.Binding;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class PropertyInConfigItemElement extends Element {

	private String elementId;

	private ConfigItemRecordType type;

	private String parameter;

	private static GspTemplate template;

	private DocumentContext documentContext;

	public String getId() {
		return null;
	}

	public DocumentElementType getType() {
		return DocumentElementType.PROPERTY_IN_CONFIG_ITEM;
	}

	public void load(Node node, String documentId, DocumentContext context) {
		elementId = DOMUtils.getParameter(node, "id");
		// Enum valueOf throws when the type attribute is not the exact name of a constant.
		type = ConfigItemRecordType.valueOf(DOMUtils.getParameter(node, "type"));
		parameter = DOMUtils.getParameter(node, "parameter");

		documentContext = context;
	}

	public void toHtml(StringBuilder stringBuilder, Map<String, Object> tmp)
			throws Exception {
		List<ConfigItemRecord> items = documentContext.getItemsInside(
				elementId, type);

		// Only PROPERTY records whose name equals the parameter attribute are rendered, one
		// template run per match, so no match writes nothing and duplicates write repeated output.
		for (ConfigItemRecord record : items) {
			if (record.getType() == ConfigItemRecordType.PROPERTY
					&& record.getName().equals(parameter)) {
				// Loaded on the first match and kept in a static field that all instances share.
				if (template == null) {
					template = DocumentGenerator
							.loadTemplate("propertyInItem.gsp");
				}

				Binding binding = new Binding();
				binding.setVariable("intendedXML", record.getValue());

				stringBuilder.append(template.run(binding));
			}
		}
	}
}
