package com.sysazo.config.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.DummySSLServerSocketFactory;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/**
 * GreenMail offers plain SMTP and SMTPS but no STARTTLS, so Mailer's STARTTLS type is not tested.
 */
class MailerTest {

    private static SSLContext originalSslContext;

    @BeforeAll
    static void trustGreenMailCertificate() throws Exception {
        // GreenMail's SMTPS uses its own certificate, so the default SSL context is set to trust
        // its key store; the previous default is kept for restoring.
        originalSslContext = SSLContext.getDefault();
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(((DummySSLServerSocketFactory) DummySSLServerSocketFactory.getDefault()).getKeyStore());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
        // setDefault is JVM-wide, so other tests in this JVM see this context until
        // restoreSslContext runs.
        SSLContext.setDefault(sslContext);
    }

    @AfterAll
    static void restoreSslContext() {
        SSLContext.setDefault(originalSslContext);
    }

    @ParameterizedTest
    @EnumSource(value = Mailer.TransportType.class, names = {"NORMAL", "SSL"})
    void sendsBodyAndAttachment(Mailer.TransportType transportType) throws Exception {
        String protocol = transportType == Mailer.TransportType.SSL ? ServerSetup.PROTOCOL_SMTPS : ServerSetup.PROTOCOL_SMTP;
        // Port 0 with dynamicPort lets GreenMail pick a free port; the real one is read back
        // below.
        GreenMail greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", protocol).dynamicPort());
        greenMail.start();
        try {
            // The SMTPS and SMTP servers report their ports separately.
            int port = transportType == Mailer.TransportType.SSL ? greenMail.getSmtps().getPort() : greenMail.getSmtp().getPort();
            Mailer.Settings settings = new Mailer.Settings();
            settings.setSmtpTransportType(transportType);
            settings.setSmtpHostname("127.0.0.1");
            settings.setSmtpPort(String.valueOf(port));
            settings.setFrom("sender@example.org");
            settings.setTo("receiver@example.org");
            settings.setSubject("Report " + transportType);

            Mailer mailer = new Mailer(settings);
            mailer.setBody("Body text");
            byte[] attachment = "attached data".getBytes(StandardCharsets.UTF_8);
            mailer.addAttachment("report.txt", "text/plain", attachment);
            mailer.sendMail();

            // Waits up to 5 seconds for one message.
            assertTrue(greenMail.waitForIncomingEmail(5000, 1));
            // GreenMail hands over jakarta.mail messages; the raw message is read back with the
            // javax.mail API that Mailer uses, whose content handlers are on the class path.
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            greenMail.getReceivedMessages()[0].writeTo(raw);
            MimeMessage received = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(raw.toByteArray()));
            assertEquals("Report " + transportType, received.getSubject());
            assertEquals("sender@example.org", received.getFrom()[0].toString());
            // Body and attachment arrive as a two-part multipart, body first.
            MimeMultipart multipart = (MimeMultipart) received.getContent();
            assertEquals(2, multipart.getCount());
            assertEquals("Body text", multipart.getBodyPart(0).getContent());
            BodyPart attachmentPart = multipart.getBodyPart(1);
            assertEquals("report.txt", attachmentPart.getFileName());
            assertArrayEquals(attachment, attachmentPart.getInputStream().readAllBytes());
        } finally {
            // Stopped in finally so a failed assertion still frees the port.
            greenMail.stop();
        }
    }
}
