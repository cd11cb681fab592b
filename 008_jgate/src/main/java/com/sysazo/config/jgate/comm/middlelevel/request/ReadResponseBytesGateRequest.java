/*
 * Request of type READ_RESPONSE_BYTES that carries one string id, which stays null until setId is
 * called.
 */
package com.sysazo.config.jgate.comm.middlelevel.request;

public class ReadResponseBytesGateRequest extends GateRequest {
	private String id;

	@Override
	public TypeOfRequest getTypeOfRequest() {

		return TypeOfRequest.READ_RESPONSE_BYTES;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
