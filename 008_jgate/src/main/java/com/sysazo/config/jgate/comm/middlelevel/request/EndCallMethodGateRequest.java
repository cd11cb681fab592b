/*
 * Request of type END_CALL_METHOD that carries an id and two flags: whether the response goes
 * through a stream and whether progress is handled. These are the same two flags as in
 * SimpleCallMethodGateRequest, and both default to false.
 */
package com.sysazo.config.jgate.comm.middlelevel.request;

public class EndCallMethodGateRequest extends GateRequest {

	private String id;
	private boolean useStreamForResponse;
	private boolean handleProgress;

	public boolean isUseStreamForResponse() {
		return useStreamForResponse;
	}

	public void setUseStreamForResponse(boolean useStreamForResponse) {
		this.useStreamForResponse = useStreamForResponse;
	}

	public boolean isHandleProgress() {
		return handleProgress;
	}

	public void setHandleProgress(boolean handleProgress) {
		this.handleProgress = handleProgress;
	}

	@Override
	public TypeOfRequest getTypeOfRequest() {

		return TypeOfRequest.END_CALL_METHOD;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
