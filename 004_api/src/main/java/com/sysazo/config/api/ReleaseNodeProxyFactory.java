/*
 * Stores connection settings. Each createProxy call builds a fresh gate node configuration and
 * opens a new socket gate node connection with the stored key store and credentials. It then
 * returns that connection's default proxy as a ReleaseNodeProxy.
 */
package com.sysazo.config.api;

import com.sysazo.config.jgate.SocketGateNode;
import com.sysazo.config.jgate.configuration.GateNodeConfiguration;
import com.sysazo.config.jgate.proxy.GateNodeProxy;
import com.sysazo.config.jgate.util.KeyStore;

public class ReleaseNodeProxyFactory {


    private final String url;
    private final String username;
    private final String password;
    private final KeyStore keyStore;

    public ReleaseNodeProxyFactory(String url, String username, String password, KeyStore keyStore) {
        this.url = url;
        this.username = username;
        this.password = password;
        this.keyStore = keyStore;
    }

    public ReleaseNodeProxy createProxy() throws Exception {
        GateNodeConfiguration gateNodeConfiguration = new GateNodeConfiguration();
        gateNodeConfiguration.addInt("DISABLE_CLIENT_CALLING", 1);

        gateNodeConfiguration.getInt("CLIENT_DUMMY_REQUEST_PERIOD", 60000);
        SocketGateNode httpGateNode = new SocketGateNode(gateNodeConfiguration);
        httpGateNode.setKeyStore(keyStore);
        GateNodeProxy gateNodeProxy = httpGateNode.connect(url, username, password);

        // Uses the no-argument getProxy, unlike the Kube factory, which asks for the proxy named
        // "service". The cast throws if the returned proxy is not a ReleaseNodeProxy.
        return (ReleaseNodeProxy) gateNodeProxy.getProxy();
    }
}
