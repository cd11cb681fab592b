/*
 * Request that has only the base fields and reports the BEGIN_CALL_METHOD type.
 */
package com.sysazo.config.jgate.comm.middlelevel.request;

public class BeginCallMethodGateRequest extends GateRequest {
	
	@Override
	public TypeOfRequest getTypeOfRequest() {

		return TypeOfRequest.BEGIN_CALL_METHOD;
	}

}
