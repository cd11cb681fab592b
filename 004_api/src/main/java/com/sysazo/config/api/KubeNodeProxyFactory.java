/*
 * Stores connection settings. Each createProxy call builds a fresh gate node configuration and
 * opens a new socket gate node connection with the stored key store and credentials. It then
 * returns that connection's proxy named "service" as a KubeNodeServiceProxy.
 */
package com.sysazo.config.api;

import com.sysazo.config.jgate.SocketGateNode;
import com.sysazo.config.jgate.configuration.GateNodeConfiguration;
import com.sysazo.config.jgate.proxy.GateNodeProxy;
import com.sysazo.config.jgate.util.KeyStore;

public class KubeNodeProxyFactory {


    private final String url;
    private final String username;
    private final String password;
    private final KeyStore keyStore;

    public KubeNodeProxyFactory(String url, String username, String password, KeyStore keyStore) {
        this.url = url;
        this.username = username;
        this.password = password;
        this.keyStore = keyStore;
    }

    public KubeNodeServiceProxy createProxy() throws Exception {
        GateNodeConfiguration gateNodeConfiguration = new GateNodeConfiguration();
        gateNodeConfiguration.addInt("DISABLE_CLIENT_CALLING", 1);

        gateNodeConfiguration.getInt("CLIENT_DUMMY_REQUEST_PERIOD", 60000);
        SocketGateNode httpGateNode = new SocketGateNode(gateNodeConfiguration);
        httpGateNode.setKeyStore(keyStore);
        GateNodeProxy gateNodeProxy = httpGateNode.connect(url, username, password);

        // The cast throws ClassCastException if the proxy returned under that name is of another
        // type.
        return (KubeNodeServiceProxy) gateNodeProxy.getProxy("service", false);
    }
}
