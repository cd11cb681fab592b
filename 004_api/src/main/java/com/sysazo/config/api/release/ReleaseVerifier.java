/*
 * Checks a list of jar records against a signed release manifest. verify looks for the release
 * info jar by its fixed name and, if it is absent, only logs that the check was skipped. Otherwise
 * the release info jar's signature is checked with a certificate bundled as a classpath resource,
 * and the XML manifest inside it is parsed. Every other jar's hash is then compared with its
 * manifest entry, and an unknown, mismatched or missing jar raises ReleaseVerificationException.
 */
package com.sysazo.config.api.release;

import com.sysazo.config.api.hub.JarRecord;
import com.sysazo.config.utils.JarVerifier;
import com.sysazo.config.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class ReleaseVerifier {
  private static final Logger logger = LoggerFactory.getLogger(ReleaseVerifier.class);

  /**
   * Returns normally both when verification passes and when no release info jar is listed. The
   * finished message is logged even when verification throws.
   */
  public static void verify(List<JarRecord> jars)
            throws ReleaseVerificationException, SAXException, IOException, CertificateException {
    JarRecord releaseInfoJar = findReleaseInfoJar(jars);
    if (releaseInfoJar != null) {
        logger.info("Release verification started");
        try {
            verifyReleaseJars(releaseInfoJar, jars);
        } finally {
            logger.info("Release verification finished");
        }
    } else {
        logger.info("Skipping release verification, no release info jar found.");
    }
  }

  /**
   * Returns the first record with this exact name, or null. Later records with the same name are
   * not signature-checked here, but the hash loop skips them too.
   */
  private static JarRecord findReleaseInfoJar(List<JarRecord> jars) {
    for (JarRecord jarRecord : jars) {
      if (jarRecord.getName().equals("hieengine_release.jar")) {
        return jarRecord;
      }
    }
    return null;
  }

  private static void verifyReleaseJars(JarRecord releaseInfoJarRecord, List<JarRecord> jars)
      throws IOException, SAXException, ReleaseVerificationException, CertificateException {
    // The signature check comes first, so the manifest is read only after JarVerifier.verify has
    // returned.
    verifyReleaseInfoJar(releaseInfoJarRecord);

    String releaseInfoXml = null;
    try (ZipFile releaseInfoZip = new ZipFile(releaseInfoJarRecord.getJarFile())) {
      Enumeration<? extends ZipEntry> entries = releaseInfoZip.entries();
      while (entries.hasMoreElements()) {
        ZipEntry zipEntry = entries.nextElement();
        // If several entries share this name, the last one read overwrites the earlier text.
        if (zipEntry.getName().equals("hieengine_jars.xml")) {
          try (InputStream in = releaseInfoZip.getInputStream(zipEntry)) {
            byte[] data = StreamUtils.loadInputStreamToBytes(in);
            releaseInfoXml = new String(data, StandardCharsets.UTF_8);
          }
        }
      }
    }
    if (releaseInfoXml == null || releaseInfoXml.isEmpty()) {
      throw new IOException("Release info file not found or is empty");
    }

    ReleaseInfo releaseInfo = ReleaseInfo.loadFromXml(releaseInfoXml);
    Map<String, JarInfo> jarInfos = releaseInfo.getJars();

    // The record list includes the release info jar itself, so a manifest of 3 jars needs at least
    // 4 records; 3 records gives 3 > 2 and throws. Extra records pass this check and are judged
    // one by one below.
    if (jarInfos.size() > jars.size() - 1) {
      throw new ReleaseVerificationException("Release jars count is different then expected. Got '" + jars.size()
              + "', expected '" + jarInfos.size() + " + 1'.");
    }

    Set<String> verifiedJars = new HashSet<>();
    for (JarRecord jarRecord : jars) {
      if (jarRecord.getName().equals("hieengine_release.jar")){
        continue;
      }
      JarInfo jarInfo = jarInfos.get(jarRecord.getName());
      if (jarInfo == null) {
        // ojdbc driver jars may be absent from the release info
        if (jarRecord.getName().matches("^ojdbc\\d+.*$")) {
          continue;
        }
        throw new ReleaseVerificationException("JarInfo for jar '" + jarRecord.getName() + "' not found!");
      }
      // Hashes are compared as exact strings, so a difference only in letter case counts as a
      // mismatch.
      if (!jarRecord.getHash().equals(jarInfo.getHash())) {
        throw new ReleaseVerificationException("Hashes for jar '" + jarRecord.getName() + "' do not match. Got '"+ jarRecord.getHash() + "', expected '" + jarInfo.getHash() + "'.");
      }
      verifiedJars.add(jarRecord.getName());
    }
    // Every record that was not skipped has already matched an entry, so a smaller set means some
    // manifest entries had no record. Names are held in a set, so duplicates count once: records
    // {release, a, a} against manifest {a, b} pass the count check but leave 1 verified against 2
    // expected.
    if (verifiedJars.size() != jarInfos.size()) {
      throw new ReleaseVerificationException("Not all release jars are present. Verified '" + verifiedJars.size()
              + "', expected '" + jarInfos.size() + "'.");
    }
  }

  private static void verifyReleaseInfoJar(JarRecord jarRecord) throws CertificateException, IOException {
    X509Certificate certificate = loadVerificationCertificate();
    JarVerifier jarVerifier = new JarVerifier(certificate);
    jarVerifier.verify(jarRecord.getJarFile());
  }

  /**
   * The certificate is loaded fresh on each verification from a PEM resource packaged beside this
   * class.
   */
  private static X509Certificate loadVerificationCertificate() throws CertificateException, IOException {
    ClassLoader classLoader = ReleaseVerifier.class.getClassLoader();
    try (InputStream inputStream = classLoader.getResourceAsStream("com/sysazo/config/api/release/certificate.pem")) {
      CertificateFactory fact = CertificateFactory.getInstance("X.509");
      return (X509Certificate)fact.generateCertificate(inputStream);
    }
  }
}
