/*
 * Base for document elements that hold other elements. Rendering appends each child's HTML, in
 * list order, into the shared builder, and picture collection merges the children's picture sets,
 * so equal pictures found in several children appear once.
 */
package com.sysazo.config.core.documents;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ContainerElement extends Element {

    private List<Element> children;

    @Override
    public boolean isFinal() {
        return false;
    }

    @Override
    public void toHtml(StringBuilder html, Map<String, Object> context) throws Exception {
        // Children must be set before rendering or collecting pictures, because iterating a null
        // list throws NullPointerException.
        for (Element element : getChildren())
            element.toHtml(html, context);
    }

    @Override
    public Set<Picture> getPictures() throws Exception {
        Set<Picture> list = new HashSet<Picture>();
        for (Element element : getChildren())
            list.addAll(element.getPictures());
        return list;
    }

    public void setChildren(List<Element> children) {
        this.children = children;
    }

    public List<Element> getChildren() {
        return children;
    }
}
