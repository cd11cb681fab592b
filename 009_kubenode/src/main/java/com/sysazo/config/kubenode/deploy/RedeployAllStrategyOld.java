/*
 * Wipes a namespace and rebuilds it from a multi-document YAML manifest. deploy first calls
 * clearAll with an empty skip map, which lists and deletes every ingress, secret, service,
 * deployment and stateful set in the configured namespace. It then splits the manifest into
 * documents, loads each into its Kubernetes model class and creates the objects of those five
 * kinds in manifest order. clearAll is static and takes a map from model class to names to keep,
 * so a caller can spare chosen objects. Every step is reported through the ConsoleWriter.
 */
package com.sysazo.config.kubenode.deploy;

import com.sysazo.config.console.ConsoleWriter;
import com.sysazo.config.kubenode.configuration.connector.KubeNodeConnectorConfiguration;
import com.sysazo.config.kubenode.configuration.connector.KubernetesConfiguration;
import com.sysazo.config.kubenode.handlers.DeploymentHandler;
import com.sysazo.config.kubenode.handlers.IngressHandler;
import com.sysazo.config.kubenode.handlers.SecretHandler;
import com.sysazo.config.kubenode.handlers.ServiceHandler;
import com.sysazo.config.kubenode.handlers.StatefulSetHandler;
import com.sysazo.config.utils.StreamUtils;

import io.kubernetes.client.openapi.ApiClient;
import io.kubernetes.client.openapi.ApiException;
import io.kubernetes.client.openapi.apis.AppsV1Api;
import io.kubernetes.client.openapi.apis.CoreV1Api;
import io.kubernetes.client.openapi.apis.NetworkingV1Api;
import io.kubernetes.client.openapi.models.V1Deployment;
import io.kubernetes.client.openapi.models.V1DeploymentList;
import io.kubernetes.client.openapi.models.V1Ingress;
import io.kubernetes.client.openapi.models.V1IngressList;
import io.kubernetes.client.openapi.models.V1Secret;
import io.kubernetes.client.openapi.models.V1SecretList;
import io.kubernetes.client.openapi.models.V1Service;
import io.kubernetes.client.openapi.models.V1ServiceList;
import io.kubernetes.client.openapi.models.V1StatefulSet;
import io.kubernetes.client.openapi.models.V1StatefulSetList;
import io.kubernetes.client.util.Yaml;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keeps no state; each deploy call builds its own API objects from the client it is given.
 */
public class RedeployAllStrategyOld implements DeployStrategy {

    @Override
    public void deploy(ApiClient client, String yaml, KubeNodeConnectorConfiguration configuration, ConsoleWriter consoleWriter) throws Exception {
        // Core serves services and secrets, apps serves deployments and stateful sets, and
        // networking serves ingresses.
        CoreV1Api api = new CoreV1Api(client);
        AppsV1Api apps_api = new AppsV1Api(client);
        NetworkingV1Api networking_api = new NetworkingV1Api(client);

        // Clearing runs before any create, so manifest objects meet no existing object of the same
        // kind and name unless clearing failed. The empty map means nothing is spared. clearAll
        // catches and logs its own errors, so deploy goes on even if clearing stopped early.
        clearAll(client, new HashMap<>(), configuration.getKubernetesConfiguration(), consoleWriter);
        // Splitting happens only at "---" markers that start a line and are followed by whitespace
        // or the line end, so dashes inside a document's text are kept.
        for (String s : yaml.split("(?m)^---(?=\\s|$)")) {
            // The header is logged before the empty check. A manifest that starts with "---"
            // therefore logs one header for the empty leading segment that split returns before
            // the first document.
            consoleWriter.message("Deploying yaml part", "info");
            consoleWriter.message("--------------------", "info");
            // Trimming drops the line break that the lookahead left after the marker, and makes
            // whitespace-only segments count as empty.
            s = s.trim();
            if (s.isEmpty())
                continue;
            consoleWriter.message(s, "info");
            consoleWriter.message("--------------------", "info");
            // Yaml.load chooses the model class from the document's apiVersion and kind. A kind
            // outside the five below matches no branch and is skipped after being logged.
            Object o = Yaml.load(s);
            if (o instanceof V1Service) {
                V1Service v1Service = (V1Service) o;
                consoleWriter.message("Deploying service " + v1Service.getMetadata().getName() + " ...", "info");
                // The target namespace always comes from the configuration. execute sends the
                // request synchronously and throws ApiException on a failed call. deploy does not
                // catch it, so one failed create stops all later documents.
                api.createNamespacedService(
                        configuration.getKubernetesConfiguration().getNamespace(),
                        v1Service
                ).execute();
                // OK is written only after the create call returned normally.
                consoleWriter.message("OK", "info");
            } else if (o instanceof V1Deployment) {
                V1Deployment v1Deployment = (V1Deployment) o;
                consoleWriter.message("Deploying deployment " + v1Deployment.getMetadata().getName() + " ...", "info");
                apps_api.createNamespacedDeployment(
                        configuration.getKubernetesConfiguration().getNamespace(),
                        v1Deployment
                ).execute();
                consoleWriter.message("OK", "info");
            } else if (o instanceof V1Ingress) {
                V1Ingress v1Ingress = (V1Ingress) o;
                consoleWriter.message("Deploying ingress " + v1Ingress.getMetadata().getName() + " ...", "info");
                networking_api.createNamespacedIngress(
                        configuration.getKubernetesConfiguration().getNamespace(),
                        v1Ingress
                ).execute();
                consoleWriter.message("OK", "info");
            } else if (o instanceof V1Secret) {
                V1Secret v1Secret = (V1Secret) o;
                consoleWriter.message("Deploying secret " + v1Secret.getMetadata().getName() + " ...", "info");
                api.createNamespacedSecret(
                        configuration.getKubernetesConfiguration().getNamespace(),
                        v1Secret
                ).execute();
                consoleWriter.message("OK", "info");
            } else if (o instanceof V1StatefulSet) {
                V1StatefulSet v1StatefulSet = (V1StatefulSet) o;
                consoleWriter.message("Deploying statefullSet " + v1StatefulSet.getMetadata().getName() + " ...", "info");
                apps_api.createNamespacedStatefulSet(
                        configuration.getKubernetesConfiguration().getNamespace(),
                        v1StatefulSet
                ).execute();
                consoleWriter.message("OK", "info");
            }
        }
    }

    /**
     * Deletes, in this fixed order, the ingresses, secrets, services, deployments and stateful
     * sets of the configured namespace. It skips any object whose metadata name is in the set that
     * itemsToSkip maps to its model class. Example: with {V1Service.class: [web]}, service web
     * survives, while every other service and every object of the other four kinds is deleted; a
     * kind with no entry has nothing spared.
     */
    public static void clearAll(ApiClient apiClient, Map<Class<?>, Set<String>> itemsToSkip, KubernetesConfiguration kubernetesConfiguration, ConsoleWriter consoleWriter) throws ApiException {
        // Every step sits in this try, so the first failed list or delete ends the whole clearing.
        // Later objects and kinds are left as they are, and the method returns normally.
        try {
            CoreV1Api api = new CoreV1Api(apiClient);
            AppsV1Api apps_api = new AppsV1Api(apiClient);
            NetworkingV1Api networking_api = new NetworkingV1Api(apiClient);
            consoleWriter.message("--------------------", "info");
            consoleWriter.message("Cleaning All", "info");
            consoleWriter.message("--------------------", "info");
            // Each handler is bound to the configured namespace and lists its kind with one call.
            IngressHandler ingressHandler = new IngressHandler(apiClient, kubernetesConfiguration.getNamespace());
            V1IngressList ingressList = ingressHandler.list();
            for (V1Ingress v1Ingress : ingressList.getItems()) {
                // A null lookup result means no names of this kind are to be kept.
                Set<String> names = itemsToSkip.getOrDefault(V1Ingress.class, null);
                if (names != null && names.contains(v1Ingress.getMetadata().getName())) {
                    continue;
                }
                consoleWriter.message("Deleting ingress " + v1Ingress.getMetadata().getName() + " ...", "info");
                // Deletion goes by metadata name only, through the handler for this kind.
                ingressHandler.delete(v1Ingress.getMetadata().getName());
                consoleWriter.message("OK", "info");
            }
            // Secrets are cleared second, with the same skip check.
            SecretHandler secretHandler = new SecretHandler(apiClient, kubernetesConfiguration.getNamespace());
            V1SecretList secretList = secretHandler.list();
            for (V1Secret v1Secret : secretList.getItems()) {
                Set<String> names = itemsToSkip.getOrDefault(V1Secret.class, null);
                if (names != null && names.contains(v1Secret.getMetadata().getName())) {
                    continue;
                }
                consoleWriter.message("Deleting secret " + v1Secret.getMetadata().getName() + " ...", "info");
                secretHandler.delete(v1Secret.getMetadata().getName());
                consoleWriter.message("OK", "info");
            }
            // Services come third, checked against the set under V1Service.class.
            ServiceHandler serviceHandler = new ServiceHandler(apiClient, kubernetesConfiguration.getNamespace());
            V1ServiceList serviceList = serviceHandler.list();
            for (V1Service v1Service : serviceList.getItems()) {
                Set<String> names = itemsToSkip.getOrDefault(V1Service.class, null);
                if (names != null && names.contains(v1Service.getMetadata().getName())) {
                    continue;
                }
                consoleWriter.message("Deleting service " + v1Service.getMetadata().getName() + " ...", "info");
                serviceHandler.delete(v1Service.getMetadata().getName());
                consoleWriter.message("OK", "info");
            }
            // Deployments are cleared fourth, checked under V1Deployment.class.
            DeploymentHandler deploymentHandler = new DeploymentHandler(apiClient, kubernetesConfiguration.getNamespace());
            V1DeploymentList deploymentList = deploymentHandler.list();
            for (V1Deployment v1Deployment : deploymentList.getItems()) {
                Set<String> names = itemsToSkip.getOrDefault(V1Deployment.class, null);
                if (names != null && names.contains(v1Deployment.getMetadata().getName())) {
                    continue;
                }
                consoleWriter.message("Deleting deployment " + v1Deployment.getMetadata().getName() + " ...", "info");
                deploymentHandler.delete(v1Deployment.getMetadata().getName());
                consoleWriter.message("OK", "info");
            }
            // Stateful sets come last, checked under V1StatefulSet.class.
            StatefulSetHandler statefulSetHandler = new StatefulSetHandler(apiClient, kubernetesConfiguration.getNamespace());
            V1StatefulSetList statefulSetList = statefulSetHandler.list();
            for (V1StatefulSet v1StatefulSet : statefulSetList.getItems()) {
                Set<String> names = itemsToSkip.getOrDefault(V1StatefulSet.class, null);
                if (names != null && names.contains(v1StatefulSet.getMetadata().getName())) {
                    continue;
                }
                consoleWriter.message("Deleting statefullset " + v1StatefulSet.getMetadata().getName() + " ...", "info");
                statefulSetHandler.delete(v1StatefulSet.getMetadata().getName());
                consoleWriter.message("OK", "info");
            }
        } catch (Exception e) {
            // Instead of rethrowing, logs at error level the text that
            // StreamUtils.getExceptionStack builds from the exception.
            consoleWriter.message(StreamUtils.getExceptionStack(e), "error");
        }
    }
}
