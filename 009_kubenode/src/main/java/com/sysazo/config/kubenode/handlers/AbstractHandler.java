/*
 * Base of the per-kind handlers: it keeps the ApiClient and namespace given at construction. Each
 * subclass supplies a kind label, its model class, and list and delete calls against that
 * namespace. L is the list type that list returns, and D is whatever delete returns.
 */
package com.sysazo.config.kubenode.handlers;

import io.kubernetes.client.common.KubernetesListObject;
import io.kubernetes.client.common.KubernetesObject;
import io.kubernetes.client.openapi.ApiClient;
import io.kubernetes.client.openapi.ApiException;

public abstract class AbstractHandler<L extends KubernetesListObject, D> {

    private final ApiClient client;

    private final String namespace;

    public AbstractHandler(ApiClient client, String namespace) {
        this.client = client;
        this.namespace = namespace;
    }

    public abstract String getObjectName();

    public abstract Class<? extends KubernetesObject> getObjectClass();

    public abstract L list() throws ApiException;

    public abstract D delete(String name) throws ApiException;

    protected ApiClient getClient() {
        return client;
    }

    protected String getNamespace() {
        return namespace;
    }
}
