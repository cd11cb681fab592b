/*
 * Wraps its child elements in a sup tag. It reads nothing from its source node and reports no id.
 */
package com.sysazo.config.core.documents.elements;

import com.sysazo.config.core.documents.ContainerElement;
import com.sysazo.config.core.documents.DocumentContext;
import com.sysazo.config.core.documents.DocumentElementType;

import java.util.Map;

import org.w3c.dom.Node;

public class SuperscriptElement extends ContainerElement {
    @Override
    public String getId() {
        return null;
    }

    @Override
    public DocumentElementType getType() {
        return DocumentElementType.SUPERSCRIPT;
    }

    @Override
    public void load(Node node, String documentId, DocumentContext context) throws Exception {

    }

    @Override
    public boolean isFinal() {
        return false;
    }

    @Override
    public void toHtml(StringBuilder builder, Map<String, Object> tmp) throws Exception {
        // The children render between the opening and closing tags, so any nested markup is
        // superscripted as well.
        builder.append("<sup>");
        super.toHtml(builder,tmp);
        builder.append("</sup>");
    }
}
