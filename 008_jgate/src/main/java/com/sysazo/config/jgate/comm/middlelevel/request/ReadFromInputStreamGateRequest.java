/*
 * Request of type READ_FROM_INPUT_STREAM that carries one string id, which stays null until setId
 * is called.
 */
package com.sysazo.config.jgate.comm.middlelevel.request;

public class ReadFromInputStreamGateRequest extends GateRequest {
	private String id;

	@Override
	public TypeOfRequest getTypeOfRequest() {
		return TypeOfRequest.READ_FROM_INPUT_STREAM;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
