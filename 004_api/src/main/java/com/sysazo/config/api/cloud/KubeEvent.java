package com.sysazo.config.api.cloud;

import java.io.Serializable;
import java.util.Date;

/**
 * One Kubernetes event: when and what.
 */
public class KubeEvent implements Serializable {

    private final Date date;
    private final String message;

    /**
     * name and reason are accepted but not stored; only date and message can be read back.
     */
    public KubeEvent(Date date, String name, String reason, String message) {
        this.date = date;
        this.message = message;
    }

    public Date getDate() {
        return date;
    }

    public String getMessage() {
        return message;
    }
}
