/*
 * Callbacks that GateReceiverImpl relies on for work it does not do itself: invoking a service
 * method, listing service proxies, registering and dropping logged-in clients, and exchanging
 * queued requests and responses with a client. It also finds the servant that forwards a request
 * to another node. A null from getClientsRequests is answered as a disconnected client, and a null
 * from getServantForNode as an unreachable node.
 */
package com.sysazo.config.jgate.comm.middlelevel;

import com.sysazo.config.jgate.comm.middlelevel.base.ClientInfo;
import com.sysazo.config.jgate.comm.middlelevel.base.GateClientInfo;
import com.sysazo.config.jgate.comm.middlelevel.base.GateRequestWithId;
import com.sysazo.config.jgate.comm.middlelevel.base.GateResponseWithId;
import com.sysazo.config.jgate.comm.middlelevel.base.MethodCalling;
import com.sysazo.config.jgate.node.GateNodeProxyServant;
import com.sysazo.config.jgate.proxy.ServiceCallMethodHandler;
import com.sysazo.config.jgate.proxy.ServiceProxyInfo;

import java.util.List;

public interface GateReceiverHandler {

    Object callMethod(GateClientInfo gateClientInfo,
                      MethodCalling methodCalling,
                      ServiceCallMethodHandler serviceCallMethodHandler) throws Exception;

    List<ServiceProxyInfo> getProxyInfos();


    public String clientConnect(ClientInfo clientInfo) throws Exception;


    public void clientDisconnect(String id);


    List<GateRequestWithId> getClientsRequests(String clientId, List<GateResponseWithId> responses) throws Exception;

    GateNodeProxyServant getServantForNode(String nodeId);


}
