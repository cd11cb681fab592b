/*
 * Loads a JKS keystore with its passwords and alias, then serves the private key, certificate and
 * trusted certificates and builds key managers, trust managers and SSL contexts from it. Settings
 * come either from an access XML read alongside the keystore stream, or from constructor arguments
 * given with a keystore file. Only the XML route fills the trusted alias list. The keystore
 * password opens the store, while the certificate password unlocks the alias entry and is also
 * given to the key manager factory. Once a constructor finishes, no method changes the fields
 * again.
 */
package com.sysazo.config.jgate.util;

import com.sysazo.config.utils.DOMUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class KeyStore {


    //<editor-fold desc="Members">

    private static final Logger logger = Logger.getLogger(KeyStore.class.getName());

    /**
     * Set by loadKeyStore; every credential and SSL method reads from it.
     */
    private java.security.KeyStore keystore;
    private String keystorePassword;
    private String certificatePassword;
    private String alias;
    /**
     * Filled only from the access XML; the file constructor leaves it empty, so
     * getTrustedCertificates then returns an empty map.
     */
    private List<String> trustedAliases = new ArrayList<>();

    //</editor-fold>


    //<editor-fold desc="Inicialização">

    public KeyStore(InputStream keyStoreInputStream, InputStream accessXmlInputStream)
            throws IOException, SAXException, CertificateException, NoSuchAlgorithmException, KeyStoreException {
        loadFromFiles(keyStoreInputStream, accessXmlInputStream);
    }


    public KeyStore(File keyStoreFile, String keystorePassword, String certificatePassword, String alias)
        throws IOException, CertificateException, NoSuchAlgorithmException,
        KeyStoreException {
        this.keystorePassword = keystorePassword;
        this.certificatePassword = certificatePassword;
        this.alias = alias;

        // try-with-resources closes the file stream even if loading fails.
        try (InputStream inputStream = new FileInputStream(keyStoreFile)) {
            loadKeyStore(inputStream);
        }
    }


    private void loadFromFiles(InputStream keyStoreInputStream, InputStream accessXmlInputStream)
            throws IOException, SAXException, CertificateException, NoSuchAlgorithmException, KeyStoreException {
        // The XML must be read first because loadKeyStore needs the keystorePassword it supplies.
        loadAccessXml(accessXmlInputStream);
        loadKeyStore(keyStoreInputStream);
    }


    private void loadAccessXml(InputStream accessXmlInputStream) throws IOException, SAXException {
        Node accessRoot = DOMUtils.loadFromInputStream(accessXmlInputStream).getDocumentElement();

        Map<String, String> params = DOMUtils.getChildNodesAsParams(accessRoot);
        // ksPass is required because loadKeyStore calls toCharArray on it. crPass is needed later
        // by getPrivateKey and initKeyManagerFactory.
        this.keystorePassword = params.get("ksPass");
        this.certificatePassword = params.get("crPass");
        this.alias = params.get("alias");

        // The trustedAliases element is optional; without it the list stays empty.
        Node trustedAliasesNode = DOMUtils.getOneNodeChild(accessRoot, "trustedAliases");
        if (trustedAliasesNode != null) {
            List<Node> trustedAliasNodes = DOMUtils.getNodeChilds(trustedAliasesNode, "trustedAlias");
            for (Node trustedAliasNode : trustedAliasNodes) {
                Element trustedElement = (org.w3c.dom.Element) trustedAliasNode;
                // Each alias is trimmed so that whitespace around the element text does not stop
                // it matching a keystore alias.
                trustedAliases.add(trustedElement.getTextContent().trim());
            }
        }

    }
    

    private void loadKeyStore(InputStream keyStoreInputStream) throws IOException, KeyStoreException, CertificateException, NoSuchAlgorithmException {
        logger.fine("Loading keystore");
        java.security.KeyStore ks = java.security.KeyStore.getInstance("JKS");
        // The keystore password is used to check the store's integrity while loading.
        ks.load(keyStoreInputStream, keystorePassword.toCharArray());
        this.keystore = ks;
    }

    //</editor-fold>


    //<editor-fold desc="Credenciais">

    public PrivateKey getPrivateKey() throws UnrecoverableEntryException, NoSuchAlgorithmException, KeyStoreException {
        logger.fine("Getting private key with alias '" + alias + "'");
        // The certificate password, not the keystore password, unlocks the entry.
        java.security.KeyStore.ProtectionParameter protParam = new java.security.KeyStore.PasswordProtection(certificatePassword.toCharArray());

        // A missing alias gives null from getEntry and a NullPointerException on the next line. An
        // alias holding only a certificate causes a ClassCastException.
        java.security.KeyStore.PrivateKeyEntry pkEntry = (java.security.KeyStore.PrivateKeyEntry) keystore
                .getEntry(alias, protParam);
        return pkEntry.getPrivateKey();
    }


    public Certificate getCertificate() throws KeyStoreException {
        logger.fine("Getting certificate with alias '"+alias+"'");
        // Returns null when the alias is not in the keystore.
        return keystore.getCertificate(alias);
    }


    public Map<String, X509Certificate> getTrustedCertificates() throws KeyStoreException {
        logger.fine("Getting trusted certificates");
        Map<String, X509Certificate> trustedCertificates = new HashMap<>();
        // The loop variable shadows the alias field. Aliases absent from the keystore are skipped,
        // not reported.
        for (String alias : trustedAliases) {
            if (keystore.containsAlias(alias)) {
                // The cast requires X.509 certificates; any other certificate type throws
                // ClassCastException.
                X509Certificate certificate = (X509Certificate) keystore.getCertificate(alias);
                trustedCertificates.put(alias, certificate);
            }
        }
        return trustedCertificates;
    }
    
    //</editor-fold>


    //<editor-fold desc="SSL">

    public void initKeyManagerFactory(KeyManagerFactory kmf) throws GeneralSecurityException, IOException {
        // By default the whole keystore goes to the key manager factory.
        java.security.KeyStore privateKeystore = keystore;
        // If an alias is set, the key manager gets a keystore holding only that entry
        if (alias != null && !alias.isEmpty()) {
            java.security.KeyStore.PasswordProtection passwordProtection = new java.security.KeyStore.PasswordProtection(certificatePassword.toCharArray());
            java.security.KeyStore.Entry privateKey = keystore.getEntry(alias, passwordProtection);
            if (privateKey != null) {
                // A fresh keystore of the default type holding only this entry limits the key
                // manager to the configured key, so it cannot pick another key in the store.
                privateKeystore = java.security.KeyStore.getInstance(java.security.KeyStore.getDefaultType());
                // load(null) initializes an empty keystore, which setEntry requires.
                privateKeystore.load(null);
                // The entry is stored under the certificate password so that kmf.init below can
                // recover it with the same password.
                privateKeystore.setEntry(alias, privateKey, passwordProtection);
            }
        }
        // If no alias was set or its entry was not found, the factory gets the full keystore, with
        // the certificate password as the key password.
        kmf.init(privateKeystore, certificatePassword.toCharArray());
    }


    public X509TrustManager getStandardTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory;

        // The whole keystore serves as the trust store, independent of trustedAliases.
        factory = TrustManagerFactory.getInstance("SunX509");

        factory.init(keystore);
        TrustManager[] trustManagers = factory.getTrustManagers();
        if (trustManagers.length == 0) {
            throw new NoSuchAlgorithmException("SunX509 trust manager not supported");
        }
        // Only the first trust manager is returned; the check above turns an empty array into
        // NoSuchAlgorithmException.
        return (X509TrustManager) trustManagers[0];
    }


    /**
     * protocol goes straight to SSLContext.getInstance, for example "TLSv1.2".
     */
    public SSLContext createSSLContext(String protocol) throws Exception {
        // KEY MANAGER
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        initKeyManagerFactory(kmf);

        // TRUST MANAGER (STANDARD)
        TrustManagerFactory factory;

        factory = TrustManagerFactory.getInstance("SunX509");

        // Trust managers come from the full keystore, as in getStandardTrustManager, but all of
        // them are passed on, not only the first.
        factory.init(keystore);
        TrustManager[] trustManagers = factory.getTrustManagers();

        SSLContext sc = SSLContext.getInstance(protocol);
        // Each context is initialized with a new SecureRandom.
        sc.init(kmf.getKeyManagers(), trustManagers, new SecureRandom());
        return sc;
    }

    //</editor-fold>


}
