/*
 * Reads server socket settings from a DOM node: the port (default 80), a keystore path, two
 * passwords and a TLS flag (default false). SocketGateNode.runAsServer uses a plain receiver when
 * the keystore is null or empty.
 */
package com.sysazo.config.jgate;

import com.sysazo.config.utils.DOMUtils;

import org.w3c.dom.Node;

public class GateServerConfiguration {
	private int port;
	private String keystore,ksPass,crPass;
	private boolean useTLS;
	
	public GateServerConfiguration(Node node) {
		this.port=DOMUtils.getIntParameter(node, "port", 80);
		keystore=DOMUtils.getParameter(node, "keystore");
		System.out.println(keystore);
		this.ksPass=DOMUtils.getParameter(node, "ksPass");
		this.crPass=DOMUtils.getParameter(node, "crPass");
		useTLS=DOMUtils.getBooleanParameter(node, "useTLS", false);
	}

	public int getPort() {
		return port;
	}

	public String getKeystore() {
		return keystore;
	}

	public String getKsPass() {
		return ksPass;
	}

	public String getCrPass() {
		return crPass;
	}

	public boolean useTLS() {
		return useTLS;
	}

	
}
