/*
 * Lists and deletes stateful sets in one namespace through the apps API; clearAll removes them
 * last.
 */
package com.sysazo.config.kubenode.handlers;

import io.kubernetes.client.common.KubernetesObject;
import io.kubernetes.client.openapi.ApiClient;
import io.kubernetes.client.openapi.ApiException;
import io.kubernetes.client.openapi.models.V1StatefulSet;
import io.kubernetes.client.openapi.models.V1StatefulSetList;
import io.kubernetes.client.openapi.models.V1Status;

public class StatefulSetHandler extends AbstractAppsHandler<V1StatefulSetList, V1Status> {

    public StatefulSetHandler(ApiClient client, String namespace) {
        super(client, namespace);
    }

    @Override
    public String getObjectName() {
        return "statefulSet";
    }

    @Override
    public Class<? extends KubernetesObject> getObjectClass() {
        return V1StatefulSet.class;
    }

    @Override
    public V1StatefulSetList list() throws ApiException {
        // One call with no selector returns every stateful set in the namespace.
        return getApi().listNamespacedStatefulSet(getNamespace()).execute();
    }

    @Override
    public V1Status delete(String name) throws ApiException {
        // Deletes by name without delete options. A failure, such as a name that no longer exists,
        // throws ApiException.
        return getApi().deleteNamespacedStatefulSet(name, getNamespace()).execute();
    }
}
