package com.sysazo.config.jgate.node;

import com.sysazo.config.jgate.GateNodeHandler;
import com.sysazo.config.jgate.comm.lowlevel.Sender;
import com.sysazo.config.jgate.comm.middlelevel.request.GateRoutePath;
import com.sysazo.config.jgate.configuration.GateNodeConfiguration;
import com.sysazo.config.jgate.exceptions.GateRouteException;
import com.sysazo.config.jgate.proxy.DirectGateNodeProxy;
import com.sysazo.config.jgate.proxy.GateNodeProxy;
import com.sysazo.config.jgate.proxy.RouteGateNodeProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contains connections to GateNode server(s)
 */
public class GateNodeClientPart implements CheckCallingThreadHandler {

    private GateNodeServerPart gateNodeServerPart;
    private List<GateNodeProxy> nodeProxyList = new ArrayList<GateNodeProxy>();
    private Sender  publicSender;
    private Map<String, CheckCallingThread> callingThreadHashMap = new HashMap<String, CheckCallingThread>();
    private GateNodeConfiguration configuration;

    private GateNodeHandler gateNodeHandler;
    
    private String gateNodeId;

    public GateNodeClientPart( GateNodeConfiguration configuration, String gateNodeId) {
        this.configuration = configuration;
        this.gateNodeId = gateNodeId;
    }

    /**
     * Connect from this PGate to other PGate(on defined route path)
     * @param gateRoutePath      path to ProxyGate with a gateNodeId. Its last id is removed and must name a neighbouring gate; a remaining path is wrapped in a RouteGateNodeProxy
     * @return                  connected ProxuGate as per RoutePath.
     * @throws Exception        An exceptions occurred while connecting to next node
     */
    public GateNodeProxy connect(GateRoutePath gateRoutePath) throws Exception {
        // Null and empty paths are both rejected before the path is changed.
        if (gateRoutePath == null)
            throw new GateRouteException("invalid route path");
        if (gateRoutePath.size() == 0)
            throw new GateRouteException("invalid route path");
        // removeLast changes the caller's path, so the same object must not be reused for another
        // connect.
        String id = gateRoutePath.removeLast();
        DirectGateNodeProxy gateNodeProxy = getProxyByGateNodeId(id);
        if (gateNodeProxy == null)
            throw new GateRouteException("It is not possible to contact node \"" + id + "\" on node \"" + gateNodeId + "\"");

        // With a single id the direct proxy is returned; otherwise the remaining path is routed
        // through it.
        if (gateRoutePath.size() == 0)
            return gateNodeProxy;
        else
            return new RouteGateNodeProxy(gateNodeProxy, gateRoutePath);
    }


    /**
     * Connect to next Proxy Gate(in this configuration) using Sender's connection.
     * This method is invoked from client.
     * @param sender        Sender to whole Gate server machine
     * @param user          user name 
     * @param password      password
     * @return              connected GateNodeProxy
     * @throws Exception    exceptions occurres while connecting to client node
     */
    public GateNodeProxy connect(Sender sender, String user, String password) throws Exception {
        // Connections are unique per sender id; a repeat call returns the existing proxy and
        // ignores the new user and password.
        GateNodeProxy gateNodeProxy = haveISuchProxy(sender);
        // we already  have this connection
        if (gateNodeProxy != null)
            return gateNodeProxy;
        DirectGateNodeProxy newGateNodeProxy = new DirectGateNodeProxy(new DirectAccessGateNodeProxyServant(sender), configuration, gateNodeId, sender.getId());
        newGateNodeProxy.setUser(user);
        newGateNodeProxy.setPassword(password);
        // The proxy is listed before login and removed again if clientLogin throws.
        nodeProxyList.add(newGateNodeProxy);

        try {
            newGateNodeProxy.clientLogin(publicSender, null);
        } catch (Exception e) {
            nodeProxyList.remove(newGateNodeProxy);
            throw e;
        }
        // Polling is started only when this node has no public sender and DISABLE_CLIENT_CALLING
        // is 0.
        if ((publicSender == null) && (configuration.getInt("DISABLE_CLIENT_CALLING",0)==0)) {
            CheckCallingThread checkCallingThread = new CheckCallingThread();
            // Daemon by default so the poll thread does not keep the JVM alive;
            // NO_DAEMON_CLIENT_CALLING set to non-zero changes that.
            if(configuration.getInt("NO_DAEMON_CLIENT_CALLING",0)==0)
                checkCallingThread.setDaemon(true);

            checkCallingThread.setName("Gate: check calling thread");
            checkCallingThread.setConfiguration(configuration);
            checkCallingThread.setGateNodeProxy(newGateNodeProxy);
            checkCallingThread.setGateNodeServerPart(gateNodeServerPart);
            checkCallingThread.setHandler(this);
            // Keyed by client id so disconnect can find and stop this thread.
            callingThreadHashMap.put(newGateNodeProxy.getClientId(), checkCallingThread);
            checkCallingThread.start();
        }
        return newGateNodeProxy;
    }

    /**
     * GateNodeProxyServant for GateNode with a specific Id
     * @param id    gate node id
     * @return      GateNodeProxyServant for GateNode with a specific Id or null when there no such GateNode with specified Id
     */
    public GateNodeProxyServant getServantForNode(String id) {
        // The first match wins; null means no direct server connection to that node.
        for (GateNodeProxy gateNodeProxy : nodeProxyList) {
            if (gateNodeProxy.getGateNodeId().equals(id))
                return gateNodeProxy.getServant();
        }
        return null;
    }

    


    /**
     * Finds the proxy for a gate node among own server connections, otherwise asks the server part.
     * @param gateId        gate id 
     * @return              proxy for the gate node
     */
    public DirectGateNodeProxy getProxyByGateNodeId(String gateId) {
        for (GateNodeProxy gateNodeProxy : nodeProxyList) {
            if (gateNodeProxy.getGateNodeId().equals(gateId))
                return (DirectGateNodeProxy) gateNodeProxy;
        }
        // Falls back to proxies known to the server part, which may return null for unknown ids.
        return gateNodeServerPart.getProxyByGateNodeId(gateId);
    }



    /**
     * @param sender            some sender(virtul object)
     * @return                  MachineGateNodeProxy if we have connection with sender(the same machine) or null if it is a first connection
     */
    public GateNodeProxy haveISuchProxy(Sender sender) {
        for (GateNodeProxy gateNodeProxy : nodeProxyList) {
            if (gateNodeProxy.getSenderId().equals(sender.getId()))
                return gateNodeProxy;

        }
        return null;
    }




    /**
     * Disconnect from connected  gate machine.
     * @param proxy             connected gate machine
     * @throws Exception        exceptions in opperational levels.
     */
    public void disconnect(GateNodeProxy proxy) throws Exception {
        // The poll thread is stopped before logout so it does not poll a logged-out connection.
        if (callingThreadHashMap.containsKey(proxy.getClientId())) {
            callingThreadHashMap.get(proxy.getClientId()).stopThread();
            callingThreadHashMap.remove(proxy.getClientId());
        }

        try {
            proxy.clientLogout(null);

        } catch (Exception e) {
            // A failed logout is only printed; the proxy is still removed from the list.
            System.out.println("Gate: cannot logout.");
        }
        nodeProxyList.remove(proxy);
    }



    /**
     * returns connections to servers
     * @return         all connections to servers
     */
    public List<GateNodeProxy> getServerConnections() {
        // This is the live list, not a copy.
        return nodeProxyList;
    }

    /**
     * returns GateNodeServerPart object for current GateNode
     * @return   GateNodeServerPart object
     */
    public GateNodeServerPart getGateNodeServerPart() {
        return gateNodeServerPart;
    }

    /**
     * Sets  GateNodeServerPart object belonging to this node
     * @param gateNodeServerPart   GateNodeServerPart object
     */
    public void setGateNodeServerPart(GateNodeServerPart gateNodeServerPart) {
        this.gateNodeServerPart = gateNodeServerPart;
    }

    public Sender getPublicSender() {
        return publicSender;
    }

    /**
     * Sets public sender
     * @param sender    public sender
     */
    public void setPublicSender(Sender sender) {
        publicSender = sender;
    }

    public void error(Exception e) {
        e.printStackTrace();
    }

    /**
     * All checkCallingThreads calls this method when error occurred during communication.
     * This node should sry to reconnect to gate node servere.
     * @param gateNodeProxy   node proxy wwhich is working with other machine.
     */
    public void mustReconnect(GateNodeProxy gateNodeProxy) {
        // Without a handler set, a reconnect request is silently dropped.
        if (gateNodeHandler!=null)
            gateNodeHandler.disconnectFromServer(gateNodeProxy);
    }

    public GateNodeHandler getGateNodeHandler() {
        return gateNodeHandler;
    }

    public void setGateNodeHandler(GateNodeHandler gateNodeHandler) {
        this.gateNodeHandler = gateNodeHandler;
    }

    public GateNodeConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(GateNodeConfiguration configuration) {
        this.configuration = configuration;
    }
}
