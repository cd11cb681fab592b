/*
 * Request that has only the base fields and reports the PING type.
 */
package com.sysazo.config.jgate.comm.middlelevel.request;

public class PingGateRequest extends GateRequest {

	@Override
	public TypeOfRequest getTypeOfRequest() {

		return TypeOfRequest.PING;
	}
}
