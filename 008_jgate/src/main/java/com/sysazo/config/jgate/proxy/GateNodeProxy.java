/*
 * Contract shared by the direct and the routed node proxies: listing and building ServiceProxy
 * objects, node identity, logout, ping and polling for client calls. Because it extends
 * ServiceProxyHandler, every implementation also receives the calls made by the proxies it builds.
 */
package com.sysazo.config.jgate.proxy;

import com.sysazo.config.jgate.comm.middlelevel.base.GateRequestWithId;
import com.sysazo.config.jgate.comm.middlelevel.base.GateResponseWithId;
import com.sysazo.config.jgate.comm.middlelevel.request.GateRoutePath;
import com.sysazo.config.jgate.node.GateNodeProxyServant;
import com.sysazo.config.jgate.proxy.handlers.SyncProgressMethodHandler;

import java.util.List;

public interface GateNodeProxy extends ServiceProxyHandler {

	public List<ServiceProxy> getAllProxies(boolean downloadJars)
			throws Exception;

	public List<ServiceProxy> getAllProxies(boolean downloadJars,
			SyncProgressMethodHandler updateHandler) throws Exception;

	/**
	 * On a missing name, DirectGateNodeProxy returns null while RouteGateNodeProxy throws.
	 */
	public ServiceProxy getProxy(String name, boolean downloadJars)
			throws Exception;

	public ServiceProxy getProxy(String name, boolean downloadJars,
			SyncProgressMethodHandler updateHandler) throws Exception;

	public ServiceProxy getProxy() throws Exception;

	public ServiceProxy getProxy(boolean downloadJars) throws Exception;

	/**
	 * In DirectGateNodeProxy this is the remote id kept at login, not the local id.
	 */
	public String getGateNodeId();

	public GateNodeProxyServant getServant();

	public String getSenderId();

	public void clientLogout(GateRoutePath gateRoutePath) throws Exception;

	public void ping() throws Exception;

	public List<GateRequestWithId> checkClientCalling(
			List<GateResponseWithId> responses, GateRoutePath gateRoutePath)
			throws Exception;

}
