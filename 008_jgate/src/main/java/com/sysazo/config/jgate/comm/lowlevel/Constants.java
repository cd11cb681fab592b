/*
 * TLS protocol names allowed on server sockets; SocketReceiverMainThread intersects them with
 * those the socket supports.
 */
package com.sysazo.config.jgate.comm.lowlevel;

public class Constants {
	public final static String[] enabledProtocols = new String[]{"TLSv1.2"};
}
