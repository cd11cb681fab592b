/*
 * Gateway that joins a server part and a client part under one id and one configuration. The
 * server part holds registered services, receivers, rule resolvers and loggers. The client part
 * holds outgoing connections and the proxies returned by connect. Nearly every public method just
 * delegates to one of the two parts. Each constructor ends in init, which links the two parts to
 * each other.
 */
package com.sysazo.config.jgate;

import com.sysazo.config.jgate.classloading.JarsStorageService;
import com.sysazo.config.jgate.classloading.JarsStorageServiceProxy;
import com.sysazo.config.jgate.comm.lowlevel.Receiver;
import com.sysazo.config.jgate.comm.lowlevel.Sender;
import com.sysazo.config.jgate.comm.middlelevel.request.GateRoutePath;
import com.sysazo.config.jgate.configuration.GateNodeConfiguration;
import com.sysazo.config.jgate.external.Logger;
import com.sysazo.config.jgate.external.RuleResolver;
import com.sysazo.config.jgate.node.GateNodeClientPart;
import com.sysazo.config.jgate.node.GateNodeServerPart;
import com.sysazo.config.jgate.proxy.GateNodeProxy;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Generic middleware for distributed services. The aim is to provide
 * transparent (as much as possible) access to services from one node to
 * another. <br>
 * The GateNode is main gateway class. Can be used as server beast, the client
 * point and both together too.
 * 
 */
public class GateNode {
	
	/**
	 * Built in init, and handed the client part so the two parts can reach each other.
	 */
	private GateNodeServerPart serverPart;
	private GateNodeClientPart clientPart;
	
	protected GateNodeConfiguration configuration;
	/**
	 * Copied into both parts when init runs.
	 */
	private String id; 
	protected GateNodeHandler handler;
	
	/**
	 * Takes a random UUID as the id through the single-argument constructor.
	 */
	public GateNode() {
		this(UUID.randomUUID().toString());
		this.configuration=new GateNodeConfiguration();
		init();
	}
	
	
	
	public GateNode(String id) {
		this.id=id;
		this.configuration=new GateNodeConfiguration();
		init();
	}
	
	/**
	 * The given configuration object is handed directly to both parts in init.
	 */
	public GateNode(String id,GateNodeConfiguration configuration) {
		this.id=id;
		this.configuration=configuration;
		init();
	}
	
	/**
	 * A random UUID is assigned as the id, as in the no-argument constructor.
	 */
	public GateNode(GateNodeConfiguration configuration) {
		this.id=UUID.randomUUID().toString();
		this.configuration=configuration;
		init();
	}

	public Map<String, Object> getRegisteredServices(){
		return serverPart.getRegisteredServices();
	}
	
	public void closeAllReceivers(){
		serverPart.closeAllReceivers();
	}
	
	/**
	 * Обработчик прав доступа к указанному сервису
	 * @param serviceName
	 * @param ruleResolver
	 * @throws Exception
	 */
	public void setRuleResolverToService(String serviceName,RuleResolver ruleResolver) throws Exception{
		serverPart.setRuleResolverToService(serviceName,ruleResolver);
	}
	
	/**
	 * Логирование операций с указанным сервисом
	 * @param serviceName
	 * @param logger
	 * @throws Exception
	 */
	public void setLoggerToService(String serviceName,Logger logger) throws Exception{
		serverPart.setLoggerToService(serviceName,logger);
	}
	
	/**
	 * The store is registered under the instance name "JarsStorageService", with
	 * JarsStorageServiceProxy as its proxy class and no rule resolver. The instance is returned so
	 * the caller can keep using it.
	 */
	public JarsStorageService createJarsStorage() {
		
		JarsStorageService storageService=new JarsStorageService();
		
		registerService("JarsStorageService", storageService,JarsStorageServiceProxy.class.getName());
		
		return storageService;
	}

	/**
	 * The client part is created first because the server part's constructor takes it. The server
	 * part is then set back into the client part, so each part holds a reference to the other.
	 */
	private void init(){
		clientPart=new GateNodeClientPart(this.configuration, this.id);
		serverPart = new GateNodeServerPart(this.configuration, this.id,clientPart);
		clientPart.setGateNodeServerPart(serverPart);
	}
	
	public GateNodeProxy getProxyByGateNodeId(String gateId){
		return clientPart.getProxyByGateNodeId(gateId);
	}
	
	public GateNodeHandler getHandler() {
		return handler;
	}

	/**
	 * The handler is kept here and also pushed into both parts, so connection events from either
	 * side reach the same handler.
	 */
	public void setHandler(GateNodeHandler handler) {
		this.handler = handler;
		serverPart.setGateNodeHandler(handler);
		clientPart.setGateNodeHandler(handler);
	}
	
	/**
	 * Only the server part receives this logger.
	 */
	public void setLogger(Logger logger){
		this.serverPart.setLogger(logger);
	}
	
	/**
	 * Connects without user name and password
	 * @param sender
	 * @return
	 * @throws Exception
	 */
	public GateNodeProxy connect(Sender sender) throws Exception{
		// Passes empty strings as the user and the password.
		return clientPart.connect(sender,"","");
	}
	

	public GateNodeProxy connect(GateRoutePath routePath) throws Exception{
		return clientPart.connect(
				routePath);
	}
	
	
	public GateNodeProxy connect(Sender sender,String user,String password) throws Exception{
		return clientPart.connect(sender,user,password);
	}

	/**
	 * On client side. Set sender object (which has public IP adress)
	 * @param sender
	 */
	public void setPublicSender(Sender sender) {
		clientPart.setPublicSender(sender);
	}

	public void disconnect(GateNodeProxy proxy) throws Exception {
		clientPart.disconnect(proxy);
	}

	public void addReceiver(Receiver receiver) {
		serverPart.addReceiver(receiver);
	}
	
	/**
	 * Registers under an empty instance name. The call then falls through the overloads to a null
	 * rule resolver.
	 */
	public void registerService(Object service,String proxyClass) {
		registerService("", service, proxyClass);
	}

	public void unregisterAllServices() {
		serverPart.unregisterAllServices();
	}

	/**
	 * Uses no rule resolver, passing null to the four-argument overload.
	 */
	public void registerService(String instanceName, Object service,String proxyClass) {
		registerService(instanceName, service, null,proxyClass);
	}

	public void unregisterService(String instanceName) {
		serverPart.unregisterService(instanceName);
	}
	
	public void registerService(String instanceName, Object service, RuleResolver ruleResolver,String proxyClass) {
		serverPart.registerService(instanceName, service, ruleResolver,proxyClass);
	}
	
	public void registerService(String instanceName, Object service, RuleResolver ruleResolver,String proxyClass,ClassLoader classLoader ) {
		serverPart.registerService(instanceName, service, ruleResolver,proxyClass,classLoader);
	}

	/**
	 * Same as the five-argument form, with a null rule resolver.
	 */
	public void registerService(String instanceName, Object service,String proxyClass,ClassLoader classLoader ) {
		serverPart.registerService(instanceName, service, null,proxyClass,classLoader);
	}


	public List<GateNodeProxy> getClientConnections() throws Exception {
		return serverPart.getClientConnections();
	}

	public List<GateNodeProxy> getServerConnections() {
		return clientPart.getServerConnections();
	}

	public GateNodeConfiguration getConfiguration() {
		return configuration;
	}

	/**
	 * Only replaces this field. The parts built in init keep the configuration object they were
	 * given.
	 */
	public void setConfiguration(GateNodeConfiguration configuration) {
		this.configuration = configuration;
	}

	public String getId() {
		return id;
	}

	/**
	 * Only replaces this field. Both parts keep the id that was passed to them in init.
	 */
	public void setId(String id) {
		this.id = id;
	}
}
