/*
 * Builds a TLS SSLContext from a single JKS keystore that supplies both this side's key and the
 * certificates it trusts.
 */
package com.sysazo.config.jgate.comm.lowlevel;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SSLContextFromKeystore {
	
	public static SSLContext createContext(File keyStoreFile, String keyStorePassword, String certificatePassword) throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		// The keystore password unlocks the store, while certificatePassword unlocks the private
		// key inside it.
		ks.load(new FileInputStream(keyStoreFile), keyStorePassword.toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, certificatePassword.toCharArray());
		
		TrustManagerFactory factory = TrustManagerFactory.getInstance("SunX509");
		// The same keystore serves as the trust store, so only peers whose certificates chain to
		// one of its entries are accepted.
		factory.init(ks);
		TrustManager[] trustmanagers = factory.getTrustManagers();
		SSLContext sc = SSLContext.getInstance("TLS");
		sc.init(kmf.getKeyManagers(), trustmanagers, new SecureRandom());
		return sc;
	}
	
}
