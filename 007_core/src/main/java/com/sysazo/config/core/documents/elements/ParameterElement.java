/*
 * Renders one configuration parameter through a Groovy page template. The parameter is a
 * PropertySettingsItem looked up by module and id in the config context's module buffer, either in
 * load from XML attributes or in a constructor; constructors that take the item directly skip the
 * lookup. When skipSameParams is set, toHtml first checks caches kept in the tmp map and passes
 * any earlier element with the same base id or id to the template as usedParameterElement. The
 * compiled template and its name live in static fields, and the template is reloaded whenever an
 * element asks for a different name than the last one loaded.
 */
package com.sysazo.config.core.documents.elements;

import com.sysazo.config.core.documents.DocumentContext;
import com.sysazo.config.core.documents.DocumentElementType;
import com.sysazo.config.core.documents.DocumentGenerator;
import com.sysazo.config.core.documents.Element;
import com.sysazo.config.utils.gsp.GspTemplate;
import com.sysazo.config.core.properties.PropertySettingsItem;
import com.sysazo.config.core.virtual.ConfigContext;
import com.sysazo.config.utils.DOMUtils;

import groovy.lang.Binding;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

public class ParameterElement extends Element {

	private String id;

	private String module;

	/**
	 * "short" selects parameterShort.gsp and any other value selects parameter.gsp; the
	 * constructors that take a property set it to the empty string.
	 */
	private String template;

	private PropertySettingsItem property;

	/**
	 * Shared by all instances, so rendering elements with alternating template names reloads the
	 * template on every switch.
	 */
	private static GspTemplate gspTemplate;
	private static String loadedTemplate = "none";

	private boolean disableLinksInPDF;
	
	/**
	 * True unless load or the constructor that takes a DocumentContext replaces it with the
	 * context's setting.
	 */
	private boolean skipSameParams = true;

	private ConfigContext configContext;

	public ParameterElement() {
	}

	/**
	 * Resolves the property right away, so the module buffer must already hold the properties for
	 * module.
	 */
	public ParameterElement(Element parent, ConfigContext configContext,
			String module, String id, String template) throws Exception {
		setParent(parent);

		this.module = module;
		this.id = id;
		this.template = template;
		this.configContext = configContext;

		property = loadProperty(configContext, module, id);
	}

	/**
	 * Takes an already resolved item; disableLinksInPDF stays false and skipSameParams stays true.
	 */
	public ParameterElement(Element parent, ConfigContext configContext,
			String module, PropertySettingsItem property) throws Exception {
		setParent(parent);

		this.module = module;
		this.template = "";
		this.id = property.getId();
		this.configContext = configContext;
		this.property = property;
	}

	/**
	 * Like the constructor above, but it copies the link and skip settings from the document
	 * context.
	 */
	public ParameterElement(Element parent, ConfigContext configContext,
			String module, PropertySettingsItem property,
			DocumentContext context) throws Exception {
		setParent(parent);

		this.module = module;
		this.id = property.getId();
		this.template = "";
		this.configContext = configContext;
		this.property = property;
		this.disableLinksInPDF = context.getDisableParameterLinks();
		this.skipSameParams = context.getSkipSameParams();
	}

	public DocumentElementType getType() {
		return DocumentElementType.PARAMETER;
	}

	public void load(Node node, String documentId, DocumentContext context)
			throws Exception {
		id = DOMUtils.getParameter(node, "id");
		module = DOMUtils.getParameter(node, "module");
		template = DOMUtils.getParameter(node, "template");

		// Resolves the property from the id and module attributes through the document's config
		// context, which is also stored for toHtml.
		property = loadProperty(context.getConfigContext(), module, id);
		
		disableLinksInPDF = context.getDisableParameterLinks();
		
		skipSameParams = context.getSkipSameParams();

		configContext = context.getConfigContext();
	}

	/**
	 * Looks the item up by id in the module's property map; the cast requires the stored value to
	 * be a PropertySettingsItem.
	 */
	protected PropertySettingsItem loadProperty(ConfigContext configContext,
			String module, String id) throws Exception {
		return (PropertySettingsItem) configContext
				.getModulesBuffer().getPropertiesInModule(module).get(id);
	}

	@SuppressWarnings("unchecked")
	public void toHtml(StringBuilder stringBuilder, Map<String, Object> tmp)
			throws Exception {

		// Reloads when nothing is loaded yet or when this element's template name differs from the
		// last one loaded; template must not be null here.
		if (gspTemplate == null || !template.equalsIgnoreCase(loadedTemplate)) {
			if (template.equals("short")) {
				gspTemplate = DocumentGenerator.loadTemplate("parameterShort.gsp");
			} else {
				gspTemplate = DocumentGenerator.loadTemplate("parameter.gsp");
			}

			loadedTemplate = template;
		}

		ParameterElement usedParameterElement = null;
		// If we have to skip same parameters
		if (skipSameParams) {
			// When skipping is off, the template always receives null for usedParameterElement.
			usedParameterElement = getUsedParameterElement(tmp);
		}
		
		Binding binding = new Binding();
		binding.setVariable("property", property);
		binding.setVariable("usedParameterElement", usedParameterElement);
		binding.setVariable("disableLinksInPDF", disableLinksInPDF);
		// The template gets the module object looked up by id, not the id string.
		binding.setVariable("module", configContext.getModulesBuffer()
				.getModulesMap().get(module));

		try {
			stringBuilder.append(gspTemplate.run(binding));
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Returns the element already rendered for the same base id or id, or
	 * registers this element in the cache and returns null.
	 */
	@SuppressWarnings("unchecked")
	protected ParameterElement getUsedParameterElement(Map<String, Object> tmp) {
		ParameterElement usedParameterElement = null;

		// The base-id cache is checked first and only for items that have a base id; the first
		// element seen for each base id is remembered.
		String baseId = property.getBaseId();
		if (baseId != null) {
			Map<String, ParameterElement> propertiesCache;
			// Both caches live in tmp under fixed keys, are created on first use and last as long
			// as the caller keeps passing the same tmp map.
			if (!tmp.containsKey("basePropertiesCache")) {
				propertiesCache = new HashMap<String, ParameterElement>();
				tmp.put("basePropertiesCache", propertiesCache);
			} else {
				propertiesCache = (Map<String, ParameterElement>) tmp
						.get("basePropertiesCache");
			}

			// For two items with different ids and the same base id, the second one gets the first
			// as its used element and is never added to the id cache.
			if (propertiesCache.containsKey(baseId)) {
				usedParameterElement = propertiesCache.get(baseId);
			} else {
				propertiesCache.put(baseId, this);
			}
		}

		// Falls back to an exact id match when no base-id match was found, including when this
		// element was just registered under its base id.
		if (usedParameterElement == null) {
			Map<String, ParameterElement> propertiesCache;

			if (!tmp.containsKey("propertiesCache")) {
				propertiesCache = new HashMap<String, ParameterElement>();
				tmp.put("propertiesCache", propertiesCache);
			} else {
				propertiesCache = (Map<String, ParameterElement>) tmp
						.get("propertiesCache");
			}

			String id = property.getId();

			if (propertiesCache.containsKey(id)) {
				usedParameterElement = propertiesCache.get(id);
			} else {
				propertiesCache.put(id, this);
			}
		}

		return usedParameterElement;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public PropertySettingsItem getProperty() {
		return property;
	}

}
