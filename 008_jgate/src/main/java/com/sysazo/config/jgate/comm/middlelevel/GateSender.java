package com.sysazo.config.jgate.comm.middlelevel;

import com.sysazo.config.jgate.comm.lowlevel.Sender;
import com.sysazo.config.jgate.comm.middlelevel.base.GateRequestWithId;
import com.sysazo.config.jgate.comm.middlelevel.base.GateResponseWithId;
import com.sysazo.config.jgate.comm.middlelevel.base.MethodCalling;
import com.sysazo.config.jgate.comm.middlelevel.base.ProgressSwitchers;
import com.sysazo.config.jgate.comm.middlelevel.request.GateRoutePath;
import com.sysazo.config.jgate.proxy.ServiceProxyInfo;
import com.sysazo.config.jgate.proxy.handlers.SyncMethodHandler;

import java.util.List;

/**
 * Client side of the gate protocol. Every request takes a route path naming the nodes through
 * which it reaches its target.
 */
public interface GateSender {


    public void setHandler(GateSenderHandler handler);
    
    public GateSenderHandler getHandler();

    /**
     * Calls method on remote gate node.
     *
     * @param calling the method to call
     * @param call info of call
     * @param progressSwitchers options of progress
     * @param syncMethodHandler handler called for sync during calling method
     * @param path route to the remote gate node
     * @return result of call
     * @throws Exception
     *
     */
    Object callMethod(MethodCalling calling,
                      Object[] call,
                      ProgressSwitchers progressSwitchers,
                      SyncMethodHandler syncMethodHandler,
                      GateRoutePath path) throws Exception;


    /**
     * Lists the service proxies offered by the node at the end of the path.
     */
    List<ServiceProxyInfo> getProxyInfos(GateRoutePath path) throws Exception;


    /**
     * Registers the sender with the remote node under the given gate node id.
     */
    public String clientLogin(Sender sender, String gateNodeId, GateRoutePath path) throws Exception;

    public void clientLogout(String id, GateRoutePath path) throws Exception;
    
    /**
     * Polls for requests queued for this client and passes back responses to earlier ones.
     */
    public List<GateRequestWithId> checkClientCalling(String clientId, List<GateResponseWithId> responses, GateRoutePath path) throws Exception;

    /**
     * Answered with a plain OK by the receiving node.
     */
    void ping(GateRoutePath gateRoutePath) throws Exception;
}
