/*
 * Lists, reads and deletes secrets in one namespace through the core API; clearAll deletes secrets
 * through it second.
 */
package com.sysazo.config.kubenode.handlers;

import io.kubernetes.client.common.KubernetesObject;
import io.kubernetes.client.openapi.ApiClient;
import io.kubernetes.client.openapi.ApiException;
import io.kubernetes.client.openapi.models.V1Secret;
import io.kubernetes.client.openapi.models.V1SecretList;
import io.kubernetes.client.openapi.models.V1Status;

public class SecretHandler extends AbstractCoreHandler<V1SecretList, V1Status> {

    public SecretHandler(ApiClient client, String namespace) {
        super(client, namespace);
    }

    @Override
    public String getObjectName() {
        return "secret";
    }

    @Override
    public Class<? extends KubernetesObject> getObjectClass() {
        return V1Secret.class;
    }

    @Override
    public V1SecretList list() throws ApiException {
        return getApi().listNamespacedSecret(getNamespace()).execute();
    }

    @Override
    public V1Status delete(String name) throws ApiException {
        // Deletes by name without options and returns the server's V1Status.
        return getApi().deleteNamespacedSecret(name, getNamespace()).execute();
    }

    public V1Secret get(String name) throws ApiException {
        // Unlike ConfigMapHandler.get, this does not turn a secret that does not exist into null.
        // The ApiException from the failed read reaches the caller.
        return getApi().readNamespacedSecret(name, getNamespace()).execute();
    }
}
