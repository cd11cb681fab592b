/*
 * Command-line check that loads a kubeconfig file into an ApiClient and prints each watch event
 * for StatefulSets in one namespace as event type and object name. The list call is built with
 * watch enabled and wrapped in a Watch iterator whose element type is given through a Gson
 * TypeToken. Iteration blocks waiting for events until the stream ends, and the finally block
 * closes the watch even if printing throws.
 */
package com.sysazo.config.kubenode.tests;

import com.google.gson.reflect.TypeToken;

import io.kubernetes.client.openapi.ApiClient;
import io.kubernetes.client.openapi.apis.AppsV1Api;
import io.kubernetes.client.openapi.apis.CoreV1Api;
import io.kubernetes.client.openapi.models.V1StatefulSet;
import io.kubernetes.client.util.ClientBuilder;
import io.kubernetes.client.util.KubeConfig;
import io.kubernetes.client.util.Watch;

import java.io.FileReader;

public class TestContainerLog {
    private static ApiClient getApi() throws Exception {
        String kubeConfigPath = "/Users/devuser/.kube/config";
        ApiClient client =
                ClientBuilder.kubeconfig(KubeConfig.loadKubeConfig(new FileReader(kubeConfigPath)))
                        .build();
        return client;
    }

    public static void main(String[] args) throws Exception {
        ApiClient apiClient = getApi();
        CoreV1Api coreV1Api = new CoreV1Api(apiClient);
        AppsV1Api appsV1Api = new AppsV1Api(apiClient);

        Watch<V1StatefulSet> watch =
                Watch.createWatch(
                        apiClient,
                        appsV1Api.listNamespacedStatefulSet("hie").watch(true).buildCall(null),
                        new TypeToken<Watch.Response<V1StatefulSet>>() {}.getType());
        try {
            for (Watch.Response<V1StatefulSet> item : watch) {
                // item.type is the watch event kind, such as ADDED, MODIFIED or DELETED.
                System.out.printf("%s : %s%n", item.type, item.object.getMetadata().getName());
            }
        } finally {
            watch.close();
        }
    }

}
