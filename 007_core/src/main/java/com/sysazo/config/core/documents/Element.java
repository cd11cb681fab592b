/*
 * Base type for every node in a loaded document tree. The loader sets the parent link, calls load
 * with the source XML node, and toHtml renders the node into a shared builder.
 */
package com.sysazo.config.core.documents;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;

public abstract class Element
{
    private Element parent;

    public abstract String getId();

    public abstract DocumentElementType getType();

    public abstract void load(Node node, String documentId, DocumentContext documentContext) throws Exception;

    public abstract void toHtml(StringBuilder stringBuilder, Map<String, Object> docInfo) throws Exception;

    public boolean isFinal()
    {
        return true;
    }

    /**
     * Returns a new empty set unless a subclass overrides it, so callers may add to the result.
     */
    public Set<Picture> getPictures() throws Exception
    {
        return new HashSet<>();
    }

    /**
     * Set by the loader, and reset when an import is replaced, so it points to the containing
     * element in the final tree.
     */
    public final void setParent(Element parent)
    {
        this.parent = parent;
    }

    public final Element getParent()
    {
        return parent;
    }
}
