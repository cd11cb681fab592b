/*
 * Request of type CANCEL_PROGRESS that carries the id of the progress to cancel, set through
 * setId.
 */
package com.sysazo.config.jgate.comm.middlelevel.request;

public class CancelProgressGateRequest extends GateRequest {
	private String id;

	@Override
	public TypeOfRequest getTypeOfRequest() {

		return TypeOfRequest.CANCEL_PROGRESS;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
