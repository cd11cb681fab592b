/*
 * Request of type CLIENT_LOGOUT that carries a single string id, which stays null until setId is
 * called.
 */
package com.sysazo.config.jgate.comm.middlelevel.request;

public class ClientLogoutGateRequest extends GateRequest {
	private String id;

	@Override
	public TypeOfRequest getTypeOfRequest() {

		return TypeOfRequest.CLIENT_LOGOUT;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
