/*
 * Holds one deployment's settings and converts them to and from deployment XML. These settings are
 * a name, architecture, description, module and snippet ids, named properties and a repository
 * reference. loadFromXml fills the object from a root element by adding to its existing lists.
 * saveToXml builds the document back as text. id, javaOpts and lastModification are set only
 * through their setters.
 */
package com.sysazo.config.core.oldstructure;

import com.sysazo.config.utils.DOMUtils;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public class  ConfigDeployment {
    private String id;
    private String name;
    private String description;
    private String architecture;
    /**
     * The lists start empty and loadFromXml only appends, so loading twice into one object
     * duplicates modules, snippets and properties.
     */
    private List<ConfigProperty> properties = new ArrayList<>();
	private List<String> modules = new ArrayList<>();
	private List<String> snippets = new ArrayList<>();
	private ZonedDateTime lastModification;

    public ConfigDeployment() {
    }

    private String javaOpts;

    private String repositoryRef;

	public String getArchitecture() {
		return architecture;
	}
	
	public void setArchitecture(String architecture) {
		this.architecture = architecture;
	}

	/**
	 * Returns the list itself, so changes made by a caller affect this object and later saveToXml
	 * output; the setters likewise keep the caller's list.
	 */
	public List<String> getModules() {
		return modules;
	}

	public void setModules(List<String> modules) {
		this.modules = modules;
	}
	
	public List<String> getSnippets() {
		return snippets;
	}

	public void setSnippets(List<String> snippets) {
		this.snippets = snippets;
	}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public String getDescription() {
        return description;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }

    public List<ConfigProperty> getProperties() {
		return properties;
	}

	public void setProperties(List<ConfigProperty> properties) {
		this.properties = properties;
	}

    public ZonedDateTime getLastModification() {
        return lastModification;
    }

    public void setLastModification(ZonedDateTime lastModification) {
        this.lastModification = lastModification;
    }

    public String getJavaOpts() {
        return javaOpts;
    }

    public void setJavaOpts(String javaOpts) {
        this.javaOpts = javaOpts;
    }

    public String getRepositoryRef() {
        return repositoryRef;
    }

    public void setRepositoryRef(String repositoryRef) {
        this.repositoryRef = repositoryRef;
    }

    /**
     * Parses the text into a DOM document and loads from its root element.
     */
    public void loadFromXml(String string) throws Exception {
        loadFromXml(DOMUtils.loadFromString(string).getDocumentElement());
    }



	/**
	 * Reads name and architecture as attributes of the element, then scans its direct children by
	 * tag name. Unknown children are ignored, and a later description or repository child
	 * overwrites an earlier one.
	 */
	public void loadFromXml(Node parentNode) throws Exception {
        name = DOMUtils.getParameter(parentNode, "name");
        architecture = DOMUtils.getParameter(parentNode, "architecture");
        for (Node node : DOMUtils.getNodeChilds(parentNode)) {

			if (node.getNodeName().equals("description")) {
				description = DOMUtils.getTextContent(node);
			} else if (node.getNodeName().equals("snippet")) {
				snippets.add(DOMUtils.getParameter(node, "id"));				
			} else if (node.getNodeName().equals("module")) {
				modules.add(DOMUtils.getParameter(node, "id"));
			} else if (node.getNodeName().equals("properties")) {
				for (Node nodeChild : DOMUtils.getNodeChilds(node)) {
					// Each child of properties becomes one property named by its tag name, with
					// its value taken from DOMUtils.getInnerNodeXml.
					properties.add(new ConfigProperty(nodeChild.getNodeName(), DOMUtils.getInnerNodeXml(nodeChild)));
				}
			} else if (node.getNodeName().equals("repository")) {
                repositoryRef = DOMUtils.getParameter(node, "ref");
            }
		}
	}

	/**
	 * Builds the XML by plain concatenation. Only name and description pass through
	 * DOMUtils.stringToEntity. Modules are always written before snippets, so modules ["a","b"]
	 * become <module id="a"/> and <module id="b"/> ahead of any snippet. A properties element is
	 * written even when the list is empty.
	 */
	public String saveToXml() {
		StringBuilder builder = new StringBuilder();
		
		builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<deployment architecture=\"").append(architecture).append("\" ")
		.append("name=\"").append(DOMUtils.stringToEntity(name)).append("\" ")
		.append("lastModification=\"2015-05-14T12:00:52.804Z\">\n")
		.append("<description>").append(DOMUtils.stringToEntity(description)).append("</description>\n");

		for (String module : modules) {
			builder.append("	<module id=\"").append(module).append("\"/>\n");
		}
		for (String snippet : snippets) {
			builder.append("	<snippet id=\"").append(snippet).append("\"/>\n");
		}
		builder.append("	<properties>\n");
		for (ConfigProperty property : properties) {
			// Values are appended unchanged, so the inner XML captured by loadFromXml goes back as
			// markup rather than as text.
			builder.append("	<").append(property.getName()).append(">").append(property.getValue())
			.append("</").append(property.getName()).append(">\n");
		}
		builder.append("	</properties>\n");
		builder.append("</deployment>\n");
		return builder.toString();
	}

}
