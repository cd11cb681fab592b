/*
 * Callback that processes one decoded request, with one method per request kind carried over a
 * socket.
 */
package com.sysazo.config.jgate.comm.lowlevel;

import com.sysazo.config.jgate.comm.middlelevel.base.GateClientInfo;
import com.sysazo.config.jgate.comm.middlelevel.response.GateResponse;

import java.io.InputStream;
import java.io.OutputStream;

public interface ReceiverHandler {
	/**
	 * Normal call; SocketReceiver serializes the returned response and sends it back with a length
	 * prefix.
	 */
	GateResponse incomingBytes(GateClientInfo gateClientInfo, InputStream inputStream) throws Exception;
	/**
	 * The handler writes streamed data straight to outputStream; SocketReceiverThread sends the
	 * returned bytes only when they are non-empty.
	 */
	public byte[] incomingBytesForInputStream(GateClientInfo gateClientInfo, InputStream callInputStream, OutputStream outputStream) throws Exception;
	public byte[] incomingBytesForOutputStream(GateClientInfo gateClientInfo, InputStream callInputStream, InputStream inputStream) throws Exception;
}
