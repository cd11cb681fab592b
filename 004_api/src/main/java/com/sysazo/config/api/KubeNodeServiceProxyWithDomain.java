/*
 * Binds a Kube node service proxy to a domain and keeps the factory that can open more
 * connections. getProxy returns the stored proxy. constructNewProxy opens a separate connection on
 * each call without replacing it, so only setProxy changes the stored one.
 */
package com.sysazo.config.api;

public class KubeNodeServiceProxyWithDomain implements DeploymentNodeProxyWithDomain {

    private KubeNodeServiceProxy proxy;
    private String domain;
    private final KubeNodeProxyFactory proxyFactory;

    public KubeNodeServiceProxyWithDomain(KubeNodeServiceProxy proxy, String domain, KubeNodeProxyFactory proxyFactory) {
        this.proxy = proxy;
        this.domain = domain;
        this.proxyFactory = proxyFactory;
    }

    public KubeNodeServiceProxy constructNewProxy() throws Exception {
        return this.proxyFactory.createProxy();
    }

    @Override
    public KubeNodeServiceProxy getProxy() {
        return proxy;
    }

    public void setProxy(KubeNodeServiceProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
