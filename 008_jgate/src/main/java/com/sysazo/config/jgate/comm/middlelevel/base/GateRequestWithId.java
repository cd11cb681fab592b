/*
 * Pairs a gate request with a string id in one serializable object; both fields stay null until
 * their setters are called.
 */
package com.sysazo.config.jgate.comm.middlelevel.base;

import com.sysazo.config.jgate.comm.middlelevel.request.GateRequest;

import java.io.Serializable;

public class GateRequestWithId implements Serializable {
	private GateRequest request;
	private String id;

	public GateRequest getRequest() {
		return request;
	}
	public void setRequest(GateRequest request) {
		this.request = request;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

}
