package com.sysazo.config.jgate;

import com.sysazo.config.jgate.comm.lowlevel.SocketReceiver;
import com.sysazo.config.jgate.comm.lowlevel.SocketSender;
import com.sysazo.config.jgate.configuration.GateNodeConfiguration;
import com.sysazo.config.jgate.proxy.GateNodeProxy;
import com.sysazo.config.jgate.util.KeyStore;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * GateNode that talks over sockets. runAsServer adds a SocketReceiver on a port, optionally with a
 * keystore and TLS. connect parses a URL and builds a SocketSender for it. Each sender gets the
 * key store set with setKeyStore, and a period read from configuration key
 * CLIENT_DUMMY_REQUEST_PERIOD (default 0). setKeyStore must therefore be called before connecting
 * for the key store to be used.
 */
public class SocketGateNode extends GateNode {

	private KeyStore keyStore;

	/**
	 * Implicitly runs GateNode(), which gives a random UUID id and a default configuration.
	 */
	public SocketGateNode() {
	}

	public SocketGateNode(String id) {
		super(id);
	}

	public SocketGateNode(GateNodeConfiguration configuration) {
		super(configuration);
	}
	
	public SocketGateNode(String id,GateNodeConfiguration configuration) {
		super(id,configuration);
	}

	public void runAsServer(int port) throws Exception {
		addReceiver(new SocketReceiver(port, configuration));
	}

	public void runAsServer(int port, File keyStoreFile, String ksPass,
			String crPass, boolean useTLS) throws Exception {
		addReceiver(new SocketReceiver(port, configuration, keyStoreFile,
				ksPass, crPass, useTLS));
	}

	public void runAsServer(GateServerConfiguration gateServerConfiguration)
			throws Exception {
		// A null or empty keystore path selects the plain port receiver. Any other value is opened
		// as a File and passed on together with both passwords and the TLS flag.
		if (gateServerConfiguration.getKeystore() == null
				|| gateServerConfiguration.getKeystore().equals("")) {
			runAsServer(gateServerConfiguration.getPort());
		} else {
			runAsServer(gateServerConfiguration.getPort(), new File(
					gateServerConfiguration.getKeystore()),
					gateServerConfiguration.getKsPass(),
					gateServerConfiguration.getCrPass(), gateServerConfiguration
							.useTLS());
		}
	}

	public GateNodeProxy connect(String url) throws Exception {
		URL urlO = new URL(url);
		int port = urlO.getPort();
		if (url.startsWith("https")) {
			if (port == -1)
				port = 443;
			return connect(createSocketSender(urlO.getHost(), port,
					true));
		} else {
			if (port == -1)
				port = 80;
			return connect(createSocketSender(urlO.getHost(), port,
					false));
		}
	}

	public GateNodeProxy connect(String url, String user, String password)
			throws Exception {
		URL urlO = new URL(url);
		int port = urlO.getPort();
		// Same scheme and default-port rules as connect(String), with the credentials passed on to
		// the client part.
		if (url.startsWith("https")) {
			if (port == -1)
				port = 443;
			return connect(createSocketSender(urlO.getHost(), port, true),
					user, password);
		} else {
			if (port == -1)
				port = 80;
			return connect(createSocketSender(urlO.getHost(), port, false),
					user, password);
		}
	}

	public void setPublicURL(String host, int port) throws IOException {
		// The public sender is always created without SSL.
		setPublicSender(createSocketSender(host, port, false));
	}

	private SocketSender createSocketSender(String host, int port, boolean ssl)
			throws IOException {
		SocketSender socketSender = new SocketSender(host, port, ssl,configuration.getInt("CLIENT_DUMMY_REQUEST_PERIOD", 0), keyStore);
		return socketSender;
	}

	public void setKeyStore(KeyStore keyStore) {
		this.keyStore = keyStore;
	}

}
