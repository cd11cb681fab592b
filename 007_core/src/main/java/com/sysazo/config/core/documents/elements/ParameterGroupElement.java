/*
 * Renders a group of configuration settings through a group.gsp template shared by all instances,
 * and is also the base class for module elements. The group's SettingsGroup is found by module and
 * id in the config context's module settings, either in load or in the id-based constructor, or it
 * is passed in already resolved. This element is bound as caller. getGroupHtml and
 * getParameterHtml build a child group or parameter element with this one as parent, render it
 * with the given tmp map and return its HTML as a string, so nested renders share one cache map.
 */
package com.sysazo.config.core.documents.elements;

import com.sysazo.config.core.documents.DocumentContext;
import com.sysazo.config.core.documents.DocumentElementType;
import com.sysazo.config.core.documents.DocumentGenerator;
import com.sysazo.config.core.documents.Element;
import com.sysazo.config.core.documents.SectionAwareElement;
import com.sysazo.config.utils.gsp.GspTemplate;
import com.sysazo.config.core.properties.PropertySettingsItem;
import com.sysazo.config.core.properties.SettingsGroup;
import com.sysazo.config.core.virtual.ConfigContext;
import com.sysazo.config.utils.DOMUtils;

import groovy.lang.Binding;

import java.util.Map;

import org.w3c.dom.Node;

public class ParameterGroupElement extends Element implements
		SectionAwareElement {

	/**
	 * Protected so the module subclass can look up its module by the id that load reads.
	 */
	protected String id;

	/**
	 * An empty value read by load means no settings group is looked up.
	 */
	private String module;

	/**
	 * Static, so module.gsp-style reuse applies: it is loaded from group.gsp once and shared by
	 * every group rendered afterwards.
	 */
	private static GspTemplate template;

	private String prefix;
	private int givenLevel;
	private SettingsGroup settingsGroup;
	/**
	 * Set only by load and by the constructor that takes it; otherwise it is bound into the
	 * template as null.
	 */
	private DocumentContext context;
	protected ConfigContext configContext;
	/**
	 * Used when the element is built from XML; load sets the id, module and context, and for a
	 * group element its config context and settings group.
	 */
	public ParameterGroupElement() {
	}

	/**
	 * Takes the resolved group directly; the document context stays null.
	 */
	public ParameterGroupElement(Element parent, ConfigContext configContext,
			String module, SettingsGroup settingsGroup) throws Exception {
		setParent(parent);

		this.configContext = configContext;
		this.module = module;
		this.id = settingsGroup.getId();
		this.settingsGroup = settingsGroup;
	}

	public ParameterGroupElement(Element parent, ConfigContext configContext,
			String module, SettingsGroup settingsGroup, DocumentContext context)
			throws Exception {
		setParent(parent);

		this.configContext = configContext;
		this.module = module;
		this.id = settingsGroup.getId();
		this.settingsGroup = settingsGroup;
		this.context = context;
	}

	/**
	 * Resolves the group itself, so configContext must already hold settings for module.
	 */
	public ParameterGroupElement(Element parent, ConfigContext configContext,
			String module, String id) throws Exception {
		setParent(parent);

		this.configContext = configContext;
		this.module = module;
		this.id = id;

		loadSettingsGroup();
	}

	public DocumentElementType getType() {
		return DocumentElementType.PARAMETER_GROUP;
	}

	public void load(Node node, String documentId, DocumentContext context)
			throws Exception {
		id = DOMUtils.getParameter(node, "id");
		module = DOMUtils.getParameter(node, "module");
		
		this.context = context;
		// A <group> element needs the config context and its settings group to render; a module
		// element (no module attribute) sets its own context.
		configContext = context.getConfigContext();
		if (!module.isEmpty()) loadSettingsGroup();
	}

	/**
	 * Level and prefix come from the setters and default to 0 and null; the whole module buffer is
	 * bound as model.
	 */
	public void toHtml(StringBuilder stringBuilder, Map<String, Object> tmp)
			throws Exception {

		if (template == null) {
			template = DocumentGenerator.loadTemplate("group.gsp");
		}

		Binding binding = new Binding();
		binding.setVariable("module", module);
		binding.setVariable("caller", this);
		binding.setVariable("group", settingsGroup);
		binding.setVariable("level", givenLevel);
		binding.setVariable("prefix", prefix);
		binding.setVariable("model", configContext.getModulesBuffer());
		binding.setVariable("tmp", tmp);
		binding.setVariable("context", context);

		stringBuilder.append(template.run(binding));
	}

	/**
	 * The child has no document context, so its template gets null for context; its level and
	 * prefix are set before toHtml because toHtml reads them.
	 */
	public String getGroupHtml(String module, SettingsGroup settingsGroup,
			int level, String prefix, Map<String, Object> tmp) throws Exception {
		StringBuilder stringBuilder = new StringBuilder();

		ParameterGroupElement element = new ParameterGroupElement(this,
				configContext, module, settingsGroup);
		element.setGivenLevel(level);
		element.setPrefix(prefix);
		element.toHtml(stringBuilder, tmp);

		return stringBuilder.toString();
	}
	
	/**
	 * Same as the method above, but it passes the document context on to the child group.
	 */
	public String getGroupHtml(String module, SettingsGroup settingsGroup,
			int level, String prefix, Map<String, Object> tmp, DocumentContext context) throws Exception {
		StringBuilder stringBuilder = new StringBuilder();

		ParameterGroupElement element = new ParameterGroupElement(this,
				configContext, module, settingsGroup, context);
		element.setGivenLevel(level);
		element.setPrefix(prefix);
		element.toHtml(stringBuilder, tmp);

		return stringBuilder.toString();
	}

	/**
	 * Builds the parameter from the resolved item, so link and skip settings keep their defaults.
	 * The shared tmp lets it find parameters already rendered with the same map.
	 */
	public String getParameterHtml(String module,
			PropertySettingsItem property, Map<String, Object> tmp)
			throws Exception {
		StringBuilder stringBuilder = new StringBuilder();

		ParameterElement element = new ParameterElement(this, configContext,
				module, property);
		element.toHtml(stringBuilder, tmp);

		return stringBuilder.toString();
	}
	
	/**
	 * Copies the link and skip settings from the given context into the child parameter element.
	 */
	public String getParameterHtml(String module,
			PropertySettingsItem property, Map<String, Object> tmp, DocumentContext context)
			throws Exception {
		StringBuilder stringBuilder = new StringBuilder();

		ParameterElement element = new ParameterElement(this, configContext,
				module, property, context);
		element.toHtml(stringBuilder, tmp);

		return stringBuilder.toString();
	}

	/**
	 * Needs module and id to be set first; the group is looked up by id in the module's settings.
	 */
	protected void loadSettingsGroup() throws Exception {
		settingsGroup = configContext.getModuleSettings(
				module).getGroupWithId(id);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Needs a resolved settings group, which stays null for a group loaded with an empty module
	 * attribute.
	 */
	public String getName() {
		return settingsGroup.getLabel();
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setGivenLevel(int level) {
		this.givenLevel = level;
	}

	public int getGivenLevel() {
		return givenLevel;
	}

	public SettingsGroup getSettingsGroup() {
		return settingsGroup;
	}

	public DocumentContext getContext() {
		return context;
	}
}
