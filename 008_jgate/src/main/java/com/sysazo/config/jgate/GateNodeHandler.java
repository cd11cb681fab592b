/*
 * Callbacks that GateNode.setHandler passes to both its server and client parts.
 */
package com.sysazo.config.jgate;

import com.sysazo.config.jgate.proxy.GateNodeProxy;

public interface GateNodeHandler {
	public void clientConnected(String proxyId);
	public void clientDisconnected(String proxyId);

    public void disconnectFromServer(GateNodeProxy proxy);

}
