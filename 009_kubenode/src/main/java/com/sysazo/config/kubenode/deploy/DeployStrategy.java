/*
 * Contract for pushing a multi-document YAML into the configured cluster with a given API client,
 * reporting progress through the console writer.
 */
package com.sysazo.config.kubenode.deploy;

import com.sysazo.config.console.ConsoleWriter;
import com.sysazo.config.kubenode.configuration.connector.KubeNodeConnectorConfiguration;

import io.kubernetes.client.openapi.ApiClient;

public interface DeployStrategy {
    void deploy(ApiClient apiClient, String yaml, KubeNodeConnectorConfiguration connectorConfiguration, ConsoleWriter consoleWriter) throws Exception;
}
