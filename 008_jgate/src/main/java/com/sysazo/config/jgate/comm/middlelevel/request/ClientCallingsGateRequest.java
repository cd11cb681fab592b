/*
 * Request of type CHECK_CLIENT_CALLINGS that carries a client id and a list of responses, each
 * paired with its own id. Both fields stay null until their setters are called.
 */
package com.sysazo.config.jgate.comm.middlelevel.request;

import com.sysazo.config.jgate.comm.middlelevel.base.GateResponseWithId;

import java.util.List;

public class ClientCallingsGateRequest extends GateRequest {

	private List<GateResponseWithId> responses;
	private String clientId;

	@Override
	public TypeOfRequest getTypeOfRequest() {

		return TypeOfRequest.CHECK_CLIENT_CALLINGS;
	}

	public List<GateResponseWithId> getResponses() {
		return responses;
	}

	public void setResponses(List<GateResponseWithId> responses) {
		this.responses = responses;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
}
