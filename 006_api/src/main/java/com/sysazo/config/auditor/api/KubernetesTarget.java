/*
 * Immutable Kubernetes target that holds a url and namespace, plus an optional object type and
 * name, and is rendered by toXml as a kubernetes element.
 */
package com.sysazo.config.auditor.api;

public class KubernetesTarget implements Target {

    private final String url;
    private final String namespace;
    private final String objectType;
    private final String objectName;

    /**
     * Namespace-only form: objectType and objectName stay null, so toXml writes no elements for
     * them.
     */
    public KubernetesTarget(String url, String namespace) {
        this(url, namespace, null, null);
    }

    public KubernetesTarget(String url, String namespace, String objectType, String objectName) {
        this.url = url;
        this.namespace = namespace;
        this.objectType = objectType;
        this.objectName = objectName;
    }



    @Override
    public String toXml() {
        StringBuilder result = new StringBuilder();
        // Values go in without stringToEntity escaping, and a null url or namespace is appended as
        // the text null.
        result.append("  ").append("<kubernetes>").append("\n")
                .append("    ").append("<url>").append(url).append("</url>").append("\n")
                .append("    ").append("<namespace>").append(namespace).append("</namespace>").append("\n");
        // Each optional element is written only when its field is non-null; an empty string still
        // produces an empty element.
        if (objectType != null) {
            result.append("    ").append("<objectType>").append(objectType).append("</objectType>").append("\n");
        }
        if (objectName != null) {
            result.append("    ").append("<objectName>").append(objectName).append("</objectName>").append("\n");
        }
        result.append("  ").append("</kubernetes>");
        return result.toString();
    }

    public String getUrl() {
        return url;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getObjectType() {
        return objectType;
    }

    public String getObjectName() {
        return objectName;
    }
}
