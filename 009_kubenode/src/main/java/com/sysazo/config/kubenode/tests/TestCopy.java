/*
 * Command-line check that builds a client from a kubeconfig file, registers it as the library
 * default, and writes a short fixed byte payload to a file path inside a named container of a pod
 * through Copy.copyFileToPod.
 */
package com.sysazo.config.kubenode.tests;

import io.kubernetes.client.Copy;
import io.kubernetes.client.openapi.ApiClient;
import io.kubernetes.client.openapi.Configuration;
import io.kubernetes.client.util.ClientBuilder;
import io.kubernetes.client.util.KubeConfig;

import java.io.FileReader;
import java.nio.file.Paths;

public class TestCopy {
    private static ApiClient getApi() throws Exception {
        String kubeConfigPath = "/Users/devuser/.kube/config";
        ApiClient client =
                ClientBuilder.kubeconfig(KubeConfig.loadKubeConfig(new FileReader(kubeConfigPath)))
                        .build();
        return client;
    }

    public static void main(String[] args) throws Exception {

        ApiClient client = getApi();
        // Copy is built with no client argument and so uses the default client, which this line
        // sets.
        Configuration.setDefaultApiClient(client);

        Copy copy = new Copy();
        copy.copyFileToPod("hie", "main-0", "main", "ass".getBytes(), Paths.get("/opt/hie-engine/config.xml"));
        System.out.println("Done!");
    }
}
