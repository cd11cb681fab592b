/*
 * Shows a slice of an engine module's configuration as indented XML. load resolves the module by
 * its "module" parameter from the context's module map and keeps the "id" parameter as the tag
 * name to extract. toHtml pulls every matching section out of that module's config text, wraps
 * them in one root tag named by the id, indents the result and renders it through a shared GSP
 * template.
 */
package com.sysazo.config.core.documents.elements;

import com.sysazo.config.api.hub.EngineModule;
import com.sysazo.config.core.documents.ContainerElement;
import com.sysazo.config.core.documents.DocumentContext;
import com.sysazo.config.core.documents.DocumentElementType;
import com.sysazo.config.core.documents.DocumentGenerator;
import com.sysazo.config.utils.gsp.GspTemplate;
import com.sysazo.config.utils.DOMUtils;

import groovy.lang.Binding;

import java.util.Map;

import org.w3c.dom.Node;

public class ConfigPartElement extends ContainerElement {
	private String id;

	/**
	 * Loaded lazily on the first render and then shared by every instance of this class.
	 */
	private static GspTemplate template;

	private EngineModule engineModule;

	@Override
	public DocumentElementType getType() {
		return DocumentElementType.CONFIG_PART;
	}

	@Override
	public void load(Node node, String documentId, DocumentContext context){
		String module = DOMUtils.getParameter(node, "module");
		id = DOMUtils.getParameter(node, "id");
		// The module is looked up once at load time, so toHtml uses whatever module was registered
		// when the document was loaded.
		engineModule = context.getConfigContext().getModulesBuffer().getModulesMap()
				.get(module);
	}

	@Override
	public void toHtml(StringBuilder stringBuilder, Map<String, Object> tmp) throws Exception {
		String configContent = "";
		configContent = findConfigPart(engineModule.getConfig(), getId());

		// The extracted sections are wrapped in a single root named after the id so the
		// indentation helper receives one XML element; it is called with the arguments true and 4.
		String intendedXML = DOMUtils.xmlToIndendedXml("<" + getId() + ">" + configContent + "</" + getId() + ">",
				true, 4);

		if (template == null)
			template = DocumentGenerator.loadTemplate("configPart.gsp");
		final Binding binding = new Binding();
		binding.setVariable("intendedXML", intendedXML);
		stringBuilder.append(template.run(binding));
	}

	/**
	 * Treats occurrences of the name in pairs, an opening and a closing one, and keeps the markup
	 * between them. For document "<a><b/></a>" and name "a", the occurrences are at 1 and 9; the
	 * text between is "a><b/></", cut from its first '<' to its last '>' gives "<b/>", and the
	 * search resumes at 10, finds nothing, and returns "<b/>". Further pairs are appended in the
	 * order found.
	 */
	private static String findConfigPart(String document, String name) throws Exception {
		String configPart = "";
		int nextPosition = document.indexOf(name),
		lastPosition = 0;
		while (nextPosition >= 0) {
			lastPosition = document.indexOf(name, nextPosition + name.length());
			if (lastPosition == -1)
				try {
					throw new Exception("Invalid configuration in module \"" + name + "\" on \""
							+ document.substring(nextPosition) + "\"");
				} catch (Exception e) {					
					e.printStackTrace();
				}
			String rawValue = document.substring(nextPosition, lastPosition).trim();
			String value = rawValue.substring(rawValue.indexOf("<"), rawValue.lastIndexOf(">") + 1);
			configPart += value;
			// Skipping past the closing occurrence stops it from being reused as the next opening
			// one.
			lastPosition += name.length();
			nextPosition = document.indexOf(name, lastPosition);
		}

		return configPart;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
