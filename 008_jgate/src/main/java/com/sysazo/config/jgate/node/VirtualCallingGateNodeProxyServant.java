/*
 * Acts as a gate-node proxy servant that, for each sendRequest, builds a new
 * VirtualCallingGateNodeProxyServantProcess, copies the configuration, client id and request
 * repository into it and hands it the request. The process does the registering and waiting, so
 * clientId and requestRepository must be set before requests are sent. Because each request gets
 * its own process object, each one waits on its own response slot.
 */
package com.sysazo.config.jgate.node;

import com.sysazo.config.jgate.comm.lowlevel.StreamsPair;
import com.sysazo.config.jgate.comm.middlelevel.request.GateRequest;
import com.sysazo.config.jgate.comm.middlelevel.response.GateResponse;
import com.sysazo.config.jgate.configuration.GateNodeConfiguration;
import com.sysazo.config.jgate.repositories.gaterequests.GateRequestRepository;
import com.sysazo.config.jgate.repositories.gaterequests.GateResponseReceiver;
import com.sysazo.config.utils.streams.SizedInputStream;

public class VirtualCallingGateNodeProxyServant implements GateNodeProxyServant,GateResponseReceiver {
	private String clientId;
	private GateRequestRepository requestRepository;	
	private GateNodeConfiguration configuration;
	
	public VirtualCallingGateNodeProxyServant(GateNodeConfiguration configuration) {
		this.configuration=configuration;
	}
	
	@Override
	public GateResponse sendRequest(GateRequest gateRequest) throws Exception {
		// A fresh process per call keeps each pending request's response apart from the others,
		// since the process object keeps the response it receives and never clears it.
		VirtualCallingGateNodeProxyServantProcess virtualCallingGateNodeProxyServantProcess=new VirtualCallingGateNodeProxyServantProcess();
		virtualCallingGateNodeProxyServantProcess.setConfiguration(configuration);
		virtualCallingGateNodeProxyServantProcess.setClientId(clientId);
		virtualCallingGateNodeProxyServantProcess.setRequestRepository(requestRepository);
		return virtualCallingGateNodeProxyServantProcess.sendRequest(gateRequest);
	}


	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public GateRequestRepository getRequestRepository() {
		return requestRepository;
	}

	public void setRequestRepository(GateRequestRepository requestRepository) {
		this.requestRepository = requestRepository;
	}

	/**
	 * Left empty here because the repository delivers responses to the per-request process
	 * registered as receiver.
	 */
	@Override
	public void responseReceived(GateResponse gateResponse) throws Exception {
	}

	@Override
	public SizedInputStream sendInputStreamRequest(GateRequest gateRequest) throws Exception {
		return null;
	}

	@Override
	public StreamsPair sendOutputStreamRequest(GateRequest gateRequest) throws Exception {
		return null;
	}
}
