/*
 * Deploys a multi-document YAML into the configured namespace in two phases. First a subclass
 * reports which object names, per model class, the YAML provides. clearAll then lists config maps,
 * ingresses, secrets, services, deployments and stateful sets, and deletes those that carry this
 * tool's annotations for the current client id, unless their name is in that set. Finally each
 * document is sent as a server-side apply patch, one request per document, in file order.
 */
package com.sysazo.config.kubenode.deploy;

import com.sysazo.config.console.ConsoleWriter;
import com.sysazo.config.kubenode.configuration.connector.KubeNodeConnectorConfiguration;
import com.sysazo.config.kubenode.configuration.connector.KubernetesConfiguration;
import com.sysazo.config.kubenode.handlers.AbstractHandler;
import com.sysazo.config.kubenode.handlers.ConfigMapHandler;
import com.sysazo.config.kubenode.handlers.DeploymentHandler;
import com.sysazo.config.kubenode.handlers.IngressHandler;
import com.sysazo.config.kubenode.handlers.SecretHandler;
import com.sysazo.config.kubenode.handlers.ServiceHandler;
import com.sysazo.config.kubenode.handlers.StatefulSetHandler;
import com.sysazo.config.utils.StreamUtils;

import io.kubernetes.client.common.KubernetesListObject;
import io.kubernetes.client.common.KubernetesObject;
import io.kubernetes.client.custom.V1Patch;
import io.kubernetes.client.openapi.ApiClient;
import io.kubernetes.client.openapi.ApiException;
import io.kubernetes.client.openapi.apis.AppsV1Api;
import io.kubernetes.client.openapi.apis.CoreV1Api;
import io.kubernetes.client.openapi.apis.NetworkingV1Api;
import io.kubernetes.client.openapi.models.V1ConfigMap;
import io.kubernetes.client.openapi.models.V1ConfigMapList;
import io.kubernetes.client.openapi.models.V1Deployment;
import io.kubernetes.client.openapi.models.V1Ingress;
import io.kubernetes.client.openapi.models.V1ObjectMeta;
import io.kubernetes.client.openapi.models.V1Secret;
import io.kubernetes.client.openapi.models.V1Service;
import io.kubernetes.client.openapi.models.V1ServiceAccount;
import io.kubernetes.client.openapi.models.V1StatefulSet;
import io.kubernetes.client.util.PatchUtils;
import io.kubernetes.client.util.Yaml;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class DefaultDeployStrategy implements DeployStrategy {
    /**
     * Matched exactly against the client-id annotation. Only objects whose annotation equals this
     * value can be deleted, so deployments for different client ids in one namespace do not remove
     * each other's objects.
     */
    private final String clientId;

    public DefaultDeployStrategy(String clientId) {
        this.clientId = clientId;
    }

    @Override
    public void deploy(ApiClient client, String yaml, KubeNodeConnectorConfiguration connectorConfiguration, ConsoleWriter consoleWriter) throws Exception {
        // One client per API group: core for services, secrets and config maps, apps for
        // deployments and stateful sets, networking for ingresses.
        CoreV1Api api = new CoreV1Api(client);
        AppsV1Api appsV1Api = new AppsV1Api(client);
        NetworkingV1Api networkingV1Api = new NetworkingV1Api(client);

        consoleWriter.message("--------------------", "info");
        consoleWriter.message("Deploying solution", "info");
        consoleWriter.message("--------------------", "info");

        // Computed from the whole YAML before any document is applied, so cleanup knows every name
        // this deploy provides. An exception here ends deploy before anything is deleted.
        Map<Class<?>, Set<String>> itemsToSkipFromDelete = getItemsToSkipInDelete(yaml);

        // remove our objects that are not part of the yaml before applying it
        clearAll(client, itemsToSkipFromDelete, connectorConfiguration.getKubernetesConfiguration(), consoleWriter);

        // apply each yaml document separately
        for (String s : yaml.split("(?m)^---\\s*$")) {
            // The split leaves an empty piece when the YAML starts with a separator line, and
            // whitespace-only pieces can occur between separators. These are skipped rather than
            // loaded.
            if (s.trim().isEmpty())
                continue;
            consoleWriter.message("Deploying yaml part", "info");
            consoleWriter.message("--------------------", "info");
            // The trimmed text is used for logging, parsing and the patch body alike, so the
            // server receives the same text that was parsed.
            s = s.trim();
            // Yaml.load picks the model class from apiVersion and kind. The parsed object is used
            // only to choose a branch and to read metadata.name.
            Object o = Yaml.load(s);
            // secret documents carry credentials, so their content is not echoed
            consoleWriter.message(o instanceof V1Secret ? "(secret content hidden)" : s, "info");
            consoleWriter.message("--------------------", "info");

            // Each branch sends the raw document as a server-side apply patch, with content type
            // application/apply-patch+yaml and field manager "example-field-manager"; this creates
            // the object if absent and updates it otherwise. The name comes from the document, but
            // the namespace in the request comes from the configuration. Kinds not matched by any
            // branch, such as a ServiceAccount, are logged and not sent. An ApiException ends the
            // loop, leaving earlier documents applied.
            if (o instanceof V1Service) {
                V1Service service = (V1Service) o;
                V1Patch patch = new V1Patch(s);
                consoleWriter.message("applying patch", "info");
                V1Service result = PatchUtils.patch(
                        V1Service.class,
                        () ->
                                api.patchNamespacedService(
                                        service.getMetadata().getName(),
                                        connectorConfiguration.getKubernetesConfiguration().getNamespace(),
                                        patch)
                                        .fieldManager("example-field-manager")
                                        .buildCall(null),
                        "application/apply-patch+yaml",
                        api.getApiClient());
                consoleWriter.message("OK", "info");
            } else if (o instanceof V1Ingress) {
                V1Ingress ingress = (V1Ingress) o;
                V1Patch patch = new V1Patch(s);
                consoleWriter.message("applying patch", "info");
                V1Ingress result = PatchUtils.patch(
                        V1Ingress.class,
                        () ->
                                networkingV1Api.patchNamespacedIngress(
                                        ingress.getMetadata().getName(),
                                        connectorConfiguration.getKubernetesConfiguration().getNamespace(),
                                        patch)
                                        .fieldManager("example-field-manager")
                                        .buildCall(null),
                        "application/apply-patch+yaml",
                        api.getApiClient());
                consoleWriter.message("OK", "info");
            } else if (o instanceof V1Secret){
                V1Secret secret = (V1Secret) o;
                V1Patch patch = new V1Patch(s);
                consoleWriter.message("applying patch", "info");
                V1Secret result = PatchUtils.patch(
                        V1Secret.class,
                        () ->
                                api.patchNamespacedSecret(
                                        secret.getMetadata().getName(),
                                        connectorConfiguration.getKubernetesConfiguration().getNamespace(),
                                        patch)
                                        .fieldManager("example-field-manager")
                                        .buildCall(null),
                        "application/apply-patch+yaml",
                        api.getApiClient());
                consoleWriter.message("OK", "info");
            } else if (o instanceof V1StatefulSet){
                V1StatefulSet statefulSet = (V1StatefulSet) o;
                V1Patch patch = new V1Patch(s);
                consoleWriter.message("applying patch", "info");
                V1StatefulSet result = PatchUtils.patch(
                        V1StatefulSet.class,
                        () ->
                                appsV1Api.patchNamespacedStatefulSet(
                                        statefulSet.getMetadata().getName(),
                                        connectorConfiguration.getKubernetesConfiguration().getNamespace(),
                                        patch)
                                        .fieldManager("example-field-manager")
                                        .buildCall(null),
                        "application/apply-patch+yaml",
                        api.getApiClient());
                consoleWriter.message("OK", "info");
            } else if (o instanceof V1Deployment){
                V1Deployment statefulSet = (V1Deployment) o;
                V1Patch patch = new V1Patch(s);
                consoleWriter.message("applying patch", "info");
                V1Deployment result = PatchUtils.patch(
                        V1Deployment.class,
                        () ->
                                appsV1Api.patchNamespacedDeployment(
                                        statefulSet.getMetadata().getName(),
                                        connectorConfiguration.getKubernetesConfiguration().getNamespace(),
                                        patch)
                                        .fieldManager("example-field-manager")
                                        .buildCall(null),
                        "application/apply-patch+yaml",
                        api.getApiClient());
                consoleWriter.message("OK", "info");
            } else if (o instanceof V1ConfigMap){
                V1ConfigMap configMap = (V1ConfigMap) o;
                V1Patch patch = new V1Patch(s);
                consoleWriter.message("applying patch", "info");
                V1ConfigMap result = PatchUtils.patch(
                        V1ConfigMap.class,
                        () ->
                                api.patchNamespacedConfigMap(
                                        configMap.getMetadata().getName(),
                                        connectorConfiguration.getKubernetesConfiguration().getNamespace(),
                                        patch)
                                        .fieldManager("example-field-manager")
                                        .buildCall(null),
                        "application/apply-patch+yaml",
                        api.getApiClient());
                consoleWriter.message("OK", "info");
            }

        }
    }

    /**
     * Subclass hook that returns, per model class, the names this YAML provides. clearObjects
     * looks up the set by the handler's object class; an absent class means no names of that kind
     * are kept.
     */
    protected abstract Map<Class<?>, Set<String>> getItemsToSkipInDelete(String yaml) throws Exception;

    /**
     * Returns true to keep an object. With the annotation check on, anything not marked as this
     * tool's object for this client is kept. Beyond that, every ServiceAccount is kept, and so is
     * every Secret annotated with kubernetes.io/service-account.name, such as a service-account
     * token secret, even when it carries our annotations.
     */
    protected boolean shouldSkipDelete(KubernetesObject o, boolean checkForOurAnnotations) {
        if (checkForOurAnnotations && !isOurObject(o))
            return true;

        if (o instanceof V1ServiceAccount)
            return true;
        if (o instanceof V1Secret) {
            V1Secret secret = (V1Secret) o;
            if ((secret.getMetadata() != null) &&
                    (secret.getMetadata().getAnnotations() != null) &&
                    secret.getMetadata().getAnnotations().containsKey("kubernetes.io/service-account.name"))
                return true;
        }
        return false;
    }

    /**
     * An object counts as ours only if both annotations are present with exact values:
     * deployed-by-app equal to "kubenode" and client-id equal to clientId. Missing metadata or a
     * missing annotation map gives false, which shouldSkipDelete turns into keeping the object.
     */
    private boolean isOurObject(KubernetesObject o) {
        // check that annotations contain our keys
        V1ObjectMeta metadata = o.getMetadata();
        if (metadata == null)
            return false;
        Map<String, String> annotations = metadata.getAnnotations();
        if (annotations == null)
            return false;

        if (!mapContains(annotations, "meta.hie.lightbeam.com/deployed-by-app", "kubenode"))
            return false;
        if (!mapContains(annotations, "meta.hie.lightbeam.com/client-id", clientId))
            return false;

        return true;
    }

    /**
     * Handlers run in a fixed order: config maps, ingresses, secrets, services, deployments,
     * stateful sets. Any exception, including an ApiException from a list or delete call, is
     * caught and logged as an error. The remaining handlers are then skipped, but deploy still
     * goes on to apply the YAML.
     */
    private void clearAll(ApiClient client, Map<Class<?>, Set<String>> itemsToSkip, KubernetesConfiguration configuration, ConsoleWriter consoleWriter) throws ApiException {
        try {
            consoleWriter.message("--------------------", "info");
            consoleWriter.message("Cleaning All", "info");
            consoleWriter.message("--------------------", "info");

            // Each handler is constructed with the configured namespace, the same one the apply
            // loop targets.
            ConfigMapHandler configMapHandler = new ConfigMapHandler(client, configuration.getNamespace());
            clearObjects(configMapHandler, itemsToSkip, true, consoleWriter);
            clearObjects(new IngressHandler(client, configuration.getNamespace()), itemsToSkip, true, consoleWriter);
            clearObjects(new SecretHandler(client, configuration.getNamespace()), itemsToSkip, true, consoleWriter);
            clearObjects(new ServiceHandler(client, configuration.getNamespace()), itemsToSkip, true, consoleWriter);
            clearObjects(new DeploymentHandler(client, configuration.getNamespace()), itemsToSkip, true, consoleWriter);
            clearObjects(new StatefulSetHandler(client, configuration.getNamespace()), itemsToSkip, true, consoleWriter);
        } catch (Exception e) {
            consoleWriter.message(StreamUtils.getExceptionStack(e), "error");
        }
    }

    /**
     * Lists config maps through the handler and returns true at the first one named
     * "hie-deployment". Entries without metadata are passed over, and an empty list gives false.
     */
    private boolean checkDeploymentConfigMapExists(ConfigMapHandler configMapHandler) throws ApiException {
        // check existence of "hie-deployment" configmap
        V1ConfigMapList configMapList = configMapHandler.list();
        List<V1ConfigMap> configMaps = configMapList.getItems();
        for (V1ConfigMap configMap: configMaps) {
            V1ObjectMeta metadata = configMap.getMetadata();
            if (metadata == null)
                continue;
            if (!"hie-deployment".equals(metadata.getName()))
                continue;

            return true;
        }

        return false;
    }

    /**
     * Example: keep set {V1Service: {web}} with our services "web" and "old" in the namespace
     * keeps "web" and deletes "old". For a kind with no entry the lookup gives null, so every one
     * of our objects of that kind is deleted. The annotation check runs before the name check.
     */
    private void clearObjects(AbstractHandler<?,?> handler, Map<Class<?>, Set<String>> itemsToSkip, boolean checkForOurAnnotations, ConsoleWriter consoleWriter) throws ApiException {
        Set<String> namesToSkip = itemsToSkip.getOrDefault(handler.getObjectClass(), null);

        KubernetesListObject list = handler.list();
        List<? extends KubernetesObject> k8sObjects = list.getItems();
        for (KubernetesObject item : k8sObjects) {
            if (shouldSkipDelete(item, checkForOurAnnotations))
                continue;

            // Metadata is read without a null check; with the annotation check on, isOurObject has
            // already required non-null metadata.
            String itemName = item.getMetadata().getName();
            if ((namesToSkip != null) && namesToSkip.contains(itemName))
                continue;

            // If delete throws, the exception leaves before "OK" is logged and ends this handler's
            // loop.
            consoleWriter.message(String.format("Deleting %s %s ...", handler.getObjectName(), itemName), "info");
            handler.delete(itemName);
            consoleWriter.message("OK", "info");
        }
    }

    /**
     * True only when the key is present and its value equals the given one exactly; a missing key
     * gives false.
     */
    private boolean mapContains(Map<String, String> map, String key, String value) {
        if (!map.containsKey(key))
            return false;
        if (!map.get(key).equals(value))
            return false;

        return true;
    }

}
