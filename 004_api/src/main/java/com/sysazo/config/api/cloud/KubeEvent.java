package com.sysazo.config.api.cloud;

import java.io.Serializable;
import java.util.Date;

/**
 * One Kubernetes event: when, on which object, why and what.
 */
public class KubeEvent implements Serializable {

    private final Date date;
    private final String name;
    private final String reason;
    private final String message;

    public KubeEvent(Date date, String name, String reason, String message) {
        this.date = date;
        this.name = name;
        this.reason = reason;
        this.message = message;
    }

    public Date getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getReason() {
        return reason;
    }

    public String getMessage() {
        return message;
    }
}
