/*
 * Renders a table cell as a td tag. It copies class, colspan, rowspan and bgcolor from the source
 * node's parameters into attributes and renders its children as the cell content.
 */
package com.sysazo.config.core.documents.elements;

import com.sysazo.config.core.documents.ContainerElement;
import com.sysazo.config.core.documents.DocumentContext;
import com.sysazo.config.core.documents.DocumentElementType;
import com.sysazo.config.utils.DOMUtils;

import java.util.Map;

import org.w3c.dom.Node;

public class TableData extends ContainerElement {
    private String className;

    private int colspan;

    private int rowspan;

    private String bgcolor;

    @Override
    public String getId() {
        return null;
    }

    @Override
    public DocumentElementType getType() {
        return DocumentElementType.TABLE_DATA;
    }

    @Override
    public void load(Node node, String documentId, DocumentContext context) throws Exception {
        className = DOMUtils.getParameter(node, "class");
        // 1 is passed as the fallback for a missing value, so a cell without these parameters
        // still carries colspan="1" and rowspan="1" in the output.
        colspan = DOMUtils.getIntParameter(node, "colspan", 1);
        rowspan = DOMUtils.getIntParameter(node, "rowspan", 1);
        bgcolor = DOMUtils.getParameter(node, "bgcolor");
    }

    @Override
    public void toHtml(StringBuilder builder, Map<String, Object> tmp) throws Exception {
        builder.append("<td");
        if (this.getClassName().trim().length() > 0) {
            builder.append(" class=\"").append(this.getClassName()).append("\"");
        }
        // A span attribute is left out only when the span is 0. Any other number, including the
        // fallback 1, is written as it is.
        if (this.getColspan() != 0) {
            builder.append(" colspan=\"").append(this.getColspan()).append("\"");
        }
        if (this.getRowspan() != 0) {
            builder.append(" rowspan=\"").append(this.getRowspan()).append("\"");
        }
        // Text attributes are skipped when they are blank after trimming. For example, bgcolor "
        // " adds nothing, while "#eee" adds bgcolor="#eee".
        if (this.getBgcolor().trim().length() > 0) {
            builder.append(" bgcolor=\"").append(this.getBgcolor()).append("\"");
        }

        builder.append(">");
        // The children become the cell body between the td tags.
        super.toHtml(builder, tmp);
        builder.append("</td>");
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

    public int getRowspan() {
        return rowspan;
    }

    public void setRowspan(int rowspan) {
        this.rowspan = rowspan;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }
}
