package com.sysazo.config.api.cloud;

import java.io.Serializable;

/**
 * Id and kind of one Kubernetes object.
 */
public class KubeEntityInfo implements Serializable {

    private final String id;
    private final KubeEntityInfoType type;

    /**
     * Both fields are final, so the object cannot change after construction.
     */
    public KubeEntityInfo(String id, KubeEntityInfoType type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public KubeEntityInfoType getType() {
        return type;
    }
}
