/*
 * Common type for serializable settings groups that can render themselves as XML.
 */
package com.sysazo.config.kubenode.configuration.connector;

import java.io.Serializable;

public interface ConnectorConfiguration extends Serializable {
    public String toXml();
}
