/*
 * Base for every gate request. Each subclass reports its kind through getTypeOfRequest, and every
 * request carries a gate node id and an optional route path.
 */
package com.sysazo.config.jgate.comm.middlelevel.request;

import java.io.Serializable;

public abstract class GateRequest implements Serializable {

	public static enum TypeOfRequest {
		BEGIN_CALL_METHOD,
		SENDING_REQUEST_BYTES,
		END_CALL_METHOD,

		SIMPLE_CALL_METHOD,
		READ_RESPONSE_BYTES,
		PROGRESS,
		CANCEL_PROGRESS,
		GET_PROXIES,
		READ_FROM_INPUT_STREAM,
		WRITE_TO_OUTPUT_STREM,
		CLOSE_STREAM,
		CLIENT_LOGIN,
		CLIENT_LOGOUT,
		CHECK_CLIENT_CALLINGS,

		PING;
	}

	private String gateNodeId;
	private GateRoutePath path;

	public GateRoutePath getPath() {
		return path;
	}

	public void setPath(GateRoutePath path) {
		this.path = path;
	}

	public String getGateNodeId() {
		return gateNodeId;
	}

	public void setGateNodeId(String gateNodeId) {
		this.gateNodeId = gateNodeId;
	}

	public abstract TypeOfRequest getTypeOfRequest();

	@Override
	public String toString() {
		// The path is added only when it is set. For example, node A with path B,C on a ping gives
		// "From A type: PingGateRequest (B,C)".
		String t = "From " + gateNodeId + " type: " + this.getClass().getSimpleName();
		if (path != null) {
			return t + " (" + path.toString() + ")";
		} else {
			return t;
		}
	}
}
