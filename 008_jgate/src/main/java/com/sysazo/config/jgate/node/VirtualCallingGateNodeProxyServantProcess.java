/*
 * Sends one request through a GateRequestRepository and waits for its answer by polling.
 * sendRequest registers this object as the receiver, and responseReceived stores the response in a
 * field that the polling loop checks.
 */
package com.sysazo.config.jgate.node;

import com.sysazo.config.jgate.comm.middlelevel.request.GateRequest;
import com.sysazo.config.jgate.comm.middlelevel.response.GateResponse;
import com.sysazo.config.jgate.configuration.GateNodeConfiguration;
import com.sysazo.config.jgate.repositories.gaterequests.GateRequestRepository;
import com.sysazo.config.jgate.repositories.gaterequests.GateResponseReceiver;

public class VirtualCallingGateNodeProxyServantProcess implements GateResponseReceiver {
	private String clientId;
	private GateRequestRepository requestRepository;
	private GateResponse gateResponse;
	private GateNodeConfiguration configuration;
	
	/**
	 * Single use: gateResponse is never reset, so a second call on the same instance would return
	 * the earlier response at once.
	 */
	public GateResponse sendRequest(GateRequest gateRequest) throws Exception {
		// Registers as receiver before the wait starts, so a response that arrives quickly is
		// still stored.
		requestRepository.newRequest(clientId,gateRequest,this);
		// With the defaults, a 20000 ms timeout checked every 200 ms gives about 100 checks. The
		// real wait can run past the timeout by up to one sleep interval.
		int timeOut=configuration.getInt("CLIENT_CALLING_TIMEOUT", 20000);
		int timeOutCheckSleep=configuration.getInt("CLIENT_CALLING_TIMEOUT_CHECK_SLEEP", 200);		
		long before=System.currentTimeMillis();		
		// Poll until the response arrives or the timeout elapses
		while (gateResponse==null && System.currentTimeMillis()-before<timeOut) {
			Thread.sleep(timeOutCheckSleep);
		}
		// A response that arrives after the deadline is not returned, and the caller gets a plain
		// Exception instead.
		if (gateResponse==null) {
			throw new Exception("Time exceeded");
		} else {
			return gateResponse;
		}
	}

	@Override
	public void responseReceived(GateResponse gateResponse) throws Exception {
		this.gateResponse=gateResponse;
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

	public GateNodeConfiguration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(GateNodeConfiguration configuration) {
		this.configuration = configuration;
	}
	
	
}
