/*
 * Builds and sends one SMTP email through JavaMail. The constructor turns a Settings object into
 * session properties and an optional password authenticator. It then prefills a MimeMessage with
 * sender, recipients, reply-to and subject from those settings. The setters change that same
 * message, while setBody and addAttachment collect body parts. sendMail packs the body and then
 * the attachments into a multipart, stamps the date and sends it over a newly connected transport.
 * The authenticator reads the username and password from settings when credentials are requested.
 */
package com.sysazo.config.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

public class Mailer {

    private final Settings settings;
    private Session session;
    private MimeBodyPart body = new MimeBodyPart();
    private List<MimeBodyPart> attachments = new ArrayList<>();
    private MimeMessage message;

    public Mailer(Settings settings) throws MessagingException {
        // Makes the loader of Mailer the context class loader of the calling thread, so lookups
        // done through the context loader find the mail classes; the change stays on the thread
        // after the constructor returns.
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
        this.settings = settings;
        // getInstance returns a new session, so each Mailer uses its own properties and
        // authenticator.
        session = Session.getInstance(
                buildProperties(),
                buildAuthenticator());
        // Must run after session is assigned, since the message is created against it.
        message = buildMessage();
    }

    public Settings getSettings() {
        return settings;
    }

    public void setFrom(String from) throws MessagingException {
        message.setFrom(new InternetAddress(from));
    }

    public Address[] getFrom() throws MessagingException {
        return message.getFrom();
    }

    /**
     * The string is parsed as an address list, so several comma-separated recipients can be given,
     * and it replaces any TO recipients taken from Settings.
     */
    public void setTo(String to) throws MessagingException {
        message.setRecipients(Message.RecipientType.TO, to);
    }

    public Address[] getTo() throws MessagingException {
        return message.getRecipients(Message.RecipientType.TO);
    }

    public void setBccTo(String to) throws MessagingException {
        message.setRecipients(Message.RecipientType.BCC, to);
    }

    /**
     * Unlike setBccTo, this appends one address to the existing BCC recipients instead of
     * replacing them.
     */
    public void addBccTo(String to) throws MessagingException {
        message.addRecipient(Message.RecipientType.BCC, new InternetAddress(to));
    }

    public Address[] getBcc() throws MessagingException {
        return message.getRecipients(Message.RecipientType.BCC);
    }

    public void setReplyTo(String replyTo) throws MessagingException {
        message.setReplyTo(new InternetAddress[]{new InternetAddress(replyTo)});
    }

    public Address[] getReplyTo() throws MessagingException {
        return message.getReplyTo();
    }

    public void setSubject(String subject) throws MessagingException {
        message.setSubject(subject);
    }

    public String getSubject() throws MessagingException {
        return message.getSubject();
    }

    public void setBody(String body) throws MessagingException {
        setBody(body, false);
    }

    public void setBody(String body, boolean isHtml) throws MessagingException {
        final String type;
        if (isHtml) {
            type = "text/html";
        } else {
            type = "text/plain";
        }
        // The charset is appended to the MIME type, so setBody(x, true) gives "text/html;
        // charset=utf-8".
        this.body.setContent(body, type + "; charset=utf-8");
    }

    /**
     * Attachments accumulate in the order added, and each one is included on every sendMail call.
     */
    public void addAttachment(String filename, String mimeType, byte[] data) throws MessagingException {
        final DataSource source = new ByteArrayDataSource(data, mimeType);
        MimeBodyPart attachment = new MimeBodyPart();
        attachment.setDataHandler(new DataHandler(source));
        attachment.setFileName(filename);
        attachments.add(attachment);
    }

    private Properties buildProperties() {
        Properties props = new Properties();
        // SSL and STARTTLS pick the usual ports 465 and 587; NORMAL or null adds neither setting.
        if (settings.smtpTransportType != null) {
            if (settings.smtpTransportType.equals(TransportType.SSL)) {
                props.put("mail.smtp.ssl.enable", "true");
                props.put("mail.smtp.port", "465");
            } else if (settings.smtpTransportType.equals(TransportType.STARTTLS)) {
                props.put("mail.smtp.starttls.enable", "true");
                props.put("mail.smtp.port", "587");
            }
        }
        if (settings.smtpHostname != null && !settings.smtpHostname.isEmpty()) {
            props.put("mail.smtp.host", settings.smtpHostname);
        }
        // Put after the transport defaults so an explicit port wins: STARTTLS with smtpPort "2525"
        // connects on 2525.
        if (settings.smtpPort != null && !settings.smtpPort.isEmpty()) {
            props.put("mail.smtp.port", settings.smtpPort);
        }
        // Authentication is switched on exactly when a non-empty username is set, the same test
        // buildAuthenticator uses.
        if (settings.smtpUsername != null && !settings.smtpUsername.isEmpty()) {
            props.put("mail.smtp.auth", "true");
        }
        return props;
    }

    private Authenticator buildAuthenticator() {
        if (settings.smtpUsername != null && !settings.smtpUsername.isEmpty()) {
            return new Authenticator() {

                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(settings.smtpUsername, settings.smtpPassword);
                }
            };
        }
        // Without an authenticator and without mail.smtp.auth, the session connects with no
        // credentials.
        return null;
    }

    private MimeMessage buildMessage() throws MessagingException {
        final MimeMessage message = new MimeMessage(session);
        if (settings.from != null && !settings.from.isEmpty()) {
            message.setFrom(new InternetAddress(settings.from));
        }
        if (settings.to != null && !settings.to.isEmpty()) {
            message.setRecipients(MimeMessage.RecipientType.TO, settings.to);
        }
        if (settings.replyTo != null && !settings.replyTo.isEmpty()) {
            message.setReplyTo(new InternetAddress[]{new InternetAddress(settings.replyTo)});
        }
        if (settings.subject != null && !settings.subject.isEmpty()) {
            message.setSubject(settings.subject);
        }
        return message;
    }

    public void sendMail() throws MessagingException {
        Multipart multipart = new MimeMultipart();
        multipart.addBodyPart(body);
        for (MimeBodyPart attachment : attachments) {
            multipart.addBodyPart(attachment);
        }
        // The multipart is rebuilt on each call, reusing the same body part object and all
        // attachments collected so far.
        message.setContent(multipart);
        message.setSentDate(new Date());
        // saveChanges updates headers such as Content-Type and Message-ID from the new content
        // before it is sent.
        message.saveChanges();
        // The transport connects with the host, port and authenticator held by the session, and
        // getAllRecipients gathers the TO, CC and BCC addresses.
        Transport transport = session.getTransport("smtp");
        transport.connect();
        transport.sendMessage(message, message.getAllRecipients());
        transport.close();
    }

    /**
     * Holds SMTP connection data and default message fields; each setter just stores its value for
     * Mailer to read.
     */
    public static class Settings {

        private TransportType smtpTransportType;
        private String smtpHostname;
        private String smtpPort;
        private String smtpUsername;
        private String smtpPassword;
        private String bcc;
        private String from;
        private String to;
        private String replyTo;
        private String subject;

        public void setSmtpTransportType(TransportType smtpTransportType) {
            this.smtpTransportType = smtpTransportType;
        }

        public TransportType getSmtpTransportType() {
            return smtpTransportType;
        }

        public void setSmtpHostname(String hostname) {
            this.smtpHostname = hostname;
        }

        public String getSmtpHostname() {
            return smtpHostname;
        }

        public void setSmtpPort(String port) {
            this.smtpPort = port;
        }

        public String getSmtpPort() {
            return smtpPort;
        }

        public void setSmtpUsername(String username) {
            this.smtpUsername = username;
        }

        public String getSmtpUsername() {
            return smtpUsername;
        }

        public void setSmtpPassword(String password) {
            this.smtpPassword = password;
        }

        public String getSmtpPassword() {
            return smtpPassword;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getFrom() {
            return from;
        }

        public void setTo(String to) {
            this.to = to;
        }

        public String getTo() {
            return to;
        }

        public void setReplyTo(String replyTo) {
            this.replyTo = replyTo;
        }

        public String getReplyTo() {
            return replyTo;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getSubject() {
            return subject;
        }

        public String getBcc() {
            return bcc;
        }

        public void setBcc(String bcc) {
            this.bcc = bcc;
        }
    }

    public enum TransportType {
        NORMAL,
        SSL,
        STARTTLS;

        /**
         * Matching ignores case because the value is upper-cased, so "starttls" gives STARTTLS;
         * null or empty gives null, and an unknown name makes valueOf throw
         * IllegalArgumentException.
         */
        public static TransportType fromString(String value) {
            if (value == null || value.isEmpty()) {
                return null;
            }
            return TransportType.valueOf(value.toUpperCase());
        }
    }
}
