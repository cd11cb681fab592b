/*
 * Holds one client's record for ClientsRepository: the servant and gate id it registered with,
 * whether idle expiration applies to it, its last access time and the proxy built for it on
 * demand.
 */
package com.sysazo.config.jgate.repositories.clients;

import com.sysazo.config.jgate.node.GateNodeProxyServant;
import com.sysazo.config.jgate.proxy.GateNodeProxy;

public class ClientsRepositoryItem {

    /**
     * Milliseconds from System.currentTimeMillis. It is set at registration and on each access,
     * and it is compared against the configured timeout during sweeps.
     */
    private long lastAccess;

    /**
     * Null until toNodeProxies first builds it.
     */
    private GateNodeProxy gateNodeProxy;
    private GateNodeProxyServant servant;

    private String id;
    private String gateId;
    private boolean useExpiration;

    public ClientsRepositoryItem() {}

    public long getLastAccess() {
        return lastAccess;
    }

    public void setLastAccess(long lastAccess) {
        this.lastAccess = lastAccess;
    }

    public GateNodeProxy getGateNodeProxy() {
        return gateNodeProxy;
    }

    public void setGateNodeProxy(GateNodeProxy gateNodeProxy) {
        this.gateNodeProxy = gateNodeProxy;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public GateNodeProxyServant getServant() {
        return servant;
    }

    public void setServant(GateNodeProxyServant servant) {
        this.servant = servant;
    }

    public String getGateId() {
        return gateId;
    }

    public void setGateId(String gateId) {
        this.gateId = gateId;
    }

    public boolean isUseExpiration() {
        return useExpiration;
    }

    public void setUseExpiration(boolean useExpiration) {
        this.useExpiration = useExpiration;
    }
}
