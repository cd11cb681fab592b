/*
 * Names the Kubernetes object kinds, from deployments to persistent volume claims.
 */
package com.sysazo.config.api.cloud;

public enum KubeEntityInfoType {
    DEPLOYMENT, STATEFULSET, SERVICE, INGRESS, SECRET, POD, PERSISTENT_VOLUME, PERSISTENT_VOLUME_CLAIM
}
