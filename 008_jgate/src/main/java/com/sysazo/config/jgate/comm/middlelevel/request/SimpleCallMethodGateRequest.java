/*
 * Request of type SIMPLE_CALL_METHOD that carries a MethodCalling and two flags, the same pair as
 * EndCallMethodGateRequest: whether the response goes through a stream and whether progress is
 * handled. The call is read and set through getMethodParams and setMethodParams.
 */
package com.sysazo.config.jgate.comm.middlelevel.request;

import com.sysazo.config.jgate.comm.middlelevel.base.MethodCalling;

public class SimpleCallMethodGateRequest extends GateRequest {

	private MethodCalling methodCalling;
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

		return TypeOfRequest.SIMPLE_CALL_METHOD;
	}

	public MethodCalling getMethodParams() {
		return methodCalling;
	}

	public void setMethodParams(MethodCalling methodCalling) {
		this.methodCalling = methodCalling;
	}
}
