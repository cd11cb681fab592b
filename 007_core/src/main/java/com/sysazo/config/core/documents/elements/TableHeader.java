/*
 * Renders a header cell as a th tag, with optional class, colspan and bgcolor attributes taken
 * from the source node, then its children as the cell content. Unlike TableData, it has no
 * rowspan.
 */
package com.sysazo.config.core.documents.elements;

import com.sysazo.config.core.documents.ContainerElement;
import com.sysazo.config.core.documents.DocumentContext;
import com.sysazo.config.core.documents.DocumentElementType;
import com.sysazo.config.utils.DOMUtils;

import java.util.Map;

import org.w3c.dom.Node;

public class TableHeader extends ContainerElement {
    private String className;

    private int colspan;

    private String bgcolor;

    @Override
    public String getId() {
        return null;
    }

    @Override
    public DocumentElementType getType() {
        return DocumentElementType.TABLE_HEADER;
    }

    @Override
    public void load(Node node, String documentId, DocumentContext context) throws Exception {
        className = DOMUtils.getParameter(node, "class");
        // Falls back to 1, so a header without a colspan parameter is still written with
        // colspan="1". Only an explicit 0 drops the attribute.
        colspan = DOMUtils.getIntParameter(node, "colspan", 1);
        bgcolor = DOMUtils.getParameter(node, "bgcolor");
    }

    @Override
    public void toHtml(StringBuilder builder, Map<String, Object> tmp) throws Exception {
        builder.append("<th");
        // class is written only when it has non-whitespace content.
        if (this.getClassName().trim().length() > 0) {
            builder.append(" class=\"").append(this.getClassName()).append("\"");
        }
        if (this.getColspan() != 0) {
            builder.append(" colspan=\"").append(this.getColspan()).append("\"");
        }
        // The same rule applies to bgcolor: a blank or whitespace-only value adds no attribute.
        if (this.getBgcolor().trim().length() > 0) {
            builder.append(" bgcolor=\"").append(this.getBgcolor()).append("\"");
        }

        builder.append(">");
        // The children are rendered inside the th tags.
        super.toHtml(builder, tmp);
        builder.append("</th>");
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getColspan() {
        return colspan;
    }

    public void setColspan(int colspan) {
        this.colspan = colspan;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }
}
