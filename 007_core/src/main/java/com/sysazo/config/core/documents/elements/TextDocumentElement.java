/*
 * Holds a run of plain text that is set through setText rather than loaded from a node, and
 * renders it after conversion by DOMUtils.stringToEntity.
 */
package com.sysazo.config.core.documents.elements;

import com.sysazo.config.core.documents.DocumentContext;
import com.sysazo.config.core.documents.DocumentElementType;
import com.sysazo.config.core.documents.Element;
import com.sysazo.config.utils.DOMUtils;

import java.util.Map;

import org.w3c.dom.Node;

public class TextDocumentElement extends Element {

    private String text;

    @Override
    public String getId() {
        return null;
    }

    @Override
    public DocumentElementType getType() {
        return DocumentElementType.TEXT;
    }

    /**
     * Reads nothing from the node, so the text must be supplied with setText before rendering.
     */
    @Override
    public void load(Node node, String documentId, DocumentContext context) throws Exception {
        
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void toHtml(StringBuilder builder, Map<String, Object> tmp) {
        // The text goes through stringToEntity instead of being appended as it is.
        builder.append(DOMUtils.stringToEntity(text));
    }

}
