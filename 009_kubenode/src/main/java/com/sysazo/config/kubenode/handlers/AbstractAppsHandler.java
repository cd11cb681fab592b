/*
 * Gives handlers of apps-group kinds, such as deployments and stateful sets, one AppsV1Api built
 * from the client at construction and reached through getApi. The client and namespace stay in
 * AbstractHandler.
 */
package com.sysazo.config.kubenode.handlers;

import io.kubernetes.client.common.KubernetesListObject;
import io.kubernetes.client.openapi.ApiClient;
import io.kubernetes.client.openapi.apis.AppsV1Api;

public abstract class AbstractAppsHandler<L extends KubernetesListObject, D> extends AbstractHandler<L, D> {

    private final AppsV1Api api;

    public AbstractAppsHandler(ApiClient client, String namespace) {
        super(client, namespace);
        api = new AppsV1Api(client);
    }

    protected AppsV1Api getApi() {
        return api;
    }
}
