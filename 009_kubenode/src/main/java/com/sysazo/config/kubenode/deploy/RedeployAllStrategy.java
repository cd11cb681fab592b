/*
 * Picks out the LoadBalancer services and the ingresses that a multi-document YAML manifest
 * defines, and returns their names grouped by model class. It does this by overriding the
 * getItemsToSkipInDelete hook of DefaultDeployStrategy, from which it inherits everything else.
 */
package com.sysazo.config.kubenode.deploy;

import io.kubernetes.client.common.KubernetesObject;
import io.kubernetes.client.openapi.models.V1Ingress;
import io.kubernetes.client.openapi.models.V1Service;
import io.kubernetes.client.util.Yaml;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RedeployAllStrategy extends DefaultDeployStrategy {

    public RedeployAllStrategy(String scriptToLoad) {
        super(scriptToLoad);
    }

    @Override
    protected Map<Class<?>, Set<String>> getItemsToSkipInDelete(String yaml) throws Exception {
        Map<Class<?>, Set<String>> itemsToSkipFromDelete = new HashMap<>();
        // Splits on lines holding only "---" plus trailing whitespace, and skips blank segments
        // such as the one before a leading marker.
        for (String s : yaml.split("(?m)^---\\s*$")) {
            if (s.trim().isEmpty())
                continue;
            Object o = Yaml.load(s);
            boolean select = false;
            if (o instanceof V1Service) {
                V1Service service = (V1Service) o;
                // Example: a Service with type LoadBalancer named web and an Ingress named main
                // give {V1Service: [web], V1Ingress: [main]}, keyed by runtime class. A ClusterIP
                // Service, or one with no spec or type, is not added.
                if (service.getSpec() != null && service.getSpec().getType() != null && service.getSpec().getType().equals("LoadBalancer")) select = true;
            } else if (o instanceof V1Ingress) {
                select = true;
            }
            if (select) {
                if (!itemsToSkipFromDelete.containsKey(o.getClass())) {
                    itemsToSkipFromDelete.put(o.getClass(), new HashSet<>());
                }
                itemsToSkipFromDelete.get(o.getClass()).add(((KubernetesObject) o).getMetadata().getName());
            }
        }
        return itemsToSkipFromDelete;
    }
}
