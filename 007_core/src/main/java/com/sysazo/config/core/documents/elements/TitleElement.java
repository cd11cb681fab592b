/*
 * Renders a heading from the level and value parameters of its source node, and writes nothing
 * when the value is missing or empty.
 */
package com.sysazo.config.core.documents.elements;

import com.sysazo.config.core.documents.DocumentContext;
import com.sysazo.config.core.documents.DocumentElementType;
import com.sysazo.config.core.documents.Element;
import com.sysazo.config.utils.DOMUtils;

import java.util.Map;

import org.w3c.dom.Node;

public class TitleElement extends Element {

    /**
     * Defaults to 1, the same fallback that load passes for a missing level parameter.
     */
    private int level=1;
    private String value=null;
    private String releaseVersion="";

    @Override
    public String getId() {
        return null;
    }

    @Override
    public DocumentElementType getType() {
        return DocumentElementType.TITLE;
    }

    @Override
    public void load(Node node, String documentId, DocumentContext context) throws Exception {
        this.level = DOMUtils.getIntParameter(node, "level", 1);
        this.value = DOMUtils.getParameter(node, "value");
    }

    @Override
    public void toHtml(StringBuilder builder, Map<String, Object> tmp) throws Exception {
        if (this.value==null || this.value.isEmpty()) {
            return;
        }
        // The %%RELEASE%% placeholder is replaced with releaseVersion, which is initialised to an
        // empty string, so "Notes %%RELEASE%%" becomes "Notes ".
        final String value = this.value.replace("%%RELEASE%%",releaseVersion);
        // For example, level 2 and value Intro yield <h2>Intro</h2> followed by a newline.
        builder.append("<h").append(this.level).append(">");
        builder.append(value);
        builder.append("</h").append(this.level).append(">");
        builder.append("\n");
    }

}
