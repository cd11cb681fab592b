/*
 * Reaches a gate node along a route through the node that a DirectGateNodeProxy is connected to.
 * The constructor stores that proxy and the GateRoutePath, then fetches the service list along the
 * path once. Proxies built here point back at this object. Its callMethod and callMethodAsync
 * forward to the direct proxy with this route path in place of the caller's, so credentials,
 * sender and threads are those of the direct proxy. Identity getters simply return the direct
 * proxy's values.
 */
package com.sysazo.config.jgate.proxy;

import com.sysazo.config.jgate.classloading.JarsRepositoryOnClient;
import com.sysazo.config.jgate.comm.lowlevel.StreamsPair;
import com.sysazo.config.jgate.comm.middlelevel.GateSenderHandler;
import com.sysazo.config.jgate.comm.middlelevel.base.GateRequestWithId;
import com.sysazo.config.jgate.comm.middlelevel.base.GateResponseWithId;
import com.sysazo.config.jgate.comm.middlelevel.base.MethodCalling;
import com.sysazo.config.jgate.comm.middlelevel.base.ProgressSwitchers;
import com.sysazo.config.jgate.comm.middlelevel.request.GateRequest;
import com.sysazo.config.jgate.comm.middlelevel.request.GateRoutePath;
import com.sysazo.config.jgate.comm.middlelevel.response.GateResponse;
import com.sysazo.config.jgate.exceptions.GateCommException;
import com.sysazo.config.jgate.node.GateNodeProxyServant;
import com.sysazo.config.jgate.proxy.handlers.AsyncHandler;
import com.sysazo.config.jgate.proxy.handlers.SyncMethodHandler;
import com.sysazo.config.jgate.proxy.handlers.SyncProgressMethodHandler;
import com.sysazo.config.utils.streams.SizedInputStream;

import java.util.ArrayList;
import java.util.List;

public class RouteGateNodeProxy implements GateNodeProxy, GateSenderHandler {

	private DirectGateNodeProxy directGateNodeProxy;

	private GateRoutePath gateRoutePath;

	private List<ServiceProxyInfo> serviceProxyInfos;

	private JarsRepositoryOnClient jarsRepositoryOnClient;

	public RouteGateNodeProxy(DirectGateNodeProxy directGateNodeProxy,
			GateRoutePath gateRoutePath) throws Exception {
		this.directGateNodeProxy = directGateNodeProxy;
		this.gateRoutePath = gateRoutePath;

		// A separate repository whose downloads use this object as the handler.
		jarsRepositoryOnClient = new JarsRepositoryOnClient(getClass());

		// Uses the direct proxy's sender but asks along this route path, so the list describes the
		// far node's services.
		serviceProxyInfos = directGateNodeProxy.getGateSender().getProxyInfos(
				gateRoutePath);
	}

	public List<ServiceProxy> getAllProxies(boolean downloadJars)
			throws Exception {
		return getAllProxies(downloadJars, null);
	}

	public List<ServiceProxy> getAllProxies(boolean downloadJars,
			SyncProgressMethodHandler updateHandler) throws Exception {

		List<ServiceProxy> proxies = new ArrayList<ServiceProxy>();

		for (ServiceProxyInfo infoService : serviceProxyInfos) {
			proxies.add(constructProxy(infoService, downloadJars, updateHandler));
		}

		return proxies;
	}

	public ServiceProxy getProxy(String name, boolean downloadJars,
			SyncProgressMethodHandler updateHandler) throws Exception {

		for (ServiceProxyInfo infoService : serviceProxyInfos) {
			// First match by instance name wins; unlike DirectGateNodeProxy, a missing name throws
			// instead of returning null.
			if (infoService.getInstanceName().equals(name)) {
				ServiceProxy serviceProxy = constructProxy(infoService,
						downloadJars, updateHandler);
				return serviceProxy;
			}

		}
		throw new Exception("No service with name " + name);
	}

	public void ping() throws Exception {
		directGateNodeProxy.ping(gateRoutePath);
	}

	private ServiceProxy constructProxy(ServiceProxyInfo infoService,
			boolean downloadJars, SyncProgressMethodHandler updateHandler)
			throws Exception {

		Object instance;
		ClassLoader classLoader = null;

		// Unlike the direct version, only a class loader is built here; no jar files are fetched,
		// so getJars on these proxies stays null.
		if (downloadJars) {

			classLoader = jarsRepositoryOnClient.constructClassLoader(
					infoService.getInstanceName(), this, updateHandler);

			if (classLoader != null) {
				instance = classLoader.loadClass(
						infoService.getProxyClassName()).newInstance();
			} else {
				instance = Class.forName(infoService.getProxyClassName())
						.newInstance();
			}

		} else {
			instance = Class.forName(infoService.getProxyClassName())
					.newInstance();
		}

		if (!(instance instanceof ServiceProxy))
			throw new GateCommException("Class \""
					+ infoService.getProxyClassName()
					+ "\" is not a Proxy object");

		ServiceProxy proxy = (ServiceProxy) instance;
		// The proxy's calls come back to this object, which is what adds the route path to them.
		proxy.setHandler(this);
		proxy.setServiceClassLoader(classLoader);
		proxy.setNameOfInstance(infoService.getInstanceName());

		return proxy;
	}

	public ServiceProxy getProxy(String name, boolean downloadJars)
			throws Exception {
		return getProxy(name, downloadJars, null);
	}

	public ServiceProxy getProxy() throws Exception {
		// Looks up the service named by the empty string, without jars.
		return getProxy("", false);
	}

	public ServiceProxy getProxy(boolean downloadJars) throws Exception {
		return getProxy("", downloadJars);
	}


	public String getClientId() {
		return directGateNodeProxy.getClientId();
	}

	public String getGateNodeId() {
		return directGateNodeProxy.getGateNodeId();
	}

	public GateNodeProxyServant getServant() {
		return directGateNodeProxy.getServant();
	}

	public String getSenderId() {
		return directGateNodeProxy.getSenderId();
	}

	public void clientLogout(GateRoutePath gateRoutePath) throws Exception {
		// Forwards the caller's path unchanged, not this proxy's own route.
		directGateNodeProxy.clientLogout(gateRoutePath);
	}

	public List<GateRequestWithId> checkClientCalling(
			List<GateResponseWithId> responses, GateRoutePath gateRoutePath)
			throws Exception {
		return null;
	}

	// Calls always travel along this proxy's own route path.
	public Object callMethod(MethodCalling methodCalling, Object[] extraParams,
			ProgressSwitchers progressSwitchers, SyncMethodHandler handler,
			ClassLoader classLoader, GateRoutePath gateRoutePath)
			throws Exception {
		return directGateNodeProxy.callMethod(methodCalling, extraParams,
				progressSwitchers, handler, classLoader, this.gateRoutePath);
	}

	public String callMethodAsync(MethodCalling methodCalling,
			Object[] extraParams, ProgressSwitchers progressSwitchers,
			AsyncHandler handler, ClassLoader classLoader,
			GateRoutePath gateRoutePath) {
		// The thread started by the direct proxy calls directGateNodeProxy.callMethod, not this
		// class, so the route must be substituted here before the handoff.
		return directGateNodeProxy.callMethodAsync(methodCalling, extraParams,
				progressSwitchers, handler, classLoader, this.gateRoutePath);
	}

	/**
	 * Uses the path given by the caller, while ping() uses this proxy's own route.
	 */
	public void ping(GateRoutePath gateRoutePath) throws Exception {
		directGateNodeProxy.ping(gateRoutePath);
	}

	public GateResponse sendRequest(GateRequest request) throws Exception {
		// Requests raised during routed work reach the direct proxy's servant.
		return directGateNodeProxy.sendRequest(request);
	}

	public GateRoutePath getRoutePath() {
		return gateRoutePath;
	}

	public SizedInputStream sendInputStreamRequest(GateRequest request)
			throws Exception {
		return null;
	}

	public StreamsPair sendOutputStreamRequest(GateRequest request)
			throws Exception {
		return null;
	}
}
