package com.sysazo.config.kubenode;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Docker registry credentials of a connector. {@link #encoded(String)} gives the value of the
 * {@code .dockerconfigjson} key of a pull secret (kubernetes.io/dockerconfigjson) for the registry
 * host of an image.
 */
public class DockerAuthInfo {
    private final String url;
    private final String user;
    private final String password;

    public DockerAuthInfo(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public String getUrl() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Base64 of {"auths":{"host":{"auth":"base64(user:password)"}}}, where host is the registry
     * host of the image id (e.g. eu-frankfurt-1.ocir.io/tenancy/repo:tag gives
     * eu-frankfurt-1.ocir.io, with its port if it names one). An image id without a host part
     * falls back to the connector's registry url.
     */
    public String encoded(String imageId) throws Exception {
        // Only an image id with a path names its registry ("repo:tag" alone does not).
        String host = imageId != null && imageId.contains("/") ? registryHost(imageId) : null;
        if (host == null) {
            host = registryHost(url);
        }
        if (host == null) {
            throw new Exception("Unable to find the docker registry host of image '" + imageId + "'");
        }
        String auth = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        String json = "{\"auths\":{\"" + host + "\":{\"auth\":\"" + auth + "\"}}}";
        return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Host (and port) of a registry reference such as "host:5000/repo:tag" or
     * "https://host/repo"; null when there is none.
     */
    private static String registryHost(String reference) {
        if (reference == null || reference.isBlank()) {
            return null;
        }
        String ref = reference.trim();
        int proto = ref.indexOf("://");
        if (proto >= 0) {
            ref = ref.substring(proto + 3);
        }
        try {
            URI uri = new URI("http://" + ref);
            String host = uri.getHost();
            if (host == null) {
                return null;
            }
            return uri.getPort() == -1 ? host : host + ":" + uri.getPort();
        } catch (Exception e) {
            return null;
        }
    }
}
