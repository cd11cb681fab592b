/*
 * Base class for one typed property in a module's settings tree, filled from its XML element by
 * load. Besides id, name, default and descriptive texts, it records dependency parameters and an
 * optional value restriction. hasFulfilledDependencies checks those parameters against a map of
 * property values. Subclasses supply only the type string through getType.
 */
package com.sysazo.config.core.properties;

import com.sysazo.config.utils.DOMUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class PropertySettingsItem extends SettingsItem {

    private String id;
    private String baseId;
    private String name;
    private String description;
    private boolean richDescription = false;
    private String defaultValue;
    private String example;
    private String jiraCodes;
    private boolean notCheck;
    /**
     * Required parameters are kept both as a set and as an ordered list; hasFulfilledDependencies
     * walks the list.
     */
    private final Set<Parameter> requiredParameters = new HashSet<>();
    private final List<Parameter> requiredParametersAsList = new ArrayList<>();
    private PropertyRestrictionType restrictionType;

    public void load(Node node) {
        id = DOMUtils.getParameter(node, "id");
        baseId = DOMUtils.getParameter(node, "baseId", null);
        name = DOMUtils.getOneNodeChildTextContent(node, "name");
        defaultValue = DOMUtils.getParameter(node, "default");
        // notCheck is turned on only when the attribute value is exactly "yes".
        notCheck = DOMUtils.getParameter(node, "notCheck").equals("yes");
        // A missing or unknown restrictionType attribute leaves restrictionType null.
        restrictionType = PropertyRestrictionType.resolve(DOMUtils.getParameter(node, "restrictionType", ""));
        // When the default attribute is empty, the default is taken from the text content of a
        // default child element instead.
        if (defaultValue.equals("")) {
            defaultValue = DOMUtils.getTextContent(node, "default");
        }
        loadDescription(node);
        example = DOMUtils.getTextContent(node, "example");
        jiraCodes = DOMUtils.getTextContent(node, "jiraCodes");

        Node dependency = DOMUtils.getOneNodeChild(node, "dependency");
        if (dependency != null) {
            for (Node childNode : DOMUtils.getNodeChilds(dependency, "parameter")) {
                String id = DOMUtils.getParameter(childNode, "id");
                String value = DOMUtils.getParameter(childNode, "value");
                // Parameter children with a blank id are skipped. The value is stored as read.
                if (!id.trim().equals("")) {
                    Parameter parameter = new Parameter(id, value);
                    requiredParameters.add(parameter);
                    requiredParametersAsList.add(parameter);
                }
            }
        }
    }

    /**
     * Returns true only when every required parameter's id maps to an equal value; a missing key
     * fails. With required mode=fast, the map {mode=fast} passes, while {mode=slow} and {} fail.
     * An item with no required parameters always returns true.
     */
    public boolean hasFulfilledDependencies(Map<String, String> properties) {
        for (Parameter requiredParam : requiredParametersAsList) {
            String modulePropValue = properties.get(requiredParam.getId());
            if (modulePropValue == null || !modulePropValue.equals(requiredParam.getValue())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Joins the non-blank text and CDATA children of the description element, each trimmed,
     * separated by two newlines; other child nodes are ignored. For text "Intro" followed by CDATA
     * "<b>x</b>", the result is Intro, a blank line, then <b>x</b>, and richDescription is set.
     * Without a description element, description stays null.
     */
    private void loadDescription(Node node) {
        Node descriptionNode = DOMUtils.getOneNodeChild(node, "description");

        if (descriptionNode == null) {
            return;
        }

        NodeList childNodes = descriptionNode.getChildNodes();
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < childNodes.getLength(); i++) {
            Node childNode = childNodes.item(i);

            short nodeType = childNode.getNodeType();

            if (nodeType == Node.TEXT_NODE || nodeType == Node.CDATA_SECTION_NODE) {

                String data = childNode.getNodeValue();

                if (data == null) {
                    continue;
                }
                data = data.trim();
                if (data.isEmpty()) {
                    continue;
                }

                if (builder.length() > 0) {
                    builder.append("\n\n");
                }

                builder.append(data);

                // A single CDATA section marks the whole description as rich.
                if (nodeType == Node.CDATA_SECTION_NODE) {
                    richDescription = true;
                }
            }
        }

        description = builder.toString();
    }

    @Override
    public ItemType getItemType() {
        return ItemType.PROPERTY_SETTINGS;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean hasRichDescription() {
        return richDescription;
    }

    public abstract String getType();

    public boolean isNumberType() {
        return "number".equals(getType());
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getId() {
        return id;
    }

    public String getBaseId() {
        return baseId;
    }

    public String getExample() {
        return example;
    }

    public String getJiraCodes() {
        return jiraCodes;
    }

    public Set<Parameter> getRequiredParameters() {
        return requiredParameters;
    }

    public List<Parameter> getRequiredParametersAsList() {
        return requiredParametersAsList;
    }

    public boolean isNotCheck() {
        return notCheck;
    }

    public PropertyRestrictionType getRestrictionType() {
        return restrictionType;
    }
}
