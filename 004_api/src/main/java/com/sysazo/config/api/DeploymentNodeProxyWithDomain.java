/*
 * Pairs a deployment node proxy with a domain string.
 */
package com.sysazo.config.api;

public interface DeploymentNodeProxyWithDomain {

    DeploymentNodeProxy getProxy();

    String getDomain();
}
