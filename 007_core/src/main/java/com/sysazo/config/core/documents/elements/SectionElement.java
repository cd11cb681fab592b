/*
 * Models a document section that wraps child elements and renders them in one of two modes. load
 * reads the id, name, status, the skipPrefixDistribution and printTitle flags, and any connection
 * children. In inline mode, toHtml writes an optional heading and then the children. When the tmp
 * map holds an HtmlDocumentationGeneratorContext under "context", toHtml writes only a marker and
 * hands the rendered children to the context as a separate section. The tmp entry "sectionId"
 * tracks the innermost open section and is restored on exit.
 */
package com.sysazo.config.core.documents.elements;

import com.sysazo.config.core.documents.ContainerElement;
import com.sysazo.config.core.documents.DocumentContext;
import com.sysazo.config.core.documents.DocumentElementType;
import com.sysazo.config.core.documents.HtmlDocumentationGeneratorContext;
import com.sysazo.config.core.documents.SectionAwareElement;
import com.sysazo.config.utils.DOMUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class SectionElement extends ContainerElement implements SectionAwareElement {

    /**
     * The marker wraps a section id; for example, id intro yields {{####-intro-####}} in the outer
     * output.
     */
    private static final String SECTION_START_SEQUENCE = "{{####-";
    private static final String SECTION_END_SEQUENCE = "-####}}";

    private String name;
    private String id;
    private SectionStatus status;
    private List<SectionConnection> sectionConnections = new ArrayList<SectionConnection>();
    private boolean skipPrefixDistribution = false;
    private boolean printTitle = true;
    private boolean root;
    private String prefix;
    private int givenLevel;



    public SectionElement() {
        this(false);
    }

    public SectionElement(boolean root) {
        this.root = root;
    }

    @Override
    public void load(Node node, String documentId, DocumentContext context) throws Exception {
        id = DOMUtils.getParameter(node, "id");
        name = DOMUtils.getParameter(node, "name");
        String statusValue = DOMUtils.getParameter(node, "status");
        // Values other than draft, reviewed or final leave status unchanged.
        if (statusValue.equals("draft")) {
            status = SectionStatus.DRAFT;
        } else if (statusValue.equals("reviewed")) {
            status = SectionStatus.REWIEWED;
        } else if (statusValue.equals("final")) {
            status = SectionStatus.FINAL;
        }

        String skipPrefixDistribution = DOMUtils.getParameter(node, "skipPrefixDistribution");

        // Only a non-empty value changes the flag. "yes" in any letter case sets it to true, any
        // other text sets it to false, and a missing or empty value keeps the default of false.
        if (skipPrefixDistribution != null && !skipPrefixDistribution.isEmpty()) {
            this.skipPrefixDistribution = skipPrefixDistribution.equalsIgnoreCase("yes");
        }

        // The same local variable is reused for printTitle, which stays true unless a non-empty
        // value other than yes is given.
        skipPrefixDistribution = DOMUtils.getParameter(node, "printTitle");

        if (skipPrefixDistribution != null && !skipPrefixDistribution.isEmpty()) {
            this.printTitle = skipPrefixDistribution.equalsIgnoreCase("yes");
        }

        List<Node> connectionNodes = DOMUtils.getNodeChilds(node,"connection");
        for (Node connectionNode: connectionNodes) {
            String module = DOMUtils.getParameter(connectionNode, "module");
            String parameter = DOMUtils.getParameter(connectionNode, "parameter");
            SectionConnection sectionConnection = new SectionConnection();
            // module takes precedence over parameter. If both are empty, the connection is still
            // added, with neither type nor target set.
            if (!module.equals("")) {
                sectionConnection.setType(SectionConnectionType.MODULE);
                sectionConnection.setTarget(module);
            } else if (!parameter.equals("")) {
                sectionConnection.setType(SectionConnectionType.PARAMETER);
                sectionConnection.setTarget(parameter);
            }
            sectionConnections.add(sectionConnection);
        }

    }

    @Override
    public DocumentElementType getType() {
        return DocumentElementType.SECTION;
    }

    @Override
    public void toHtml(StringBuilder builder, Map<String, Object> tmp) throws Exception {
        HtmlDocumentationGeneratorContext context = null;
        String parentSectionId = null;
        if (tmp.containsKey("context")) {
            context = (HtmlDocumentationGeneratorContext)tmp.get("context");
            // A section without an id gets one from the context, so the marker and the registered
            // section share the same id.
            if (this.id == null || this.id.equals(""))this.id = context.getNewId();
            context.sectionStart(id, this.name, this.getGivenLevel());
            // Only the marker goes into the parent's output. The builder is then swapped so the
            // children render into a fresh buffer.
            builder.append(SECTION_START_SEQUENCE).append(id).append(SECTION_END_SEQUENCE);
            builder = new StringBuilder();
            // The parent id is saved so it can be put back once the children finish; while they
            // render, this section is their parent.
            parentSectionId = (String) tmp.get("sectionId");
            tmp.put("sectionId", this.id);
        } else {
            // In inline mode, a heading such as <h2 id="x">1.2 Name</h2> is written only for a
            // named, non-root section with printTitle on. The id attribute is dropped when the id
            // is blank, and the prefix is dropped when it is null.
            if (!isRoot() && this.getName() != null && !this.getName().isEmpty() && printTitle()) {
                builder.append("<h").append(this.getGivenLevel());
                if (this.getId().trim().length() > 0) {
                    builder.append(" id=\"").append(this.getId()).append("\"");
                }
                builder.append(">");
                if (this.getPrefix() != null) {
                    builder.append(this.getPrefix()).append(" ");
                }
                builder.append(this.getName());
                builder.append("</h").append(this.getGivenLevel()).append(">");
            }
        }
        super.toHtml(builder, tmp);

        // context is set only in split mode, where the fresh builder now holds this section's
        // rendered children.
        if (context != null) {
            String sectionContent = builder.toString();
            context.newSection(this.id, sectionContent);
            context.sectionEnd(this.getGivenLevel());
            // Restores the enclosing section id, or null if there was none, for siblings rendered
            // later.
            tmp.put("sectionId", parentSectionId);
        }
    }

    @Override
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<SectionConnection> getSectionConnections() {
        return sectionConnections;
    }

    public void setSectionConnections(List<SectionConnection> sectionConnections) {
        this.sectionConnections = sectionConnections;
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

    public SectionStatus getStatus() {
        return status;
    }

    public void setStatus(SectionStatus status) {
        this.status = status;
    }

    public boolean isRoot() {
        return root;
    }

    public void setRoot(boolean root) {
        this.root = root;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean skipPrefixDistribution() {
        return skipPrefixDistribution;
    }

    public boolean printTitle() { return printTitle; }
}
