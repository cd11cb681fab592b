/*
 * Binds a release node proxy to a domain and keeps the factory that can open more connections.
 * getProxy returns the stored proxy. constructNewProxy opens a separate connection on each call
 * without replacing it, so only setProxy changes the stored one.
 */
package com.sysazo.config.api;

public class ReleaseNodeProxyWithDomain implements DeploymentNodeProxyWithDomain {

    private ReleaseNodeProxy proxy;
    private String domain;
    private final ReleaseNodeProxyFactory proxyFactory;

    public ReleaseNodeProxyWithDomain(ReleaseNodeProxy proxy, String domain, ReleaseNodeProxyFactory proxyFactory) {
        this.proxy = proxy;
        this.domain = domain;
        this.proxyFactory = proxyFactory;
    }

    public ReleaseNodeProxy constructNewProxy() throws Exception {
        return this.proxyFactory.createProxy();
    }

    @Override
    public ReleaseNodeProxy getProxy() {
        return proxy;
    }

    public void setProxy(ReleaseNodeProxy proxy) {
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
