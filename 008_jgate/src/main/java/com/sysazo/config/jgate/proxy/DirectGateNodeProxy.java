/*
 * Client-side endpoint that talks straight to one remote gate node. The constructor builds a
 * GateSenderImpl from the remote configuration, registers itself as that sender's handler, and
 * fetches the service descriptions once. getProxy and getAllProxies turn those descriptions into
 * ServiceProxy objects, and can load their classes from jars fetched through
 * JarsRepositoryOnClient. Each ServiceProxy calls back into callMethod or callMethodAsync here,
 * which stamp the stored user and password onto the MethodCalling and send it through gateSender.
 * Requests that the sender hands to this object as its handler go on to the servant.
 */
package com.sysazo.config.jgate.proxy;

import com.sysazo.config.jgate.classloading.JarsRepositoryOnClient;
import com.sysazo.config.jgate.comm.lowlevel.Sender;
import com.sysazo.config.jgate.comm.lowlevel.StreamsPair;
import com.sysazo.config.jgate.comm.middlelevel.GateSender;
import com.sysazo.config.jgate.comm.middlelevel.GateSenderHandler;
import com.sysazo.config.jgate.comm.middlelevel.GateSenderImpl;
import com.sysazo.config.jgate.comm.middlelevel.base.GateRequestWithId;
import com.sysazo.config.jgate.comm.middlelevel.base.GateResponseWithId;
import com.sysazo.config.jgate.comm.middlelevel.base.MethodCalling;
import com.sysazo.config.jgate.comm.middlelevel.base.ProgressSwitchers;
import com.sysazo.config.jgate.comm.middlelevel.request.GateRequest;
import com.sysazo.config.jgate.comm.middlelevel.request.GateRoutePath;
import com.sysazo.config.jgate.comm.middlelevel.response.GateResponse;
import com.sysazo.config.jgate.comm.middlelevel.response.ReturnedObjectAsByteArray;
import com.sysazo.config.jgate.configuration.GateNodeConfiguration;
import com.sysazo.config.jgate.exceptions.GateCommException;
import com.sysazo.config.jgate.node.GateNodeProxyServant;
import com.sysazo.config.jgate.proxy.handlers.AsyncHandler;
import com.sysazo.config.jgate.proxy.handlers.SyncMethodHandler;
import com.sysazo.config.jgate.proxy.handlers.SyncProgressMethodHandler;
import com.sysazo.config.jgate.util.GateUtils;
import com.sysazo.config.utils.streams.SizedInputStream;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DirectGateNodeProxy implements ServiceProxyHandler,
		GateSenderHandler, GateNodeProxy {

	/**
	 * Target of sendRequest and both stream requests; it must be set before any of them runs.
	 */
	private GateNodeProxyServant servant;

	private GateSender gateSender;

	/**
	 * Filled once in the constructor and never refreshed here, so every proxy lookup works from
	 * that first list.
	 */
	private List<ServiceProxyInfo> serviceProxyInfos;

	/**
	 * Defaults to empty; copied onto each MethodCalling when it is sent, so a change only affects
	 * later calls.
	 */
	private String user = "";

	private String password = "";

	private JarsRepositoryOnClient jarsRepositoryOnClient;

	/**
	 * gateNodeId is this side's id, sent on login, logout and checkClientCalling; serverGateNodeId
	 * holds the remote id returned by clientLogin and is what getGateNodeId returns; senderId is
	 * only stored.
	 */
	private String gateNodeId, serverGateNodeId, senderId;

	public DirectGateNodeProxy(GateNodeProxyServant servant,
			GateNodeConfiguration remoteConfiguration, String gateNodeId,
			String senderId) throws Exception {

		this.servant = servant;
		this.senderId = senderId;
		this.gateNodeId = gateNodeId;
		jarsRepositoryOnClient = new JarsRepositoryOnClient(getClass());

		gateSender = new GateSenderImpl(remoteConfiguration, gateNodeId);
		// The handler is registered before the first exchange with the remote node in the next
		// step.
		gateSender.setHandler(this);

		// A null route path targets the directly connected node; RouteGateNodeProxy passes its own
		// path to this same call instead.
		serviceProxyInfos = gateSender.getProxyInfos(null);
	}

	public GateSender getGateSender() {
		return gateSender;
	}

	public List<ServiceProxy> getAllProxies(boolean downloadJars)
			throws Exception {
		return getAllProxies(downloadJars, null);
	}

	public List<ServiceProxy> getAllProxies(boolean downloadJars,
			SyncProgressMethodHandler updateHandler) throws Exception {

		List<ServiceProxy> proxies = new ArrayList<ServiceProxy>();

		// A new proxy is built for each description on every call, and an exception on any one
		// aborts the whole list.
		for (ServiceProxyInfo infoService : serviceProxyInfos) {
			proxies.add(constructProxy(infoService, downloadJars, updateHandler));
		}

		return proxies;
	}

	public ServiceProxy getProxy(String name, boolean downloadJars)
			throws Exception {
		return getProxy(name, downloadJars, null);
	}

	public ServiceProxy getProxy(String name, boolean downloadJars,
			SyncProgressMethodHandler updateHandler) throws Exception {

		// Linear search by instance name where the first match wins; with no match it returns
		// null, while RouteGateNodeProxy throws.
		for (ServiceProxyInfo infoService : serviceProxyInfos) {
			if (infoService.getInstanceName().equals(name)) {
				ServiceProxy serviceProxy = constructProxy(infoService,
						downloadJars, updateHandler);
				return serviceProxy;
			}

		}
		return null;
	}

	private ServiceProxy constructProxy(ServiceProxyInfo infoService,
			boolean downloadJars, SyncProgressMethodHandler updateHandler)
			throws Exception {

		Object instance;
		ClassLoader classLoader = null;
		File[] files = null;

		// With jars requested, both a class loader and the jar files are built through the
		// repository, with this object as the transfer handler and updateHandler for progress.
		if (downloadJars) {

			classLoader = jarsRepositoryOnClient.constructClassLoader(
					infoService.getInstanceName(), this, updateHandler);

			files = jarsRepositoryOnClient.constructJars(
					infoService.getInstanceName(), this, updateHandler);

			if (classLoader != null) {
				instance = classLoader.loadClass(
						infoService.getProxyClassName()).newInstance();
			} else {
				// A null loader from the repository falls back to Class.forName, which uses the
				// loader of this class.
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
		// The proxy routes its calls back here; files and classLoader stay null when downloadJars
		// is false, and ServiceProxy then uses its own class's loader.
		proxy.setHandler(this);
		proxy.setJars(files);
		proxy.setServiceClassLoader(classLoader);
		proxy.setNameOfInstance(infoService.getInstanceName());

		return proxy;
	}

	public ServiceProxy getProxy() throws Exception {
		// Looks up the service whose instance name is the empty string, without jars.
		return getProxy("", false);
	}

	public ServiceProxy getProxy(boolean downloadJars) throws Exception {
		return getProxy("", downloadJars);
	}

	public Object callMethod(MethodCalling methodCalling,
			Object[] extraParams, ProgressSwitchers progressSwitchers,
			SyncMethodHandler handler, ClassLoader classLoader,
			GateRoutePath gateRoutePath) throws Exception {

		methodCalling.setUser(user);
		methodCalling.setPassword(password);

		Object result = gateSender.callMethod(methodCalling, extraParams,
				progressSwitchers, handler, gateRoutePath);

		// A serialized result is decoded with the service's class loader so classes from
		// downloaded jars resolve; for example, a remote exception is rebuilt here and thrown to
		// the caller instead of returned.
		if (result instanceof ReturnedObjectAsByteArray) {
			Object ret = null;
			ret = GateUtils.deserializeByteArrayToObject(
					((ReturnedObjectAsByteArray) result).getBytes(),
					classLoader);
			if (ret instanceof Exception)
				throw (Exception) ret;
			else
				return ret;
		}

		// The sender may also return an Exception object directly, which is thrown the same way.
		if (result instanceof Exception)
			throw (Exception) result;
		else
			return result;

	}

	public void clientLogin(Sender sender, GateRoutePath gateRoutePath)
			throws Exception {
		// Keeps the remote node id from the login reply; getGateNodeId reports it afterwards.
		serverGateNodeId = gateSender.clientLogin(sender, gateNodeId,
				gateRoutePath);
	}

	public void clientLogout(GateRoutePath gateRoutePath) throws Exception {
		gateSender.clientLogout(gateNodeId, gateRoutePath);
	}

	public void ping() throws Exception {
		gateSender.ping(null);
	}

	public void ping(GateRoutePath gateRoutePath) throws Exception {
		gateSender.ping(gateRoutePath);
	}

	public List<GateRequestWithId> checkClientCalling(
			List<GateResponseWithId> responses, GateRoutePath gateRoutePath)
			throws Exception {
		return gateSender.checkClientCalling(gateNodeId, responses,
				gateRoutePath);
	}

	public String callMethodAsync(MethodCalling methodCalling,
			Object[] extraParams, ProgressSwitchers progressSwitchers,
			AsyncHandler handler, ClassLoader classLoader,
			GateRoutePath gateRoutePath) {

		methodCalling.setUser(user);
		methodCalling.setPassword(password);

		// The id is returned at once, before the call finishes, and the same id reaches the
		// handler's callbacks; each call starts a new thread with this proxy as its target.
		String callingId = UUID.randomUUID().toString();
		AsyncCallMethodThread methodThread = new AsyncCallMethodThread();
		methodThread.setClassLoader(classLoader);
		methodThread.setRoutePath(gateRoutePath);
		methodThread.setHandler(handler);
		methodThread.setMethodCalling(methodCalling);
		methodThread.setExtraParams(extraParams);
		methodThread.setProgressSwitchers(progressSwitchers);
		methodThread.setProxy(this);
		methodThread.setProcessId(callingId);
		methodThread.start();
		return callingId;
	}

	public String getClientId() {
		return gateNodeId;
	}

	public GateNodeProxyServant getServant() {
		return servant;
	}

	public void setServant(GateNodeProxyServant servant) {
		this.servant = servant;
	}

	/**
	 * 
	 * Interfaccia Servant
	 */
	public GateResponse sendRequest(GateRequest request) throws Exception {

		// Requests raised by the sender while it works are served by the servant.
		GateResponse res = servant.sendRequest(request);

		return res;
	}

	public SizedInputStream sendInputStreamRequest(GateRequest request)
			throws Exception {
		return servant.sendInputStreamRequest(request);
	}

	public StreamsPair sendOutputStreamRequest(GateRequest request)
			throws Exception {
		return servant.sendOutputStreamRequest(request);
	}

	/**
	 * 
	 * Properties get/set
	 */

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public JarsRepositoryOnClient getJarsRepositoryOnClient() {
		return jarsRepositoryOnClient;
	}

	public void setJarsRepositoryOnClient(
			JarsRepositoryOnClient jarsRepositoryOnClient) {
		this.jarsRepositoryOnClient = jarsRepositoryOnClient;
	}

	public String getGateNodeId() {
		return serverGateNodeId;
	}

	public void setGateNodeId(String serverGateNodeId) {
		this.serverGateNodeId = serverGateNodeId;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

}
