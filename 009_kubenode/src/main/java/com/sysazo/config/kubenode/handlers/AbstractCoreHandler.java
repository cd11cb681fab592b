/*
 * Gives handlers of core-group kinds one CoreV1Api, built at construction from the client that
 * AbstractHandler stores. ConfigMapHandler, SecretHandler and ServiceHandler reach it through
 * getApi.
 */
package com.sysazo.config.kubenode.handlers;

import io.kubernetes.client.common.KubernetesListObject;
import io.kubernetes.client.openapi.ApiClient;
import io.kubernetes.client.openapi.apis.CoreV1Api;

public abstract class AbstractCoreHandler<L extends KubernetesListObject, D> extends AbstractHandler<L, D> {

    private final CoreV1Api api;

    public AbstractCoreHandler(ApiClient client, String namespace) {
        super(client, namespace);
        api = new CoreV1Api(client);
    }

    protected CoreV1Api getApi() {
        return api;
    }
}
