/*
 * Splits a container image reference of the form registry/repository:tag into three fields and
 * joins them back in toString. Parsing runs once from the string constructor, and the no-arg
 * constructor with setters is the other way to fill it. clone copies the three string references
 * into a new instance.
 */
package com.sysazo.config.api.hub;

import java.io.Serializable;

/**
 * The container image URL is in the form REGISTRY_URL/REPOSITORY:TAG.
 * For example:
 *  123456789012.dkr.ecr.<region>.amazonaws.com/my-web-app:v1.2
 *
 *  Here are some example values for registryUrl, repository, and tag:
 *  registryUrl: 123456789012.dkr.ecr.<region>.amazonaws.com
 * repository: my-web-app
 * tag: v1.2
 */
public class ContainerImageURL  implements Serializable, Cloneable {

    private static final String PROTO_DELIMITER = "://";

    public ContainerImageURL() {
    }
    public ContainerImageURL(String url) {
        parse(url);
    }

    /**
     * A null or empty url leaves all three fields null.
     */
    private void parse(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }

        String localUrl = url;
        // protoIndex is used so that the colon in a scheme such as "://" is never taken as the tag
        // separator.
        int protoIndex = localUrl.indexOf(PROTO_DELIMITER);
        int tagIndex = localUrl.lastIndexOf(":");
        // A colon counts as the tag separator only if it comes after the last slash. For
        // "host:5000/app" the colon sits before the slash, so it is part of the registry and no
        // tag is set.
        if (tagIndex != -1 && tagIndex > localUrl.lastIndexOf("/") && (protoIndex == -1 || tagIndex > protoIndex)) {
            this.tag = localUrl.substring(tagIndex + 1);
            localUrl = localUrl.substring(0, tagIndex);
        }

        int repositoryIndex = localUrl.lastIndexOf("/");
        if (repositoryIndex != -1 && (protoIndex == -1 || repositoryIndex > protoIndex + PROTO_DELIMITER.length())) {
            this.repository = localUrl.substring(repositoryIndex + 1);
            localUrl = localUrl.substring(0, repositoryIndex);
        }

        this.registryUrl = localUrl;

    }

    @Override
    public String toString() {

        // Null parts are skipped. The tag is written only when a repository exists, and a slash is
        // added only between a non-empty registry and the repository when the registry doesn't
        // already end in one.
        String ret = "";
        if (registryUrl != null) {
            ret += registryUrl;
        }

        if (repository != null) {
            if (!ret.isEmpty() && !ret.endsWith("/")) {
                ret += "/";
            }
            ret += repository;

            if (tag != null && !tag.isEmpty()) {
                ret += ":" + tag;
            }
        }
        return ret;
    }

    @Override
    public ContainerImageURL clone() {
        ContainerImageURL clone = new ContainerImageURL();
        clone.registryUrl = registryUrl;
        clone.repository = repository;
        clone.tag = tag;
        return clone;
    }

    private String registryUrl;

    private String repository;

    private String tag;

    public String getRegistryUrl() {
        return registryUrl;
    }

    public void setRegistryUrl(String registryUrl) {
        this.registryUrl = registryUrl;
    }

    public String getRepository() {
        return repository;
    }

    public void setRepository(String repository) {
        this.repository = repository;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
