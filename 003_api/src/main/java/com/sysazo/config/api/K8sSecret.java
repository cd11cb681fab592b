/*
 * Immutable value describing one Kubernetes secret reference taken from profile.xml: whether it is
 * a directory, the secret and item names, and the full matched text.
 */
package com.sysazo.config.api;

import java.util.Objects;

public class K8sSecret {

    private final boolean isDir;

    private final String secretName;

    private final String itemName;

    private final String k8sSecretString;

    public K8sSecret(boolean isDir, String secretName, String itemName, String k8sSecretString) {
        this.isDir = isDir;
        this.secretName = secretName;
        this.itemName = itemName;
        this.k8sSecretString = k8sSecretString;
    }

    public boolean isDir() {
        return isDir;
    }

    public String getSecretName() {
        return secretName;
    }

    public String getItemName() {
        return itemName;
    }

    public String getK8sSecretString() {
        return k8sSecretString;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        K8sSecret k8sSecret = (K8sSecret) o;
        // Compares all four fields, and the three strings must be non-null. Equal instances
        // collapse to one entry in the HashSet built by LocalEngineRun.getSecrets.
        return isDir == k8sSecret.isDir && secretName.equals(k8sSecret.secretName) && itemName.equals(k8sSecret.itemName) && k8sSecretString.equals(k8sSecret.k8sSecretString);
    }

    @Override
    public int hashCode() {
        return Objects.hash(isDir, secretName, itemName, k8sSecretString);
    }
}
