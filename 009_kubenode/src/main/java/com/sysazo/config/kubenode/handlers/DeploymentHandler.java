/*
 * Lists and deletes deployments in one namespace through the apps API, for callers such as
 * RedeployAllStrategyOld.clearAll.
 */
package com.sysazo.config.kubenode.handlers;

import io.kubernetes.client.common.KubernetesObject;
import io.kubernetes.client.openapi.ApiClient;
import io.kubernetes.client.openapi.ApiException;
import io.kubernetes.client.openapi.models.V1Deployment;
import io.kubernetes.client.openapi.models.V1DeploymentList;
import io.kubernetes.client.openapi.models.V1Status;

public class DeploymentHandler extends AbstractAppsHandler<V1DeploymentList, V1Status> {

    public DeploymentHandler(ApiClient client, String namespace) {
        super(client, namespace);
    }

    @Override
    public String getObjectName() {
        return "deployment";
    }

    @Override
    public Class<? extends KubernetesObject> getObjectClass() {
        return V1Deployment.class;
    }

    @Override
    public V1DeploymentList list() throws ApiException {
        // No limit or selector is set, so the list covers every deployment in the namespace.
        return getApi().listNamespacedDeployment(getNamespace()).execute();
    }

    @Override
    public V1Status delete(String name) throws ApiException {
        // Deletes by name with no delete options. Failures, such as a missing name, surface as
        // ApiException rather than as null.
        return getApi().deleteNamespacedDeployment(name, getNamespace()).execute();
    }
}
