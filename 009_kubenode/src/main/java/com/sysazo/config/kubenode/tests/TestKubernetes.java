/*
 * Command-line check that reads a multi-document YAML file, parses each document with the client's
 * Yaml loader and creates each Service, Deployment, Ingress or Secret in one fixed namespace,
 * printing the server's reply. Documents of any other type are parsed and skipped. The client
 * comes from a bearer token with certificate validation off and debug logging on, and is also set
 * as the library default.
 */
package com.sysazo.config.kubenode.tests;

import com.sysazo.config.utils.FileUtils;

import io.kubernetes.client.openapi.ApiClient;
import io.kubernetes.client.openapi.Configuration;
import io.kubernetes.client.openapi.apis.AppsV1Api;
import io.kubernetes.client.openapi.apis.CoreV1Api;
import io.kubernetes.client.openapi.apis.NetworkingV1Api;
import io.kubernetes.client.openapi.models.V1Deployment;
import io.kubernetes.client.openapi.models.V1Ingress;
import io.kubernetes.client.openapi.models.V1Secret;
import io.kubernetes.client.openapi.models.V1Service;
import io.kubernetes.client.util.Config;
import io.kubernetes.client.util.Yaml;

import java.io.File;

public class TestKubernetes {

    public static void main(String[] args) throws Exception {
        ApiClient client = getApi();

        CoreV1Api api = new CoreV1Api(client);
        AppsV1Api appsV1Api = new AppsV1Api(client);
        NetworkingV1Api networkingV1Api = new NetworkingV1Api(client);

        String yaml =
                FileUtils.loadFileToString(
                        new File(
                                "/Users/devuser/projects/lb/hie-configurator/kubenode/src/com/sysazo/config/kubenode/test.yaml"));
        // Splitting on "---" assumes that sequence never appears inside a document; for example
        // "a\n---\nb" yields "a" and "b" after trim.
        for (String s : yaml.split("---")) {
            s = s.trim();
            // The loader picks the model class from each document's apiVersion and kind.
            Object o = Yaml.load(s);
            if (o instanceof V1Service){
                V1Service service = (V1Service) o;
                // A failed create, such as an already existing object, throws out of main, so
                // later documents are not created.
                V1Service createResult = api.createNamespacedService("hie01", service).execute();
                System.out.println(createResult);
            }
            else if (o instanceof V1Deployment) {
                V1Deployment deployment = (V1Deployment) o;
                V1Deployment createDeployment = appsV1Api.createNamespacedDeployment("hie01", deployment).execute();
                System.out.println(createDeployment);
            }
            else if (o instanceof V1Ingress) {
                V1Ingress ingress = (V1Ingress) o;
                V1Ingress result = networkingV1Api.createNamespacedIngress("hie01", ingress).execute();
                System.out.println(result);
            }
            else if (o instanceof V1Secret) {
                V1Secret secret = (V1Secret) o;
                V1Secret result = api.createNamespacedSecret("hie01", secret).execute();
                System.out.println(result);
            }
        }
    }



    private static ApiClient getApi() {
        ApiClient client;
        // The third argument false turns off TLS certificate validation for this client.
        client = Config.fromToken(
                "https://k8s01-m01.dev.example:6443/",
                "YOUR_API_TOKEN",
                false
        );
        // Debugging makes the client log each HTTP request and response.
        client.setDebugging(true);
        Configuration.setDefaultApiClient(client);
        return client;
    }

}
