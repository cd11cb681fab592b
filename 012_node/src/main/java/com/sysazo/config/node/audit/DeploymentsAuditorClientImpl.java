/*
 * Reports engine actions to an HTTP endpoint as XML events. Each public method builds an event
 * string, optionally with a deployment block whose java opts, config and profile are gzipped and
 * Base64 encoded, and passes it to sendAudit. sendAudit POSTs it on a new thread. Failures while
 * building or sending are logged as warnings and never reach the caller. The connection settings
 * are final; the only mutable state is the socket factory cached for certificate skipping.
 */
package com.sysazo.config.node.audit;

import com.sysazo.config.api.Deployment;
import com.sysazo.config.api.EngineGround;
import com.sysazo.config.api.UserInfo;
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
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class DeploymentsAuditorClientImpl implements DeploymentsAuditorClient {
    private final static Logger logger = Logger.getLogger(DeploymentsAuditorClientImpl.class.getName());

    private final String url;
    private final String token;
    private final String nodeId;
    /**
     * Passed only to setConnectTimeout, so it is in milliseconds and limits connecting, not the
     * wait for the response.
     */
    private final int timeout;
    private final boolean skipCertificateCheck;

    /**
     * Created on the first HTTPS send with skipCertificateCheck set, then reused by every later
     * send of this instance.
     */
    private SSLSocketFactory _sslSocketFactory;

    public DeploymentsAuditorClientImpl(String url, String token, String nodeId, int timeout, boolean skipCertificateCheck) {
        this.url = url;
        this.token = token;
        this.nodeId = nodeId;
        this.timeout = timeout;
        this.skipCertificateCheck = skipCertificateCheck;
    }

    @Override
    public void auditSimpleDeploymentAction(final DeploymentsAuditorActions action, final EngineGround engine, final UserInfo userInfo) {
        try {
            // A null userInfo is replaced by an empty UserInfo because assembleAuditEventXml calls
            // getXml on it; the null extra data means the event gets no deployment block.
            String auditXml = assembleAuditEventXml(action, engine, userInfo != null ? userInfo : new UserInfo(), null);
            sendAudit(auditXml);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error while preparing audit event: ", e);
        }
    }

    @Override
    public void auditDeployment(final EngineGround engine, final Deployment deployment, final UserInfo userInfo) {
        try {
            // Assembles deployment detail XML, then assembles the whole audit event XML and sends it.
            String deploymentDetail = assembleDeploymentDetailXml(deployment);
            // The detail block is built before anything is sent, so a failure in it, such as while
            // zipping, means no event is sent at all; the action is always ENGINE_DEPLOY.
            String auditXml = assembleAuditEventXml(DeploymentsAuditorActions.ENGINE_DEPLOY, engine, userInfo != null ? userInfo : new UserInfo(), deploymentDetail);
            sendAudit(auditXml);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error while preparing audit event: ", e);
        }
    }

    /**
     * Assembles the audit event XML.
     * @return Assembled audit event XML.
     * @throws IOException
     */
    private String assembleAuditEventXml(final DeploymentsAuditorActions action, final EngineGround engine, final UserInfo userInfo, String extraData) throws IOException {
        StringBuilder builder = new StringBuilder();

        builder.append("<event>\n");
        builder.append("  <nodeId>").append(nodeId).append("</nodeId>\n");
        // Epoch milliseconds at the moment the XML is assembled, not when the background thread
        // sends it.
        builder.append("  <timestamp>").append(System.currentTimeMillis()).append("</timestamp>\n");
        builder.append("  <action>").append(action.name()).append("</action>\n");

        // Every line of the user XML gets two spaces of indentation; appendWithIndentation adds no
        // final newline, hence the next append.
        appendWithIndentation(builder, userInfo.getXml(), 2);
        builder.append("\n");

        // A null engine leaves out the whole engine element and the event still carries node,
        // time, action and user.
        if(engine != null) {
            builder.append("  <engine>\n");
            builder.append("    <engineId>").append(engine.getEngineId()).append("</engineId>\n");
            // externalId, engineName and releaseName go through DOMUtils.stringToEntity, while
            // nodeId above and engineId are appended as they are.
            builder.append("    <externalId>").append(DOMUtils.stringToEntity(engine.getExternalId())).append("</externalId>\n");
            builder.append("    <engineName>").append(DOMUtils.stringToEntity(engine.getName())).append("</engineName>\n");
            builder.append("    <releaseName>").append(DOMUtils.stringToEntity(engine.getReleaseName())).append("</releaseName>\n");
            builder.append("  </engine>\n");
        }

        // Deployment detail is nested with the same two-space indentation, giving lines such as "
        // <config>...".
        if(extraData != null) {
            appendWithIndentation(builder, extraData, 2);
            builder.append("\n");
        }

        builder.append("</event>");

        return builder.toString();
    }

    /**
     * Assembles the XML with deployment details.
     * @return Assembled deployment detail XML.
     * @throws IOException
     */
    private String assembleDeploymentDetailXml(Deployment deployment) throws IOException {
        String javaOpts = deployment.getJavaOpts();
        String config = deployment.getConfig();
        String profile = deployment.getProfile();

        // A null or empty value stays an empty string, so the element is still written but empty,
        // for example <javaOpts></javaOpts>.
        String javaOptsB64 = "";
        if (javaOpts != null && !javaOpts.isEmpty()) {
            byte[] javaOptsBytes = javaOpts.getBytes(StandardCharsets.UTF_8);
            byte[] javaOptsZip = zip(javaOptsBytes);
            javaOptsB64 = Base64.getEncoder().encodeToString(javaOptsZip);
        }

        String configB64 = "";
        if (config != null && !config.isEmpty()) {
            byte[] configBytes = config.getBytes(StandardCharsets.UTF_8);
            byte[] configZip = zip(configBytes);
            configB64 = Base64.getEncoder().encodeToString(configZip);
        }

        String profileB64 = "";
        if (profile != null && !profile.isEmpty()) {
            byte[] profileBytes = profile.getBytes(StandardCharsets.UTF_8);
            byte[] profileZip = zip(profileBytes);
            profileB64 = Base64.getEncoder().encodeToString(profileZip);
        }

        StringBuilder builder = new StringBuilder();
        builder.append("<deployment>\n");
        builder.append("  <javaOpts>").append(javaOptsB64).append("</javaOpts>\n");
        builder.append("  <config>").append(configB64).append("</config>\n");
        builder.append("  <profile>").append(profileB64).append("</profile>\n");
        builder.append("</deployment>");

        return builder.toString();
    }

    /**
     * Sends the audit XML to the auditor. This is an asynchronous operation.
     */
    private void sendAudit(String auditXml) {
        // Each event gets its own new thread and the caller returns at once; sends of separate
        // events may therefore finish in any order.
        Thread thread = new Thread(() -> {
            try {
                byte[] data = auditXml.getBytes(StandardCharsets.UTF_8);

                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                // The flag only matters for HTTPS URLs; on a plain HTTP connection it is ignored.
                if (c instanceof HttpsURLConnection && skipCertificateCheck) {
                    ((HttpsURLConnection) c).setSSLSocketFactory(createSSLSocketFactory());
                    ((HttpsURLConnection) c).setHostnameVerifier((s, sslSession) -> true);
                }
                c.setConnectTimeout(timeout);
                c.setRequestMethod("POST");
                c.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
                // The header is sent only for a non-empty token; the node configuration reads a
                // missing token as an empty string.
                if (token != null && !token.isEmpty()) c.setRequestProperty("X-Auditor-Token", token);
                // The fixed length is the UTF-8 byte count, which may exceed the character count:
                // "é" is one char but two bytes.
                c.setFixedLengthStreamingMode(data.length);
                c.setDoOutput(true);

                try (OutputStream os = c.getOutputStream()) {
                    os.write(data);
                }

                // Reading the response code completes the exchange; any code but 200, including
                // 201 or 204, is logged as a warning.
                int responseCode = c.getResponseCode();

                if (responseCode != HttpURLConnection.HTTP_OK) {
                    String responseMessage = c.getResponseMessage();
                    logger.warning("Received unexpected response to audit request: " + responseCode + " - " + responseMessage);
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, "Error while sending audit event: ", e);
            }
        });
        thread.start();
    }

    /**
     * Creates the SSL socket factory.
     * The created factory doesn't verify certificates!
     * @return The socket factory.
     */
    private SSLSocketFactory createSSLSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        // Built once per client instance; later calls return the cached factory.
        if (_sslSocketFactory == null) {
            var context = SSLContext.getInstance("TLS");

            // The trust manager's check methods are empty, so no certificate chain is rejected,
            // and it lists no accepted issuers.
            context.init(null, new X509TrustManager[] {
                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(java.security.cert.X509Certificate[] cert, String type) throws CertificateException {

                    }

                    @Override
                    public void checkServerTrusted(java.security.cert.X509Certificate[] cert, String type) throws CertificateException {

                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                }
            }, new java.security.SecureRandom());

            _sslSocketFactory = context.getSocketFactory();
        }

        return _sslSocketFactory;
    }

    /**
     * Appends data string to the builder with indentation on each line.
     * @throws IOException
     */
    private void appendWithIndentation(StringBuilder builder, String data, int indentation) throws IOException {
        // readLine splits on \n, \r or \r\n and drops the terminator, so lines are rejoined with
        // \n, a trailing newline adds no empty line, and empty data appends nothing; "a\nb" with
        // indentation 2 gives "  a\n  b".
        BufferedReader reader = new BufferedReader(new StringReader(data));

        String line;
        boolean first = true;
        while ((line = reader.readLine()) != null) {
            if(!first) builder.append("\n");
            first = false;
            builder.append(StringUtils.repeat(" ", indentation));
            builder.append(line);
        }
    }

    /**
     * Copies the input through a 2048-byte buffer into a GZIP stream; callers only pass non-empty
     * text, so empty input does not occur.
     */
    private byte[] zip(byte[] data) throws IOException {
        byte[] buffer = new byte[2048];

        ByteArrayInputStream in = new ByteArrayInputStream(data);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try(GZIPOutputStream out = new GZIPOutputStream(byteArrayOutputStream)){

            int num;
            while ((num = in.read(buffer)) != -1) {
                out.write(buffer, 0, num);
            }
        }

        // the GZIP stream has to be closed first so that its trailer is written
        return byteArrayOutputStream.toByteArray();
    }
}
