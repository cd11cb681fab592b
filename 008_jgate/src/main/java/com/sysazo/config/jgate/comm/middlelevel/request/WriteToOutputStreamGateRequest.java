/*
 * Gate request whose type getter returns WRITE_TO_OUTPUT_STREM and which holds a string id and a
 * byte array.
 */
package com.sysazo.config.jgate.comm.middlelevel.request;

public class WriteToOutputStreamGateRequest extends GateRequest {
	private String id;
	private byte[] bytes;

	@Override
	public TypeOfRequest getTypeOfRequest() {
		return TypeOfRequest.WRITE_TO_OUTPUT_STREM;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
