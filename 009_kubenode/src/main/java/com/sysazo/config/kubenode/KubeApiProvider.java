/*
 * Supplies a Kubernetes ApiClient built for a given connector configuration; PodEngineRun uses it
 * to read pods and their logs.
 */
package com.sysazo.config.kubenode;

import com.sysazo.config.kubenode.configuration.connector.KubeNodeConnectorConfiguration;

import io.kubernetes.client.openapi.ApiClient;

public interface KubeApiProvider {
    public ApiClient getApi(KubeNodeConnectorConfiguration configuration) throws Exception;
}
