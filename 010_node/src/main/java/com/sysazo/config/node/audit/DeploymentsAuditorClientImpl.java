package com.sysazo.config.node.audit;

import com.sysazo.config.api.Deployment;
import com.sysazo.config.api.EngineGround;
import com.sysazo.config.api.UserInfo;
import com.sysazo.config.node.ReleaseNodeConfiguration;
import com.sysazo.config.utils.DOMUtils;
import com.sysazo.config.utils.StringUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeploymentsAuditorClientImpl implements DeploymentsAuditorClient {

    private static final Logger logger = LoggerFactory.getLogger(DeploymentsAuditorClientImpl.class);

    private final ReleaseNodeConfiguration nodeConfiguration;

    private SSLSocketFactory _sslSocketFactory;

    public DeploymentsAuditorClientImpl(ReleaseNodeConfiguration releaseNodeConfiguration) {
        nodeConfiguration = releaseNodeConfiguration;
    }

    @Override
    public void auditSimpleDeploymentAction(DeploymentsAuditorActions action, EngineGround engine, UserInfo userInfo) {
        try {
            // A null user is replaced by an empty UserInfo, so the user block is always emitted.
            final String auditXml = assembleAuditEventXml(action, engine, userInfo != null ? userInfo : new UserInfo(), null);
            sendAudit(auditXml);
        } catch (Exception e) {
            logger.warn("Error while preparing audit event: ", e);
        }
    }

    @Override
    public void auditDeployment(EngineGround engine, Deployment deployment, UserInfo userInfo) {
        try {
            final String deploymentDetail = assembleDeploymentDetailXml(deployment);
            final String auditXml = assembleAuditEventXml(DeploymentsAuditorActions.ENGINE_DEPLOY, engine, userInfo != null ? userInfo : new UserInfo(), deploymentDetail);
            sendAudit(auditXml);
        } catch (Exception e) {
            logger.warn("Error while preparing audit event: ", e);
        }
    }

    /**
     * Element order is nodeId, timestamp (epoch milliseconds), action, user block, then optional
     * engine and extra data. A null engine or extraData leaves its element out entirely.
     */
    private String assembleAuditEventXml(DeploymentsAuditorActions action, EngineGround engine, UserInfo userInfo, String extraData) throws IOException {
        final StringBuilder builder = new StringBuilder();
        builder.append("<event>\n");
        builder.append("  <nodeId>").append(nodeConfiguration.getAuditorNodeId()).append("</nodeId>\n");
        builder.append("  <timestamp>").append(System.currentTimeMillis()).append("</timestamp>\n");
        builder.append("  <action>").append(action.name()).append("</action>\n");
        appendWithIndentation(builder, userInfo.getXml(), 2);
        builder.append("\n");

        if (engine != null) {
            builder.append("  <engine>\n");
            builder.append("    <engineId>").append(engine.getEngineId()).append("</engineId>\n");
            builder.append("    <externalId>").append(DOMUtils.stringToEntity(engine.getExternalId())).append("</externalId>\n");
            builder.append("    <engineName>").append(DOMUtils.stringToEntity(engine.getName())).append("</engineName>\n");
            builder.append("    <releaseName>").append(DOMUtils.stringToEntity(engine.getReleaseName())).append("</releaseName>\n");
            builder.append("  </engine>\n");
        }

        if (extraData != null) {
            appendWithIndentation(builder, extraData, 2);
            builder.append("\n");
        }

        builder.append("</event>");
        return builder.toString();
    }

    /**
     * Each of javaOpts, config and profile goes UTF-8 → gzip → Base64. The result holds only A–Z,
     * a–z, 0–9, '+', '/' and '=', so it needs no XML escaping. A null or empty value gives an
     * empty element.
     */
    private String assembleDeploymentDetailXml(Deployment deployment) throws IOException {
        final String javaOpts = deployment.getJavaOpts();
        final String config = deployment.getConfig();
        final String profile = deployment.getProfile();

        String javaOptsB64 = "";
        if (javaOpts != null && !javaOpts.isEmpty()) {
            final byte[] javaOptsBytes = javaOpts.getBytes(StandardCharsets.UTF_8);
            final byte[] javaOptsZip = zip(javaOptsBytes);
            javaOptsB64 = Base64.getEncoder().encodeToString(javaOptsZip);
        }

        String configB64 = "";
        if (config != null && !config.isEmpty()) {
            final byte[] configBytes = config.getBytes(StandardCharsets.UTF_8);
            final byte[] configZip = zip(configBytes);
            configB64 = Base64.getEncoder().encodeToString(configZip);
        }

        String profileB64 = "";
        if (profile != null && !profile.isEmpty()) {
            final byte[] profileBytes = profile.getBytes(StandardCharsets.UTF_8);
            final byte[] profileZip = zip(profileBytes);
            profileB64 = Base64.getEncoder().encodeToString(profileZip);
        }

        final StringBuilder builder = new StringBuilder();
        builder.append("<deployment>\n");
        builder.append("  <javaOpts>").append(javaOptsB64).append("</javaOpts>\n");
        builder.append("  <config>").append(configB64).append("</config>\n");
        builder.append("  <profile>").append(profileB64).append("</profile>\n");
        builder.append("</deployment>");
        return builder.toString();
    }

    private void sendAudit(final String auditXml) {
        // When auditing is disabled, nothing is sent; the payload appears only in trace logging.
        if (!nodeConfiguration.isAuditorEnabled()) {
            logger.debug("Discarding audit, auditor is disabled");
            logger.trace("Payload: {}", auditXml);
            return;
        }
        // Each audit is posted on its own new thread, so callers return at once; send failures and
        // non-200 replies are only logged and never reach the caller.
        final Thread thread = new Thread(() -> {
            try {
                final byte[] data = auditXml.getBytes(StandardCharsets.UTF_8);
                final HttpURLConnection c = (HttpURLConnection) new URL(nodeConfiguration.getAuditorUrl()).openConnection();
                if (c instanceof HttpsURLConnection && nodeConfiguration.isAuditorSkipCertificateCheck()) {
                    ((HttpsURLConnection) c).setSSLSocketFactory(createSSLSocketFactory());
                    ((HttpsURLConnection) c).setHostnameVerifier((s, sslSession) -> true);
                }
                c.setConnectTimeout(nodeConfiguration.getAuditorTimeout());
                c.setRequestMethod("POST");
                c.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
                final String token = nodeConfiguration.getAuditorToken();
                // The token header is added only for a non-empty token.
                if (token != null && !token.isEmpty()) {
                    c.setRequestProperty("X-Auditor-Token", token);
                }
                // Fixed-length mode has to be set before getOutputStream, and exactly data.length
                // bytes must then be written. The length counts UTF-8 bytes, not characters: "é"
                // is one char but two bytes.
                c.setFixedLengthStreamingMode(data.length);
                c.setDoOutput(true);
                try (OutputStream os = c.getOutputStream()) {
                    os.write(data);
                }
                // Reading the status waits for the reply. Any code other than 200, including 201
                // or 204, is logged as unexpected.
                final int responseCode = c.getResponseCode();
                if (responseCode != 200) {
                    final String responseMessage = c.getResponseMessage();
                    logger.warn("Received unexpected response to audit request: " + responseCode + " - " + responseMessage);
                }
            } catch (Exception e) {
                logger.warn("Error while sending audit event: ", e);
            }
        });
        thread.start();
    }

    // Socket factory accepting every server certificate; used only when certificate checking is switched off
    private SSLSocketFactory createSSLSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        if (_sslSocketFactory == null) {
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new X509TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, new SecureRandom());
            _sslSocketFactory = sslContext.getSocketFactory();
        }
        return _sslSocketFactory;
    }

    /**
     * Prefixes every line of data with the given number of spaces and joins the lines with "\n",
     * adding no trailing newline; callers append it. For example, "<a>\n<b/>" with 2 becomes "
     * <a>\n  <b/>". An empty string appends nothing, and "\r\n" or "\r" line ends come out as
     * "\n".
     */
    private void appendWithIndentation(StringBuilder builder, String data, int indentation) throws IOException {
        final BufferedReader reader = new BufferedReader(new StringReader(data));
        boolean first = true;
        String line;
        while ((line = reader.readLine()) != null) {
            if (!first) {
                builder.append("\n");
            }
            first = false;
            builder.append(StringUtils.repeat(" ", indentation));
            builder.append(line);
        }
    }

    /**
     * Closing the GZIPOutputStream at the end of the try block writes the gzip trailer, so
     * toByteArray must be called after the block, not inside it.
     */
    private byte[] zip(final byte[] data) throws IOException {
        final byte[] buffer = new byte[2048];
        final ByteArrayInputStream in = new ByteArrayInputStream(data);
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(byteArrayOutputStream)) {
            int num;
            while ((num = in.read(buffer)) != -1) {
                out.write(buffer, 0, num);
            }
        }
        return byteArrayOutputStream.toByteArray();
    }

}
