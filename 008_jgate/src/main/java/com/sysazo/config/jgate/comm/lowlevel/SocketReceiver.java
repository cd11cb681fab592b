/*
 * Socket-based Receiver: the constructor starts a SocketReceiverMainThread that accepts
 * connections, and each connection thread calls back into one of the receive methods. Those
 * methods build a GateClientInfo and delegate to the handler, which is null until setHandler is
 * called, so it must be set before any request arrives. Live connection threads are kept in
 * clients so stopReceiving can close them.
 */
package com.sysazo.config.jgate.comm.lowlevel;

import com.sysazo.config.jgate.comm.middlelevel.base.GateClientInfo;
import com.sysazo.config.jgate.comm.middlelevel.response.GateResponse;
import com.sysazo.config.jgate.configuration.GateNodeConfiguration;
import com.sysazo.config.jgate.util.GateUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketAddress;
import java.util.LinkedList;

public class SocketReceiver implements Receiver{
	private ReceiverHandler handler;
	private SocketReceiverMainThread socketReceiverMainThread;
	/**
	 * Guarded by its own monitor, because connection threads register and unregister concurrently.
	 */
	private final LinkedList<SocketReceiverThread> clients = new LinkedList<SocketReceiverThread>();

	public SocketReceiver(int port, GateNodeConfiguration configuration) throws Exception {
		socketReceiverMainThread = new SocketReceiverMainThread(this, port, configuration);
		socketReceiverMainThread.start();
	}
	
	public SocketReceiver(int port, GateNodeConfiguration configuration, File keyStoreFile, String ksPass, String crPass, boolean useTLS) {
		socketReceiverMainThread = new SocketReceiverMainThread(this, port, configuration, keyStoreFile, ksPass, crPass, useTLS);
		socketReceiverMainThread.start();
	}

	@Override
	public void stopReceiving() throws Exception {
		// Closing the server socket makes a blocked accept throw, so the accept loop sees isClosed
		// and ends.
		socketReceiverMainThread.close();
		socketReceiverMainThread.interrupt();
		synchronized (clients) {
			// Each client is removed before its socket is closed; its thread's finally block then
			// calls unregisterClient, which waits for this lock and finds nothing to remove.
			while (clients.size() > 0) {
				SocketReceiverThread client = clients.poll();
				try {
					client.close();
				} catch (IOException i) {}
			}
		}
	}

	@Override
	public ReceiverHandler getHandler() {
		return handler;
	}

	@Override
	public void setHandler(ReceiverHandler handler) {
		this.handler = handler;		
	}

	/**
	 * The response object is serialized here; the connection thread writes it back with a length
	 * prefix.
	 */
	public byte[] receiveBytes(SocketAddress remoteSocketAddress,
			InputStream inputStream) throws Exception {
		GateClientInfo gateClientInfo = createGateClientInfo(remoteSocketAddress);
		GateResponse response = handler.incomingBytes(gateClientInfo, inputStream);
		return GateUtils.serializeObjectToByteArray(response);
	}

	/**
	 * Protected hook that returns an empty GateClientInfo; the remote address is ignored, and
	 * connection threads pass null for it anyway.
	 */
	protected GateClientInfo createGateClientInfo(SocketAddress remoteSocketAddress) {
		GateClientInfo gateClientInfo = new GateClientInfo();
		return gateClientInfo;
	}

	public byte[] receiveBytesForInputStream(SocketAddress remoteSocketAddress,
			InputStream callInputStream, OutputStream outputStream) throws Exception {
		GateClientInfo gateClientInfo = createGateClientInfo(remoteSocketAddress);
		return handler.incomingBytesForInputStream(gateClientInfo, callInputStream, outputStream);
	}

	public byte[] receiveBytesForOutputStream(SocketAddress remoteSocketAddress, 
			InputStream callInputStream, InputStream inputStream) throws Exception {
		GateClientInfo gateClientInfo = createGateClientInfo(remoteSocketAddress);
		return handler.incomingBytesForOutputStream(gateClientInfo, callInputStream, inputStream);
	}

	public void registerClient(SocketReceiverThread clientThread) {
		synchronized (clients) {
			clients.add(clientThread);
		}
	}
	
	public void unregisterClient(SocketReceiverThread clientThread) {
		synchronized (clients) {
			if (clients.contains(clientThread)) clients.remove(clientThread);
		}
	}

}
