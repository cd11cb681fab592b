/*
 * Gives handlers of networking-group kinds, such as IngressHandler, one NetworkingV1Api built at
 * construction from the client and reached through getApi. The client and namespace stay in
 * AbstractHandler.
 */
package com.sysazo.config.kubenode.handlers;

import io.kubernetes.client.common.KubernetesListObject;
import io.kubernetes.client.openapi.ApiClient;
import io.kubernetes.client.openapi.apis.NetworkingV1Api;

public abstract class AbstractNetworkingHandler<L extends KubernetesListObject, D> extends AbstractHandler<L, D> {

    private final NetworkingV1Api api;

    public AbstractNetworkingHandler(ApiClient client, String namespace) {
        super(client, namespace);
        api = new NetworkingV1Api(client);
    }

    protected NetworkingV1Api getApi() {
        return api;
    }
}
