/*
 * Holds container registry credentials from a configuration node and turns them into a Kubernetes
 * secret manifest. The constructor loads two text templates from classpath assets. getSecretYaml
 * fills the JSON template with the registry host and a Base64 user:password value, Base64-encodes
 * that JSON, and places it in the secret template.
 */
package com.sysazo.config.kubenode.configuration;

import com.sysazo.config.utils.DOMUtils;
import com.sysazo.config.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.w3c.dom.Node;

public class DockerRegistryConfiguration {

    private String url;
    private String user;
    private String password;

    private String jsonTemplate;
    private String secretTemplate;

    private String hardCodedRelease;

    public DockerRegistryConfiguration(Node node) throws Exception {
        this(
                DOMUtils.getParameter(node, "url"),
                DOMUtils.getParameter(node, "user"),
                DOMUtils.getParameter(node, "password"),
                DOMUtils.getParameter(node, "hardCodedRelease")
        );
    }

    public DockerRegistryConfiguration(String url, String user, String password, String hardCodedRelease) throws Exception {
        this.url = url;
        this.user = user;
        this.password = password;
        this.hardCodedRelease = hardCodedRelease;
        // Templates are read here, so a missing asset makes construction fail with IOException
        // before any secret is generated.
        this.jsonTemplate = loadTemplate("docker_config_json.tpl");
        this.secretTemplate = loadTemplate("docker_registry_secret.tpl");
    }

    public String getSecretYaml(String url) throws Exception {

        // The scheme is prepended only so URI can parse a bare address: for
        // "registry.local:5000/repo" the host is "registry.local", dropping port and path. The
        // argument is used, not the url field. If no host can be parsed, getHost returns null and
        // the first replaceAll throws.
        URI uri = new URI("http://" + url);
        String host = uri.getHost();

        String authData = user + ":" + password;
        // Encodes "user:password" as UTF-8 bytes, then Base64.
        String auth = Base64.getEncoder().encodeToString(authData.getBytes(StandardCharsets.UTF_8));

        // replaceAll treats its replacement as a pattern, but Base64 text and host names hold no
        // '$' or '\', so the values go in literally.
        String json = jsonTemplate.replaceAll("%%HOST%%", host);
        json = json.replaceAll("%%AUTH%%", auth);

        // The filled JSON is encoded again so it sits in the secret as one Base64 value.
        String encodedJson = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));

        String ret = secretTemplate.replaceAll("%%ENCODED_JSON%%", encodedJson);

        return ret;
    }

    /**
     * Load a template from the kubenode assets resources and return its contents as a string
     *
     * @param file resource path relative to the assets directory, separated by / - e.g. file.txt or dir/file.txt
     * @return Contents of the file as a string
     * @throws IOException if the template is not found or cannot be read
     */
    public static String loadTemplate(String file) throws IOException {
        String filepath = "/com/sysazo/config/kubenode/assets/" + file;
        // The path is absolute on the classpath, so it does not depend on this class's package.
        // The stream is closed after reading.
        try (InputStream in = DockerRegistryConfiguration.class.getResourceAsStream(filepath)) {
            if (in == null) {
                throw new IOException("Template " + filepath + " not found!");
            }
            byte[] bytes = StreamUtils.loadInputStreamToBytes(in);
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    /**
     * Builds a secret from sample values and prints it to standard output.
     */
    public static void main(String[] args) throws Exception {
        DockerRegistryConfiguration configuration = new DockerRegistryConfiguration("eu-frankfurt-1.ocir.io", "exampletenancy/registry.user@example.com", "<password>", "");

        String yaml = configuration.getSecretYaml("eu-frankfurt-1.ocir.io");
        System.out.println(yaml);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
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

    public String getHardCodedRelease() {
        return hardCodedRelease;
    }

    public void setHardCodedRelease(String hardCodedRelease) {
        this.hardCodedRelease = hardCodedRelease;
    }
}
