/*
 * Checks that a deployment's jars match a signed release manifest. verify looks for
 * hieengine_release.jar by name. If it is present, the jar's signature is checked against a
 * certificate bundled as a classpath resource. Then hieengine_jars.xml is read from inside the
 * jar, parsed through ReleaseInfo, and compared with every other jar's name and hash. A mismatch
 * aborts with ReleaseVerificationException; without the release jar the whole check is skipped.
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
   * Verifies release.<br/>
   * It's checking if hieengine_release.jar exist in jars list. If not, check is skipped.<br/>
   * Information about checks:<br/>
   * 1. Release info jar is verified through signature verification against the bundled certificate.<br/>
   * 2. Release info is loaded and unpacked.<br/>
   * 3. Jars verification is performed if they were expected and if actual hash matches one from release info.<br/>
   * @param jars list of jars to compare with release info.
   * @throws ReleaseVerificationException when jars count differs from release info, a jar is unknown or its hash doesn't match.
   */
  public static void verify(List<JarRecord> jars) throws ReleaseVerificationException, SAXException, IOException, CertificateException {
    // Only the first jar named exactly hieengine_release.jar is used.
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

  private static JarRecord findReleaseInfoJar(List<JarRecord> jars) {
    for (JarRecord jarRecord : jars) {
      if (jarRecord.getName().equals("hieengine_release.jar")) {
        return jarRecord;
      }
    }
    return null;
  }

  private static void verifyReleaseJars(JarRecord releaseInfoJarRecord, List<JarRecord> jars) throws IOException, SAXException, ReleaseVerificationException, CertificateException {
    // The signature check runs first, before any entry of the release jar is opened.
    verifyReleaseInfoJar(releaseInfoJarRecord);

    String releaseInfoXml = null;
    try (ZipFile releaseInfoZip = new ZipFile(releaseInfoJarRecord.getJarFile())) {
      Enumeration<? extends ZipEntry> entries = releaseInfoZip.entries();
      while (entries.hasMoreElements()) {
        ZipEntry zipEntry = entries.nextElement();
        // Only the entry named exactly hieengine_jars.xml is read, and the loop stops at the first
        // match.
        if (!zipEntry.getName().equals("hieengine_jars.xml")) {
          continue;
        }

        try (InputStream in = releaseInfoZip.getInputStream(zipEntry)) {
          byte[] data = StreamUtils.loadInputStreamToBytes(in);
          releaseInfoXml = new String(data, StandardCharsets.UTF_8);
        }
        break;
      }
    }

    // A missing entry and an empty one both end in the IOException below.
    if (releaseInfoXml != null && !releaseInfoXml.isEmpty()) {
      ReleaseInfo releaseInfo = ReleaseInfo.loadFromXml(releaseInfoXml);
      Map<String, JarInfo> jarInfos = releaseInfo.getJars();

      //newer release info lists the release jar itself, older one doesn't.
      //so in this block is handled which release info is verified.
      boolean newCheckFailed = jarInfos.size() > (jars.size()) && jarInfos.containsKey("hieengine_release.jar");
      boolean oldCheckFailed = jarInfos.size() > (jars.size() - 1) && !jarInfos.containsKey("hieengine_release.jar");

      if (newCheckFailed) {
        throw new ReleaseVerificationException("Release jars count is different then expected. Got '" + jars.size() + "', expected '" + (jarInfos.size()) + "'");
      } else if (oldCheckFailed) {
        throw new ReleaseVerificationException("Release jars count is different then expected. Got '" + jars.size() + "', expected '" + (jarInfos.size()) + " + 1'.");
      }

      // Seeded with the release jar, so that a manifest listing it still passes the final
      // containsAll.
      Set<String> verifiedJars = new HashSet<>(List.of("hieengine_release.jar"));
      for (JarRecord jarRecord : jars) {
        if (jarRecord.getName().equals("hieengine_release.jar")) {
          continue;
        }
        JarInfo jarInfo = jarInfos.get(jarRecord.getName());
        if (jarInfo == null) {
          // Jars named "ojdbc" followed by a digit, such as ojdbc8.jar, may be present without a
          // manifest entry.
          if (jarRecord.getName().matches("^ojdbc\\d+.*$")) {
            continue;
          }

          throw new ReleaseVerificationException("JarInfo for jar '" + jarRecord.getName() + "' not found!");
        }

        // Exact string comparison, so the hex case must match the manifest.
        if (!jarRecord.getHash().equals(jarInfo.getHash())) {
          throw new ReleaseVerificationException("Hashes for jar '" + jarRecord.getName() + "' do not match. Got '" + jarRecord.getHash() + "', expected '" + jarInfo.getHash() + "'.");
        }
        verifiedJars.add(jarRecord.getName());
      }
      // Catches manifest entries that no supplied jar matched, for example when duplicate names
      // let the count check pass.
      if (!verifiedJars.containsAll(jarInfos.keySet())) {
        throw new ReleaseVerificationException("Not all release jars are present.");
      }

    } else {
      throw new IOException("Release info file not found or is empty");
    }

  }

  private static void verifyReleaseInfoJar(JarRecord jarRecord) throws CertificateException, IOException {
    X509Certificate certificate = loadVerificationCertificate();

    JarVerifier jarVerifier = new JarVerifier(certificate);
    jarVerifier.verify(jarRecord.getJarFile());
  }

  private static X509Certificate loadVerificationCertificate() throws CertificateException, IOException {
    ClassLoader classLoader = ReleaseVerifier.class.getClassLoader();
    // Loaded through this class's class loader, and the stream is closed once the certificate is
    // parsed.
    try (InputStream inputStream = classLoader.getResourceAsStream("com/sysazo/config/api/release/certificate.pem")) {

      CertificateFactory fact = CertificateFactory.getInstance("X.509");
      return (X509Certificate) fact.generateCertificate(inputStream);
    }
  }

}
