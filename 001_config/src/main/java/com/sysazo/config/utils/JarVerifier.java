package com.sysazo.config.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.CodeSigner;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Accepts a jar only when every entry outside META-INF is signed by the given certificate. A
 * tampered or foreign-signed jar ends in a SecurityException.
 */
public class JarVerifier {

    private final X509Certificate certificate;

    public JarVerifier(X509Certificate certificate) {
        this.certificate = certificate;
    }

    public void verify(File jar) throws IOException {
        // true makes JarFile check signatures as entries are read.
        try (JarFile jarFile = new JarFile(jar, true)) {
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                // The signature of an entry is checked, and its signers known, only once it is
                // read to the end.
                try (InputStream in = jarFile.getInputStream(entry)) {
                    in.transferTo(OutputStream.nullOutputStream());
                }
                // Directories and META-INF entries (manifest, signature files) carry no signer of
                // their own. The check ignores case, so "meta-inf/" is skipped too.
                if (entry.isDirectory() || entry.getName().toUpperCase().startsWith("META-INF/")) {
                    continue;
                }
                if (!isSignedByCertificate(entry.getCodeSigners())) {
                    throw new SecurityException("Entry '" + entry.getName() + "' of jar '" + jar + "' is not signed by the release certificate");
                }
            }
        }
    }

    private boolean isSignedByCertificate(CodeSigner[] signers) {
        // null means the entry was not signed.
        if (signers == null) {
            return false;
        }
        for (CodeSigner signer : signers) {
            // Any certificate in any signer's chain counts, not only the signer's own.
            // Certificate.equals compares the encoded forms.
            for (Certificate signerCertificate : signer.getSignerCertPath().getCertificates()) {
                if (signerCertificate.equals(certificate)) {
                    return true;
                }
            }
        }
        return false;
    }
}
