/*
 * Accept loop for SocketReceiver. It builds either a TLS server socket from a keystore or a plain
 * socket with a backlog of 50, then starts a SocketReceiverThread for each accepted socket until
 * the server socket is closed. Errors from a single accept are swallowed, while setup errors are
 * printed and end the thread.
 */
package com.sysazo.config.jgate.comm.lowlevel;

import com.sysazo.config.jgate.configuration.GateNodeConfiguration;
import com.sysazo.config.jgate.util.Arrays;
import com.sysazo.config.jgate.util.KeyStore;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

public class SocketReceiverMainThread extends Thread {
	private SocketReceiver socketReceiver;
	private int port;
	@SuppressWarnings("unused")
	private GateNodeConfiguration configuration;

	/**
	 * The keystore fields stay null with the three-argument constructor, which leads run to open a
	 * plain socket.
	 */
	private File keyStoreFile;
	private String ksPass;
	private String crPass;
	private boolean useTLS;

	
	public SocketReceiverMainThread(SocketReceiver socketReceiver, int port, GateNodeConfiguration configuration) {
		super();
		this.socketReceiver = socketReceiver;
		this.port = port;
		this.configuration = configuration;
	}
	
	public SocketReceiverMainThread(SocketReceiver socketReceiver, int port, 
			GateNodeConfiguration configuration, File keyStoreFile, String ksPass, String crPass, boolean useTLS) {
		super();
		this.socketReceiver = socketReceiver;
		this.port = port;
		this.configuration = configuration;
		this.keyStoreFile = keyStoreFile;
		this.ksPass = ksPass;
		this.crPass = crPass;
		this.useTLS = useTLS;
	}

	/**
	 * Assigned inside run, so close() works only after run has created the socket.
	 */
	ServerSocket serverSocket;

	@Override
	public void run() {
		try {
			serverSocket = null;
			if (keyStoreFile != null) {
				KeyStore keyStore = new KeyStore(keyStoreFile, ksPass, crPass, null);
				SSLContext sslContext = keyStore.createSSLContext("TLS");
				SSLServerSocketFactory ssf = sslContext.getServerSocketFactory();
				serverSocket = ssf.createServerSocket(port);
				if (serverSocket instanceof SSLServerSocket){
					SSLServerSocket sslServerSocket = (SSLServerSocket)serverSocket;
					// Example: a socket that supports TLSv1.2 and TLSv1.3 ends up with only
					// TLSv1.2; an empty intersection falls back to TLSv1.2.
					String[] enabledProtocols = 
						Arrays.intersection(
							sslServerSocket.getEnabledProtocols(),
							Constants.enabledProtocols
						);
					if (enabledProtocols.length==0) enabledProtocols = new String[]{"TLSv1.2"};
					sslServerSocket.setEnabledProtocols(enabledProtocols);
					// Requires client certificates; setNeedClientAuth overrides the preceding want
					// setting.
					if (useTLS) {
						sslServerSocket.setWantClientAuth(true);
						sslServerSocket.setNeedClientAuth(true);
					}
				}
			}
			else {
				serverSocket = new ServerSocket(port, 50);
			}
			while (!serverSocket.isClosed()) {
				try {
					Socket nextClientSock = serverSocket.accept();
					SocketReceiverThread thread = new SocketReceiverThread(nextClientSock, socketReceiver);
					thread.start();
				}
				catch (Exception ex) {
					
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void close() throws IOException {
		serverSocket.close();
	}
}
