/*
 * Request of type CLIENT_LOGIN that carries a Sender, a gate node id and a realClient flag. Its
 * own gateNodeId field hides the one in GateRequest, so setGateNodeId here never changes the value
 * that the base toString prints.
 */
package com.sysazo.config.jgate.comm.middlelevel.request;

import com.sysazo.config.jgate.comm.lowlevel.Sender;

public class ClientLoginGateRequest extends GateRequest {
	
	private Sender sender;
	private String gateNodeId;
	private boolean realClient;

	@Override
	public TypeOfRequest getTypeOfRequest() {

		return TypeOfRequest.CLIENT_LOGIN;
	}

	public Sender getSender() {
		return sender;
	}

	public void setSender(Sender sender) {
		this.sender = sender;
	}

	public String getGateNodeId() {
		return gateNodeId;
	}

	public void setGateNodeId(String gateNodeId) {
		this.gateNodeId = gateNodeId;
	}

	public boolean isRealClient() {
		return realClient;
	}

	public void setRealClient(boolean realClient) {
		this.realClient = realClient;
	}
}
