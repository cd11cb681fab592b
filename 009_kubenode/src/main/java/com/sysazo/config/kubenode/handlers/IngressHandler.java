/*
 * Lists and deletes ingresses in one namespace through the networking API;
 * RedeployAllStrategyOld.clearAll uses it first when clearing.
 */
package com.sysazo.config.kubenode.handlers;

import io.kubernetes.client.common.KubernetesObject;
import io.kubernetes.client.openapi.ApiClient;
import io.kubernetes.client.openapi.ApiException;
import io.kubernetes.client.openapi.models.V1Ingress;
import io.kubernetes.client.openapi.models.V1IngressList;
import io.kubernetes.client.openapi.models.V1Status;

public class IngressHandler extends AbstractNetworkingHandler<V1IngressList, V1Status> {

    public IngressHandler(ApiClient client, String namespace) {
        super(client, namespace);
    }

    @Override
    public String getObjectName() {
        return "ingress";
    }

    @Override
    public Class<? extends KubernetesObject> getObjectClass() {
        return V1Ingress.class;
    }

    @Override
    public V1IngressList list() throws ApiException {
        // No label or field selector is set, so every ingress in the namespace is returned.
        return getApi().listNamespacedIngress(getNamespace()).execute();
    }

    @Override
    public V1Status delete(String name) throws ApiException {
        // Returns the V1Status the server sends back; a failed delete throws ApiException.
        return getApi().deleteNamespacedIngress(name, getNamespace()).execute();
    }
}
