/*
 * Lists and deletes services in one namespace through the core API. Its delete result type is
 * V1Service, not V1Status as in the other handlers.
 */
package com.sysazo.config.kubenode.handlers;

import io.kubernetes.client.common.KubernetesObject;
import io.kubernetes.client.openapi.ApiClient;
import io.kubernetes.client.openapi.ApiException;
import io.kubernetes.client.openapi.models.V1Service;
import io.kubernetes.client.openapi.models.V1ServiceList;

public class ServiceHandler extends AbstractCoreHandler<V1ServiceList, V1Service> {

    public ServiceHandler(ApiClient client, String namespace) {
        super(client, namespace);
    }

    @Override
    public String getObjectName() {
        return "service";
    }

    @Override
    public Class<? extends KubernetesObject> getObjectClass() {
        return V1Service.class;
    }

    @Override
    public V1ServiceList list() throws ApiException {
        // Returns every service in the namespace in one call, which clearAll then filters against
        // its skip set.
        return getApi().listNamespacedService(getNamespace()).execute();
    }

    @Override
    public V1Service delete(String name) throws ApiException {
        // Returns the V1Service object that the delete call yields.
        return getApi().deleteNamespacedService(name, getNamespace()).execute();
    }
}
