/*
 * Runs the server side of a gate node: it takes raw request bytes from low-level receivers, turns
 * them into gate requests and passes them to a gate receiver, and it keeps the registry of local
 * services in a Gate, which performs each method call. One instance is installed as the handler of
 * every attached receiver, of the gate receiver and of the clients repository, so callbacks from
 * all three land here. Connected clients are stored with a servant: a direct servant when the
 * client has a sender, or else a virtual servant. A virtual servant shares this object's request
 * repository, and clients collect queued requests from it by polling through getClientsRequests.
 */
package com.sysazo.config.jgate.node;

import com.sysazo.config.jgate.GateNodeHandler;
import com.sysazo.config.jgate.comm.lowlevel.Receiver;
import com.sysazo.config.jgate.comm.lowlevel.ReceiverHandler;
import com.sysazo.config.jgate.comm.lowlevel.SocketReceiverThread;
import com.sysazo.config.jgate.comm.lowlevel.SocketSender;
import com.sysazo.config.jgate.comm.middlelevel.GateReceiver;
import com.sysazo.config.jgate.comm.middlelevel.GateReceiverHandler;
import com.sysazo.config.jgate.comm.middlelevel.GateReceiverImpl;
import com.sysazo.config.jgate.comm.middlelevel.base.ClientInfo;
import com.sysazo.config.jgate.comm.middlelevel.base.GateClientInfo;
import com.sysazo.config.jgate.comm.middlelevel.base.GateRequestWithId;
import com.sysazo.config.jgate.comm.middlelevel.base.GateResponseWithId;
import com.sysazo.config.jgate.comm.middlelevel.base.MethodCalling;
import com.sysazo.config.jgate.comm.middlelevel.request.GateRequest;
import com.sysazo.config.jgate.comm.middlelevel.request.SimpleCallMethodGateRequest;
import com.sysazo.config.jgate.comm.middlelevel.response.ExceptionGateResponse;
import com.sysazo.config.jgate.comm.middlelevel.response.GateResponse;
import com.sysazo.config.jgate.comm.middlelevel.response.SizedInputStreamGateResponse;
import com.sysazo.config.jgate.configuration.GateNodeConfiguration;
import com.sysazo.config.jgate.exceptions.GateCommException;
import com.sysazo.config.jgate.external.Logger;
import com.sysazo.config.jgate.external.RuleResolver;
import com.sysazo.config.jgate.proxy.DirectGateNodeProxy;
import com.sysazo.config.jgate.proxy.GateNodeProxy;
import com.sysazo.config.jgate.proxy.ServiceCallMethodHandler;
import com.sysazo.config.jgate.proxy.ServiceProxyInfo;
import com.sysazo.config.jgate.repositories.clients.ClientsRepository;
import com.sysazo.config.jgate.repositories.clients.ClientsRepositoryHandler;
import com.sysazo.config.jgate.repositories.clients.ClientsRepositoryItem;
import com.sysazo.config.jgate.repositories.gaterequests.GateRequestRepository;
import com.sysazo.config.jgate.util.GateUtils;
import com.sysazo.config.utils.streams.SizedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements three handler interfaces so the same object can be set as the handler on receivers,
 * the gate receiver and the clients repository.
 */
public class GateNodeServerPart implements  ReceiverHandler,GateReceiverHandler,ClientsRepositoryHandler {
	private GateReceiver gateReceiver;
	/**
	 * Holds the registered services; service registration, logger and rule setup, and method calls
	 * are all delegated to it.
	 */
	private Gate gate=new Gate();
	private ClientsRepository clientsRepository;
	/**
	 * Every virtual servant created in clientConnect gets this same repository, so requests queued
	 * by any servant are read back per client id in getClientsRequests.
	 */
	private GateRequestRepository requestRepository=new GateRequestRepository();
	private GateNodeConfiguration configuration;
	private GateNodeHandler gateNodeHandler;
	private String gateNodeId;
	private GateNodeClientPart gateNodeClientPart;
	private List<Receiver> receivers=new ArrayList<Receiver>();
	
	/**
	 * The gate receiver is built with the node id given here, and both it and the clients
	 * repository get this object as their handler before the constructor returns.
	 */
	public GateNodeServerPart(GateNodeConfiguration configuration,String gateNodeId,GateNodeClientPart gateNodeClientPart) {
		this.gateNodeId=gateNodeId;
		this.configuration=configuration;
		gateReceiver=new GateReceiverImpl(configuration,gateNodeId);
		this.clientsRepository=new ClientsRepository(configuration);
		this.gateReceiver.setHandler(this);
		this.clientsRepository.setHandler(this);
		this.gateNodeClientPart=gateNodeClientPart;
	}

	public Map<String,Object> getRegisteredServices() {
		return gate.getRegisteredServices();
	}
	
	/**
	 * The handler is set before the receiver is stored, and a receiver added more than once is
	 * stored and later stopped once per addition.
	 */
	public void addReceiver(Receiver receiver) {
		receiver.setHandler(this);
		receivers.add(receiver);
	}
	/**
	 * A receiver that throws while stopping only has its stack trace printed, so the remaining
	 * receivers are still stopped; clearing the list afterwards lets new receivers be added from
	 * an empty list.
	 */
	public void closeAllReceivers() {
		for (Receiver receiver:receivers) {
			try {
				receiver.stopReceiving();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		receivers.clear();
	}
	
	/**
	 * Times the whole round trip through the gate receiver and prints the elapsed milliseconds to
	 * standard output on every call that returns normally.
	 */
	public GateResponse incomingRequest(GateClientInfo clientInfo,GateRequest request) throws Exception {
		long start=System.currentTimeMillis();
		GateResponse gateResponse=gateReceiver.incomingRequest(clientInfo,request);
		System.out.println("Inside Method call duration:"+(System.currentTimeMillis()-start)+" mS");
		return gateResponse;
	}

	/**
	 * Nodes known to the client part take precedence, so if the same id is also a connected
	 * client, the client part's servant is returned; null means neither side knows the id.
	 */
	@Override
	public GateNodeProxyServant getServantForNode(String id) {		
		//First access proxies
		GateNodeProxyServant servant=gateNodeClientPart.getServantForNode(id);
		if (servant!=null) {
			return servant;
		}
		//Then clients
		ClientsRepositoryItem item=clientsRepository.getItem(id);
		if (item==null) {
			return null;
		}	
		return item.getServant();
	}

	public DirectGateNodeProxy getProxyByGateNodeId(String gateId) {
		return null;
	}

	/**
	 * Both stream entry points share handleStreamRequest; the runtime type of the third argument
	 * (output or input stream) selects how the stream is used.
	 */
	@Override
	public byte[] incomingBytesForInputStream(GateClientInfo gateClientInfo, InputStream callInputStream,
			OutputStream outputStream) throws Exception {
		return handleStreamRequest(gateClientInfo, callInputStream, outputStream);
	}

	@Override
	public byte[] incomingBytesForOutputStream(GateClientInfo gateClientInfo, InputStream callInputStream,
			InputStream inputStream) throws Exception {
		return handleStreamRequest(gateClientInfo, callInputStream, inputStream);
	}

	/**
	 * Unlike incomingBytes, failures here are thrown to the caller, not wrapped in an exception
	 * response. For an incoming stream, a length prefix is read first and the stream is wrapped so
	 * the service sees exactly that many bytes; for an outgoing stream, a sized response is copied
	 * straight into it.
	 */
	private byte[] handleStreamRequest(GateClientInfo gateClientInfo, InputStream inputStream,Object stream) throws Exception {
		Object object=GateUtils.deserializeRequestInputStreamToObject(inputStream, null);
		if (!(object instanceof GateRequest)) {
			throw new GateCommException("Object is not an instance of "+GateRequest.class.getName());
		}
		GateRequest gateRequest=(GateRequest)object;
		// Only a method-call request has MethodCalling parameters that can carry the stream, so
		// any other request type is rejected.
		if (!(gateRequest instanceof SimpleCallMethodGateRequest)) {
			throw new GateCommException("Object is not an instance of "+SimpleCallMethodGateRequest.class.getName());
		}
		MethodCalling methodCalling=((SimpleCallMethodGateRequest)gateRequest).getMethodParams();
		if (stream instanceof InputStream) {
			InputStream inStream=(InputStream)stream;
			// The length prefix is read before the service runs, so the wrapped stream starts at
			// the first payload byte.
			long length=SocketReceiverThread.readLength(inStream);
			stream=new SizedInputStream(inStream, length);
		}
		methodCalling.setStream(stream);
		GateResponse response=incomingRequest(gateClientInfo,gateRequest);
		// Stays empty when the response body was already written to the output stream; in every
		// other case it holds the serialized response.
		byte[] bytes=new byte[0];
		if (stream instanceof OutputStream && response instanceof SizedInputStreamGateResponse) {
			SizedInputStream sizedInputStream=((SizedInputStreamGateResponse)response).getInputStream();
			OutputStream outputStream=(OutputStream)stream;
			try {
				// The size is written ahead of the data, in the form SocketSender.longToBytes
				// produces, and the data is then copied in 1024-byte chunks up to that size.
				byte[] sizeBytes=SocketSender.longToBytes(sizedInputStream.getSize());
				outputStream.write(sizeBytes);
				GateUtils.inputStreamToOutputStreamWithHandler(sizedInputStream, outputStream, null,
	        		sizedInputStream.getSize(), 1024);
			} finally {
				// Closing happens even if the copy fails, and an IOException from close is ignored
				// so it cannot replace an exception from the copy.
				try {
					sizedInputStream.close();
				} catch (IOException ignore) {
				}
			}
		} else {
			bytes=GateUtils.serializeObjectToByteArray(response);
		}
		return bytes;
	}
	
	/**
	 * Any Throwable, including a failed deserialization or a wrong object type, becomes an
	 * ExceptionGateResponse, so the caller always gets a response object instead of an exception.
	 */
	@Override
	public GateResponse incomingBytes(GateClientInfo clientInfo, InputStream inputStream) throws Exception {
		GateResponse response;
		try {
			Object object=GateUtils.deserializeRequestInputStreamToObject(inputStream, null);
			if (!(object instanceof GateRequest)) {
				throw new GateCommException("Object is not an instance of "+GateRequest.class.getName());
			}
			GateRequest gateRequest=(GateRequest)object;			
			response=incomingRequest(clientInfo,gateRequest);
		} catch (Throwable e) {
			ExceptionGateResponse exceptionGateResponse=new ExceptionGateResponse();
			exceptionGateResponse.setException(e);
			response=exceptionGateResponse;
		}
		return response;
	}
	
	public void unregisterService(String instanceName) {
		gate.unregisterService(instanceName);
		
	}
	/**
	 * Uses the service object's own class loader; the overload below lets the caller supply a
	 * different loader.
	 */
	public void registerService(String instanceName,Object service, RuleResolver ruleResolver, String proxyClass) {
		gate.registerService(instanceName,service, ruleResolver, proxyClass,service.getClass().getClassLoader());
	}
	public void registerService(String instanceName,Object service, RuleResolver ruleResolver, String proxyClass,ClassLoader classLoader) {
		gate.registerService(instanceName,service, ruleResolver, proxyClass,classLoader);
	}
	public void setRuleResolverToService(String serviceName,RuleResolver ruleResolver) throws Exception {
		gate.setRuleResolverToService(serviceName,ruleResolver);
	}
	public void setLoggerToService(String serviceName, Logger logger) throws Exception {
		gate.setLoggerToService(serviceName,logger);
	}	

	@Override
	public Object callMethod(GateClientInfo gateClientInfo,MethodCalling methodCalling, 
			ServiceCallMethodHandler serviceCallMethodHandler) throws Exception {
		return gate.callMethod(gateClientInfo,methodCalling, serviceCallMethodHandler);
	}

	@Override
	public List<ServiceProxyInfo> getProxyInfos() {
		return gate.getProxyInfos();
	}

	/**
	 * The client's own id is used both as the repository key and as the returned id. A virtual
	 * client is registered with the flag set to true and is served through the shared request
	 * repository, because there is no sender to call it directly.
	 */
	@Override
	public String clientConnect(ClientInfo clientInfo) throws Exception {
		String newId=clientInfo.getId();
		if (clientInfo.getSender()!=null) {//Direct connect
			clientsRepository.addItem(newId, clientInfo.getId(), 
					new DirectAccessGateNodeProxyServant(clientInfo.getSender()), false);
		} else { //virtual connect
			VirtualCallingGateNodeProxyServant servant=new VirtualCallingGateNodeProxyServant(configuration);
			servant.setClientId(newId);
			servant.setRequestRepository(requestRepository);
			clientsRepository.addItem(newId, clientInfo.getId(),servant, true);
		}
		return newId;
	}

	@Override
	public List<GateRequestWithId> getClientsRequests(String id,List<GateResponseWithId> responses) throws Exception {
		clientsRepository.updateLastAccess(id);
		requestRepository.responsesReceived(id,responses);
		return requestRepository.getRequestsForClient(id);
	}

	@Override
	public void clientConnected(String id) {
		if (this.gateNodeHandler!=null) {
			gateNodeHandler.clientConnected(id);
		}
	}
	
	@Override
	public void clientDisconnected(String id) {
		if (this.gateNodeHandler!=null) {
			gateNodeHandler.clientDisconnected(id);
		}
	}

	/**
	 * Each connected client is turned into a node proxy that carries this node's id.
	 */
	public List<GateNodeProxy> getClientConnections() throws Exception {
		return clientsRepository.toNodeProxies(gateNodeId);
	}

	@Override
	public void clientDisconnect(String id) {
		clientsRepository.removeItem(id);
	}
	public void unregisterAllServices() {
		gate.unregisterAllServices();
	}

	public void setLogger(Logger logger) {
		gate.setLogger(logger);
	}

	public GateNodeHandler getGateNodeHandler() {
		return gateNodeHandler;
	}

	public void setGateNodeHandler(GateNodeHandler gateNodeHandler) {
		this.gateNodeHandler = gateNodeHandler;
	}

	public String getGateNodeId() {
		return gateNodeId;
	}

	/**
	 * Only this field changes; the gate receiver keeps the id it was given in the constructor.
	 */
	public void setGateNodeId(String gateNodeId) {
		this.gateNodeId = gateNodeId;
	}
	
}
