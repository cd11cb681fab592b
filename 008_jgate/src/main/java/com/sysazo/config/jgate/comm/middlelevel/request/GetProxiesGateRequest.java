/*
 * Request that has only the base fields and reports the GET_PROXIES type.
 */
package com.sysazo.config.jgate.comm.middlelevel.request;

public class GetProxiesGateRequest extends GateRequest {

	@Override
	public TypeOfRequest getTypeOfRequest() {

		return TypeOfRequest.GET_PROXIES;
	}
}
