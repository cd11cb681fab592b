/*
 * Lets one process act as both sender and receiver without any socket. sendBytes passes the
 * request bytes straight to the installed ReceiverHandler and turns the handler's GateResponse
 * back into bytes through GateUtils, so the caller reads it like a remote reply. The handler
 * starts out null and is only set through setHandler, so setHandler must be called before any
 * bytes are sent.
 */
package com.sysazo.config.jgate;

import com.sysazo.config.jgate.comm.lowlevel.Receiver;
import com.sysazo.config.jgate.comm.lowlevel.ReceiverHandler;
import com.sysazo.config.jgate.comm.lowlevel.Sender;
import com.sysazo.config.jgate.comm.lowlevel.StreamsPair;
import com.sysazo.config.jgate.comm.middlelevel.base.GateClientInfo;
import com.sysazo.config.jgate.comm.middlelevel.response.GateResponse;
import com.sysazo.config.jgate.util.GateUtils;
import com.sysazo.config.utils.streams.SizedInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DirectGateConnector implements Sender,Receiver {

	private ReceiverHandler handler;

	public InputStream sendBytes(byte[] bytes) throws Exception {
		// A new GateClientInfo is built on every call, and the request array is wrapped in memory
		// rather than copied to a stream.
		GateResponse response=handler.incomingBytes(new GateClientInfo(), new ByteArrayInputStream(bytes));
		byte[] ret = GateUtils.serializeObjectToByteArray(response);
		return new ByteArrayInputStream(ret);
	}

	public StreamsPair writeToOutputStream(byte[] bytes) throws Exception {
		return null;
	}

	public SizedInputStream readFromInputStream(byte[] bytes) throws Exception {
		return null;
	}

	public Object sendBytesAndReturnObject(byte[] bytes) throws Exception {
		return null;
	}

	public void reconnect() throws IOException {
	}

	public void stopReceiving() {
	}

	public String getId() {
		return "";
	}

	public ReceiverHandler getHandler() {
		return handler;
	}

	public void setHandler(ReceiverHandler handler) {
		this.handler=handler;
	}

}
