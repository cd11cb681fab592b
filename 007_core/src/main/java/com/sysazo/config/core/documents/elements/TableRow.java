/*
 * Renders a table row as a tr tag, with an optional class attribute taken from the source node's
 * class parameter, and renders its child cells between the tags.
 */
package com.sysazo.config.core.documents.elements;

import com.sysazo.config.core.documents.ContainerElement;
import com.sysazo.config.core.documents.DocumentContext;
import com.sysazo.config.core.documents.DocumentElementType;
import com.sysazo.config.utils.DOMUtils;

import java.util.Map;

import org.w3c.dom.Node;

public class TableRow extends ContainerElement {
    private String className;

    @Override
    public String getId() {
        return null;
    }

    @Override
    public DocumentElementType getType() {
        return DocumentElementType.TABLE_ROW;
    }

    @Override
    public void load(Node node, String documentId, DocumentContext context) throws Exception {
        className = DOMUtils.getParameter(node, "class");
    }

    @Override
    public void toHtml(StringBuilder builder, Map<String, Object> tmp) throws Exception {
        builder.append("<tr");
        // A class value that is empty or whitespace-only is dropped, so the tag stays <tr>. For
        // example, "odd" gives <tr class="odd">.
        if (this.getClassName().trim().length() > 0) {
            builder.append(" class=\"").append(this.getClassName()).append("\"");
        }

        builder.append(">");
        // The child cells render between the tags in their stored order.
        super.toHtml(builder, tmp);
        builder.append("</tr>");
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
