/*
 * Keeps every object named in the YAML being deployed out of the pre-deploy cleanup, so only
 * objects absent from this YAML are removed.
 */
package com.sysazo.config.kubenode.deploy;

import io.kubernetes.client.common.KubernetesObject;
import io.kubernetes.client.util.Yaml;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ApplyDeployStrategy extends DefaultDeployStrategy {
    public ApplyDeployStrategy(String clientId) {
        super(clientId);
    }

    @Override
    protected Map<Class<?>, Set<String>> getItemsToSkipInDelete(String yaml) throws Exception {
        Map<Class<?>, Set<String>> itemsToSkipFromDelete = new HashMap<>();

        // Split only at separator lines, so "---" inside a value stays in its document.
        for (String s: yaml.split("(?m)^---\\s*$")) {
            if (s.trim().isEmpty())
                continue;
            Object o = Yaml.load(s);

            if (!itemsToSkipFromDelete.containsKey(o.getClass()))
                itemsToSkipFromDelete.put(o.getClass(), new HashSet<>());
            itemsToSkipFromDelete.get(o.getClass()).add(((KubernetesObject) o).getMetadata().getName());
        }

        return itemsToSkipFromDelete;
    }
}
