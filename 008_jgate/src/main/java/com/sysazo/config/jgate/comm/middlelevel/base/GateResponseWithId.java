/*
 * Pairs a gate response with a string id so the two travel as one serializable value, as in the
 * response list of a client callings request.
 */
package com.sysazo.config.jgate.comm.middlelevel.base;

import com.sysazo.config.jgate.comm.middlelevel.response.GateResponse;

import java.io.Serializable;

public class GateResponseWithId implements Serializable {
	private GateResponse gateResponse;
	private String id;
	
	public GateResponse getGateResponse() {
		return gateResponse;
	}
	public void setGateResponse(GateResponse gateResponse) {
		this.gateResponse = gateResponse;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

}
