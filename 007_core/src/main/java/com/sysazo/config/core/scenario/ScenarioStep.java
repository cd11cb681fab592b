/*
 * Holds one scenario step read from an XML node: its label, description, optional engine id and
 * the node serialised as XML. setResult later fills the outcome fields by parsing an XML reply.
 */
package com.sysazo.config.core.scenario;

import com.sysazo.config.utils.DOMUtils;

import org.w3c.dom.Node;

public class ScenarioStep
{
	private String label;
	private String description;
	private String xmlContent;
	private ScenarioStepResultType resultType;
	private String resultLabel;
	private String resultBody;
	private boolean manual;
	private String engineId;

	public ScenarioStep(Node node)
	{
		// A node named "manual" marks a manual step.
		manual = node.getNodeName().equals("manual");
		label = DOMUtils.getParameter(node, "label");
		// A missing or empty label falls back to the element name, so for example a <sql/> node
		// gets the label "sql".
		if (label.equals(""))
		{
			label = node.getNodeName();
		}
		description = DOMUtils.getParameter(node, "description");
		engineId = DOMUtils.getParameter(node, "engineId", null);
		// An empty engineId is turned into null, so callers only need a null check.
		if (engineId != null && engineId.isEmpty())
		{
			engineId = null;
		}
		xmlContent = DOMUtils.nodetoXML(node);
	}

	/**
	 * The reply root must carry a "result" attribute of exactly OK or ERROR; valueOf throws
	 * IllegalArgumentException for any other text. The root's label attribute and text content are
	 * kept as well.
	 */
	public void setResult(String result) throws Exception
	{
		Node root = DOMUtils.loadFromString(result).getDocumentElement();
		resultType = ScenarioStepResultType.valueOf(DOMUtils.getParameter(root, "result"));
		resultLabel = DOMUtils.getParameter(root, "label");
		resultBody = DOMUtils.getTextContent(root);
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getXmlContent()
	{
		return xmlContent;
	}

	public void setXmlContent(String xmlContent)
	{
		this.xmlContent = xmlContent;
	}

	public ScenarioStepResultType getResultType()
	{
		return resultType;
	}

	public void setResultType(ScenarioStepResultType resultType)
	{
		this.resultType = resultType;
	}

	public String getResultLabel()
	{
		return resultLabel;
	}

	public void setResultLabel(String resultLabel)
	{
		this.resultLabel = resultLabel;
	}

	public String getResultBody()
	{
		return resultBody;
	}

	public void setResultBody(String resultBody)
	{
		this.resultBody = resultBody;
	}

	public boolean isManual()
	{
		return manual;
	}

	public void setManual(boolean manual)
	{
		this.manual = manual;
	}

	public String getEngineId()
	{
		return engineId;
	}

	public void setEngineId(String engineId)
	{
		this.engineId = engineId;
	}

}
