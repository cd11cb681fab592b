/*
 * Turns engine and solution deployment events into XML audit documents and posts them to the
 * configured auditor URL. Each public audit method maps its inputs to a target, deployment holders
 * and attributes, then calls assembleAuditEventXml, which uses the deployment and attribute
 * helpers, and hands the text to sendAudit. Large free-text fields are gzipped and Base64-encoded
 * before they enter the XML. Each event is sent on its own new thread, and failures while building
 * or sending are logged rather than thrown.
 */
package com.sysazo.config.auditor;

import com.sysazo.config.api.Deployment;
import com.sysazo.config.api.EngineGround;
import com.sysazo.config.api.Solution;
import com.sysazo.config.api.UserInfo;
import com.sysazo.config.auditor.api.Attribute;
import com.sysazo.config.auditor.api.AttributeType;
import com.sysazo.config.auditor.api.DeploymentsAuditorConfiguration;
import com.sysazo.config.auditor.api.EngineTarget;
import com.sysazo.config.auditor.api.KubernetesTarget;
import com.sysazo.config.auditor.api.Target;
import com.sysazo.config.utils.DOMUtils;
import com.sysazo.config.utils.StringUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeploymentsAuditorClientImpl implements DeploymentsAuditorClient {
    private static final Logger logger = LoggerFactory.getLogger(DeploymentsAuditorClientImpl.class);

    private final DeploymentsAuditorConfiguration configuration;
    /**
     * Created on the first HTTPS send that skips certificate checks and cached here, so later
     * sends reuse the same factory instead of initialising a new TLS context.
     */
    private SSLSocketFactory sslSocketFactory;

    DeploymentsAuditorClientImpl(DeploymentsAuditorConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Audits an action with no deployments or attributes. A null engine gives a null target and so
     * no target element, and a null user becomes an empty UserInfo so getXml can still be called.
     * Any exception while building is logged at warn and not rethrown.
     */
    @Override
    public void auditSimpleDeploymentAction(DeploymentsAuditorActions action, EngineGround engine, UserInfo userInfo) {
        logger.debug("Going to audit simple deployment action '{}'", action);

        var target = engineGroundToTarget(engine);
        try {
            String auditXml = assembleAuditEventXml(action, target, null, null,
                    userInfo != null ? userInfo : new UserInfo());

            sendAudit(auditXml);
        } catch (Exception e) {
            logger.warn("Error while preparing audit event: ", e);
        }
    }

    /**
     * Audits one engine deployment as ENGINE_DEPLOY. The holder has no solution, so the deployment
     * detail leaves out the containerImage element; build errors are logged, not thrown.
     */
    @Override
    public void auditDeployment(EngineGround engine, Deployment deployment, UserInfo userInfo) {
        logger.debug("Going to audit engine deployment ('{}')", deployment.getName());

        var target = engineGroundToTarget(engine);
        try {
            String auditXml = assembleAuditEventXml(DeploymentsAuditorActions.ENGINE_DEPLOY, target,
                    List.of(new DeploymentHolder(deployment)), null, userInfo != null ? userInfo : new UserInfo());

            sendAudit(auditXml);
        } catch (Exception e) {
            logger.warn("Error while preparing audit event: ", e);
        }
    }

    /**
     * Audits a solution rollout as SOLUTION_DEPLOY. Every deployment of the solution is paired
     * with it, so each detail gets a containerImage. Two attributes are added: the strategy as
     * plain text and the solution YAML as a blob, which the attribute builder gzips and
     * Base64-encodes.
     */
    @Override
    public void auditSolutionDeployment(Solution solution, KubernetesTarget target,
            String deploymentStrategy, UserInfo userInfo) {
        logger.debug("Going to audit solution deployment ({})", solution.getName());
        try {
            List<DeploymentHolder> deployments = solution.getDeployments().stream()
                    .map((dep) -> new DeploymentHolder(dep, solution)).collect(Collectors.toList());
            List<Attribute> attributes = new ArrayList<>();
            attributes.add(new Attribute("deployment_strategy", AttributeType.STRING, deploymentStrategy));
            attributes.add(new Attribute("kubernetes_yaml", AttributeType.BLOB, solution.getYaml()));

            String auditXml = assembleAuditEventXml(DeploymentsAuditorActions.SOLUTION_DEPLOY, target, deployments,
                    attributes, userInfo != null ? userInfo : new UserInfo());

            sendAudit(auditXml);
        } catch (Exception e) {
            logger.warn("Error while preparing audit event: ", e);
        }
    }

    /**
     * Builds the event in a fixed order: nodeId, timestamp in epoch milliseconds, action name,
     * user XML, optional target, then optional deployments and attributes blocks. A null or empty
     * list skips its wrapper element entirely. Each child ends with a newline, but the closing
     * event tag does not.
     */
    private String assembleAuditEventXml(DeploymentsAuditorActions action, Target target,
            List<DeploymentHolder> deployments, List<Attribute> attributes, UserInfo userInfo)
            throws IOException {

        StringBuilder builder = new StringBuilder();

        builder.append("<event>").append("\n");
        builder.append("  ").append("<nodeId>").append(configuration.getNodeId()).append("</nodeId>").append("\n");
        builder.append("  ").append("<timestamp>").append(System.currentTimeMillis()).append("</timestamp>")
                .append("\n");
        builder.append("  ").append("<action>").append(action.name()).append("</action>").append("\n");

        // The user XML may span several lines, and each line is indented by two spaces. The helper
        // adds no trailing newline, so one is appended here.
        appendWithIndentation(builder, userInfo.getXml(), 2);
        builder.append("\n");

        if (target != null) {
            var targetXml = target.toXml();
            builder.append(targetXml).append("\n");
        }

        if (deployments != null && !deployments.isEmpty()) {
            builder.append("  ").append("<deployments>").append("\n");
            for (DeploymentHolder deploymentHolder : deployments) {
                var deploymentXml = assembleDeploymentDetailXml(deploymentHolder);
                builder.append(deploymentXml).append("\n");
            }
            builder.append("  ").append("</deployments>").append("\n");
        }

        if (attributes != null && !attributes.isEmpty()) {
            builder.append("  ").append("<attributes>").append("\n");
            for (Attribute attribute : attributes) {
                var attributeXml = assembleAttributeDetailXml(attribute);
                builder.append(attributeXml).append("\n");
            }
            builder.append("  ").append("</attributes>").append("\n");
        }

        builder.append("</event>");

        return builder.toString();
    }

    /**
     * Produces one indented deployment element. Id, name and release name go through escapeXml; a
     * null value there comes back as null, and StringBuilder writes the literal text null.
     */
    private String assembleDeploymentDetailXml(DeploymentHolder deploymentHolder)
            throws IOException {
        Deployment deployment = deploymentHolder.getDeployment();
        Solution solution = deploymentHolder.getSolution();

        String id = deployment.getId();
        String name = deployment.getName();
        String releaseName = deployment.getReleaseName();
        String javaOpts = deployment.getJavaOpts();
        String config = deployment.getConfig();
        String profile = deployment.getProfile();

        // A null or empty javaOpts, config or profile becomes an empty element. Otherwise the text
        // is gzipped and Base64-encoded, and its alphabet of letters, digits, plus, slash and
        // equals needs no XML escaping.
        String javaOptsB64 = "";
        if (javaOpts != null && !javaOpts.isEmpty()) {
            javaOptsB64 = encodeToB64ZipString(javaOpts);
        }

        String configB64 = "";
        if (config != null && !config.isEmpty()) {
            configB64 = encodeToB64ZipString(config);
        }

        String profileB64 = "";
        if (profile != null && !profile.isEmpty()) {
            profileB64 = encodeToB64ZipString(profile);
        }

        StringBuilder builder = new StringBuilder();

        builder.append("    ").append("<deployment>").append("\n");
        builder.append("      ").append("<id>").append(escapeXml(id)).append("</id>").append("\n");
        builder.append("      ").append("<name>").append(escapeXml(name)).append("</name>").append("\n");
        builder.append("      ").append("<releaseName>").append(escapeXml(releaseName)).append("</releaseName>")
                .append("\n");

        // Only holders built with a solution, as in solution deployments, get this element; the
        // URL's toString is written as is.
        if (solution != null) {
            builder.append("      ").append("<containerImage>").append(solution.getContainerImageURL().toString())
                    .append("</containerImage>").append("\n");
        }

        builder.append("      ").append("<javaOpts>").append(javaOptsB64).append("</javaOpts>").append("\n");
        builder.append("      ").append("<config>").append(configB64).append("</config>").append("\n");
        builder.append("      ").append("<profile>").append(profileB64).append("</profile>").append("\n");

        builder.append("    ").append("</deployment>");

        return builder.toString();
    }

    /**
     * Renders an attribute as an element whose name and type sit in XML attributes and whose value
     * is the element body. The type is the lower-cased string form of the attribute type.
     */
    private String assembleAttributeDetailXml(Attribute attribute) throws IOException {
        String name = attribute.getName();
        String type = attribute.getType().toString().toLowerCase();
        String value = attribute.getValue();

        // Blob values are gzipped and Base64-encoded first. A null blob value makes getBytes throw
        // a NullPointerException, which the calling audit method logs. A null non-blob value is
        // written as the text null.
        if (attribute.getType() == AttributeType.BLOB) {
            value = encodeToB64ZipString(value);
        }

        StringBuilder sb = new StringBuilder();

        sb.append("    ").append("<attribute");
        sb.append(" ").append("name=").append("\"").append(name).append("\"");
        sb.append(" ").append("type=").append("\"").append(type).append("\"");
        sb.append(">").append("\n");
        sb.append("      ").append(escapeXml(value)).append("\n");
        sb.append("    ").append("</attribute>");

        return sb.toString();
    }

    /**
     * Copies the engine's id, external id and name into an EngineTarget. A null engine maps to
     * null, which the event builder treats as having no target.
     */
    private EngineTarget engineGroundToTarget(EngineGround engine) {
        return engine == null ? null : new EngineTarget(engine.getEngineId(), engine.getExternalId(), engine.getName());
    }

    /**
     * When auditing is disabled, the payload is only logged at trace level and no thread is
     * started. Otherwise each call starts its own thread and returns at once. Callers never see
     * delivery errors, and events sent close together may arrive out of order.
     */
    private void sendAudit(String auditXml) {
        if (!configuration.isEnabled()) {
            logger.debug("Discarding audit, auditor is disabled");
            logger.trace("Payload: {}", auditXml);
            return;
        }

        var thread = new Thread(() -> {
            try {
                var data = auditXml.getBytes(StandardCharsets.UTF_8);

                var c = (HttpURLConnection) new URL(configuration.getUrl()).openConnection();
                // A custom socket factory and hostname verifier are installed only when the URL
                // opened an HTTPS connection and the configuration asks to skip certificate
                // checks. Plain HTTP and ordinary HTTPS keep the defaults.
                if (c instanceof javax.net.ssl.HttpsURLConnection && configuration.isSkipCertificateCheck()) {
                    ((javax.net.ssl.HttpsURLConnection) c).setSSLSocketFactory(createSSLSocketFactory());
                    ((javax.net.ssl.HttpsURLConnection) c).setHostnameVerifier((s, sslSession) -> true);
                }
                c.setConnectTimeout(configuration.getTimeout());
                c.setRequestMethod("POST");
                c.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");

                var token = configuration.getToken();
                if (token != null && !token.isEmpty()) {
                    c.setRequestProperty("X-Auditor-Token", token);
                }

                // The declared length is the UTF-8 byte count, not the character count, so a
                // payload with multi-byte characters is sized correctly. Fixed-length mode must be
                // set before getOutputStream is called.
                c.setFixedLengthStreamingMode(data.length);
                c.setDoOutput(true);

                try (var os = c.getOutputStream()) {
                    os.write(data);
                    os.flush();
                }

                // Any status other than 200 is logged at warn, including other 2xx codes such as
                // 201; the response body is not read.
                int responseCode = c.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    var responseMessage = c.getResponseMessage();
                    logger.warn("Received unexpected response to audit request: {} - {}", responseCode,
                            responseMessage);
                }

                c.disconnect();
            } catch (Exception e) {
                logger.warn("Error while sending audit event: ", e);
            }
        });

        thread.start();
    }

    /**
     * Lazily creates the TLS socket factory used when certificate checks are skipped, and caches
     * it in the field. The context is initialised only on the first such send and reused
     * afterwards.
     */
    private SSLSocketFactory createSSLSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        if (sslSocketFactory == null) {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new X509TrustManager[] {
                    new X509TrustManager() {

                        @Override
                        public void checkClientTrusted(X509Certificate[] chain, String authType)
                                throws CertificateException {
                            /* Accepts every certificate */ }

                        @Override
                        public void checkServerTrusted(X509Certificate[] chain, String authType)
                                throws CertificateException {
                            /* Accepts every certificate */ }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return new X509Certificate[0];
                        }
                    } }, new SecureRandom());

            sslSocketFactory = context.getSocketFactory();
        }

        return sslSocketFactory;
    }

    /**
     * Appends each line of data prefixed by the given number of spaces, joining lines with a
     * newline but adding none at the end. For example, the two lines a and b with indentation 2
     * give two spaces, a, a newline, two spaces, b. Empty data appends nothing, and a trailing
     * newline is dropped by readLine.
     */
    private void appendWithIndentation(StringBuilder builder, String data, int indentation) throws IOException {
        var reader = new BufferedReader(new StringReader(data));
        String line;

        boolean first = true;
        while ((line = reader.readLine()) != null) {
            if (!first) {
                builder.append("\n");
            }
            first = false;

            builder.append(StringUtils.repeat(" ", indentation));
            builder.append(line);
        }
    }

    private byte[] zip(byte[] data) throws IOException {
        var buffer = new byte[2048];
        var in = new ByteArrayInputStream(data);
        var byteArrayOutputStream = new ByteArrayOutputStream();
        try (var out = new GZIPOutputStream(byteArrayOutputStream)) {
            int num;
            while ((num = in.read(buffer)) != -1) {
                out.write(buffer, 0, num);
            }
        }
        // The try block has already closed the GZIP stream, which writes the gzip trailer; reading
        // the bytes before that close would return an incomplete archive.
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Encodes text as UTF-8, gzips it through a 2048-byte copy buffer and returns standard Base64.
     * It is used for javaOpts, config, profile and blob attribute values.
     */
    private String encodeToB64ZipString(String data) throws IOException {
        var profileBytes = data.getBytes(StandardCharsets.UTF_8);
        var profileZip = zip(profileBytes);
        var b64 = Base64.getEncoder().encodeToString(profileZip);
        return b64;
    }

    /**
     * Null stays null and is handed back to StringBuilder unchanged; other text is converted by
     * DOMUtils.stringToEntity.
     */
    private static String escapeXml(String s) {
        if (s == null) {
            return null;
        }
        return DOMUtils.stringToEntity(s);
    }

}
