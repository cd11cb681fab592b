/*
 * Reads, lists and deletes config maps in one namespace through the core API. get turns a missing
 * config map into null, and getHieDeploymentConfigMap uses it to read the config map named
 * hie-deployment.
 */
package com.sysazo.config.kubenode.handlers;

import io.kubernetes.client.common.KubernetesObject;
import io.kubernetes.client.openapi.ApiClient;
import io.kubernetes.client.openapi.ApiException;
import io.kubernetes.client.openapi.models.V1ConfigMap;
import io.kubernetes.client.openapi.models.V1ConfigMapList;
import io.kubernetes.client.openapi.models.V1Status;

public class ConfigMapHandler extends AbstractCoreHandler<V1ConfigMapList, V1Status> {

    public ConfigMapHandler(ApiClient client, String namespace) {
        super(client, namespace);
    }

    @Override
    public String getObjectName() {
        return "secret";
    }

    @Override
    public Class<? extends KubernetesObject> getObjectClass() {
        return V1ConfigMap.class;
    }

    public V1ConfigMap get(String name) throws ApiException {
        try {
            return getApi().readNamespacedConfigMap(name, getNamespace()).execute();
        } catch (ApiException e) {
            // Null is returned only for a 404 whose body carries the NotFound reason, as when
            // reading a name absent from the namespace. Any other failure, including a 404 with a
            // different body, is rethrown.
            if (e.getCode() == 404 && (e.getResponseBody().contains("\"reason\":\"NotFound\""))) {
                return null;
            } else {
                throw e;
            }
        }
    }

    @Override
    public V1ConfigMapList list() throws ApiException {
        return getApi().listNamespacedConfigMap(getNamespace()).execute();
    }

    @Override
    public V1Status delete(String name) throws ApiException {
        return getApi().deleteNamespacedConfigMap(name, getNamespace()).execute();
    }

    /**
     * Returns null when hie-deployment does not exist in the handler's namespace.
     */
    public V1ConfigMap getHieDeploymentConfigMap() throws ApiException {
        return this.get("hie-deployment");
    }
}
