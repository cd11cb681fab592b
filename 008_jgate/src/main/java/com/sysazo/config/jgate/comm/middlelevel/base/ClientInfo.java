package com.sysazo.config.jgate.comm.middlelevel.base;

import com.sysazo.config.jgate.comm.lowlevel.Sender;

/**
 * A client logging in: its gate node id and, when it has a public address, the sender to reach it.
 */
public class ClientInfo {
	/**
	 * Left null for a client without a public address.
	 */
	private Sender sender;
	private String id;

	public Sender getSender() {
		return sender;
	}
	public void setSender(Sender sender) {
		this.sender = sender;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

}
