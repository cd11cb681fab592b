/*
 * One hop in a route path that holds only a gate node id; GateRoutePath builds a list of these
 * from plain string ids.
 */
package com.sysazo.config.jgate.comm.middlelevel.request;

import java.io.Serializable;

public class GateRequestRoutePathElement implements Serializable {
	private String gateNodeId;

	public GateRequestRoutePathElement(String gateNodeId) {
		this.gateNodeId = gateNodeId;
	}

	public String getGateNodeId() {
		return gateNodeId;
	}

	public void setGateNodeId(String gateNodeId) {
		this.gateNodeId = gateNodeId;
	}

}
