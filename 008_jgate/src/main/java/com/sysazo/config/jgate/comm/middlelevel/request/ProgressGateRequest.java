/*
 * Request of type PROGRESS that carries one string id, which stays null until setId is called.
 */
package com.sysazo.config.jgate.comm.middlelevel.request;

public class ProgressGateRequest extends GateRequest {
	private String id;

	@Override
	public TypeOfRequest getTypeOfRequest() {

		return TypeOfRequest.PROGRESS;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
