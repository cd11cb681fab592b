package com.sysazo.config.kubenode;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Docker registry credentials of a connector (the registry url is not kept: the image id names
 * the registry). {@link #encoded(String)} gives the value of the
 * {@code .dockerconfigjson} key of a pull secret (kubernetes.io/dockerconfigjson) for the registry
 * host of an image.
 */
public class DockerAuthInfo {
    private final String user;
    private final String password;

    public DockerAuthInfo(String url, String user, String password) {
        this.user = user;
        this.password = password;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Base64 of {"auths":{"host":{"auth":"base64(user:password)"}}}, where host is the registry
     * host of the image id, with its port if it names one (e.g. registry.example:5000/repo:tag).
     */
    public String encoded(String imageId) throws Exception {
        URI uri = new URI("http://" + imageId);
        // E.g. registry.example:5000/repo:tag gives host registry.example and port 5000, so the
        // key is registry.example:5000.
        String host = uri.getPort() == -1 ? uri.getHost() : uri.getHost() + ":" + uri.getPort();
        // UTF-8 bytes of user:password, base64 encoded as the auth field expects.
        String auth = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        String json = "{\"auths\":{\"" + host + "\":{\"auth\":\"" + auth + "\"}}}";
        return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }
}
