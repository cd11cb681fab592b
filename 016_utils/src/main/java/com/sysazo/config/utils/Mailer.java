/*
 * Sends one SMTP email described by a Settings object. The constructor turns Settings into session
 * properties, an optional authenticator and a MimeMessage carrying whichever From, To, Reply-To
 * and Subject values are non-empty. The public setters then edit that message directly, while
 * setBody and addAttachment fill parts kept in fields. sendMail joins the body and attachments
 * into one multipart, stamps the date and sends it to all recipients. Apart from the username and
 * password, which the authenticator reads when asked, Settings values are taken only at
 * construction.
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

    // body
    private MimeBodyPart body = new MimeBodyPart();
    /**
     * Only grows; every sendMail includes all attachments added so far, so a second send repeats
     * them.
     */
    private List<MimeBodyPart> attachments = new ArrayList<MimeBodyPart>();

    private MimeMessage message;

    public enum TransportType {
        NORMAL,
        SSL,
        STARTTLS;
        
        /**
         * Null or empty gives null, which buildProperties treats as plain SMTP with no SSL or
         * STARTTLS property. Other text is upper-cased, so "ssl" gives SSL, and an unknown name
         * makes valueOf throw IllegalArgumentException.
         */
        public static TransportType fromString(String value) {
            if (value == null || value.isEmpty()) {
                return null;
            }
            
            return valueOf(value.toUpperCase());
        }
    }

    public static class Settings {
        private TransportType smtpTransportType;
        private String smtpHostname;
        private String smtpPort;
        private String smtpUsername;
        private String smtpPassword;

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
    }

    public Mailer(Settings settings) throws MessagingException {
        // The calling thread's context class loader becomes this class's loader and is not
        // restored, so later context-loader lookups on this thread see what this class's loader
        // sees.
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

        this.settings = settings;
        // getInstance returns a new session for this Mailer, built from these properties.
        this.session = Session.getInstance(buildProperties(), buildAuthenticator());
        // Must follow the session assignment, because buildMessage creates the message from that
        // session.
        this.message = buildMessage();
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
     * The string is parsed as a comma-separated address list, so "a@x, b@y" yields two TO
     * addresses; setReplyTo accepts exactly one address.
     */
    public void setTo(String to) throws MessagingException {
        message.setRecipients(Message.RecipientType.TO, to);
    }

    public Address[] getTo() throws MessagingException {
        return message.getRecipients(Message.RecipientType.TO);
    }

    public void setReplyTo(String replyTo) throws MessagingException {
        message.setReplyTo(new InternetAddress[] { new InternetAddress(replyTo) });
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

    /**
     * Each call replaces the previous body content, and utf-8 is always declared as the charset,
     * e.g. "text/html; charset=utf-8".
     */
    public void setBody(String body, boolean isHtml) throws MessagingException {
        String type;
        if (isHtml) {
            type = "text/html";
        } else {
            type = "text/plain";
        }

        this.body.setContent(body, type + "; charset=utf-8");
    }

    /**
     * The data is held in memory, and the filename becomes the name shown for the attachment part.
     */
    public void addAttachment(String filename, String mimeType, byte[] data) throws MessagingException {
        DataSource source = new ByteArrayDataSource(data, mimeType);

        MimeBodyPart attachment = new MimeBodyPart();
        attachment.setDataHandler(new DataHandler(source));
        attachment.setFileName(filename);
        attachments.add(attachment);
    }

    /**
     * Port precedence: SSL puts 465 and STARTTLS puts 587, but a non-empty smtpPort written later
     * replaces either, so STARTTLS with port "2525" ends with 2525. NORMAL or null adds no
     * transport property. Authentication is switched on only by a non-empty username, even when
     * the password is null.
     */
    private Properties buildProperties() {
        Properties props = new Properties();
        if (settings.smtpTransportType != null) {
            if (settings.smtpTransportType.equals(TransportType.SSL)) {
                props.put("mail.smtp.ssl.enable", "true");
                props.put("mail.smtp.port", "465");
            } else if (settings.smtpTransportType.equals(Mailer.TransportType.STARTTLS)) {
                props.put("mail.smtp.starttls.enable", "true");
                props.put("mail.smtp.port", "587");
            }
        }

        if (settings.smtpHostname != null && !settings.smtpHostname.isEmpty()) {
            props.put("mail.smtp.host", settings.smtpHostname);
        }

        if (settings.smtpPort != null && !settings.smtpPort.isEmpty()) {
            props.put("mail.smtp.port", settings.smtpPort);
        }

        if (settings.smtpUsername != null && !settings.smtpUsername.isEmpty()) {
            props.put("mail.smtp.auth", "true");
        }

        return props;
    }

    /**
     * With no username the session gets no authenticator. Otherwise the credentials are read from
     * settings each time the session asks, not copied when this is built.
     */
    private Authenticator buildAuthenticator() {
        if (settings.smtpUsername != null && !settings.smtpUsername.isEmpty()) {
            Authenticator authenticator = new Authenticator() {
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(
                        settings.smtpUsername,
                        settings.smtpPassword
                    );
                }
            };

            return authenticator;
        }

        return null;
    }

    /**
     * Null or empty Settings values leave that header unset, and the public setters can fill it
     * before sendMail.
     */
    private MimeMessage buildMessage() throws MessagingException {
        MimeMessage message = new MimeMessage(session);

        if (settings.from != null && !settings.from.isEmpty()) {
            message.setFrom(new InternetAddress(settings.from));
        }

        if (settings.to != null && !settings.to.isEmpty()) {
            message.setRecipients(MimeMessage.RecipientType.TO, settings.to);
        }

        if (settings.replyTo != null && !settings.replyTo.isEmpty()) {
            message.setReplyTo(new InternetAddress[] { new InternetAddress(settings.replyTo) });
        }

        if (settings.subject != null && !settings.subject.isEmpty()) {
            message.setSubject(settings.subject);
        }

        return message;
    }

    /**
     * The multipart is rebuilt on every call with the body first and attachments after, and
     * saveChanges updates the headers to match before sending.
     */
    public void sendMail() throws MessagingException {
        Multipart multipart = new MimeMultipart();

        multipart.addBodyPart(body);

        for (MimeBodyPart attachment : attachments) {
            multipart.addBodyPart(attachment);
        }

        message.setContent(multipart);

        message.setSentDate(new Date());

        message.saveChanges();

        // connect() with no arguments takes the host and port from the session properties and,
        // when auth is on, the credentials from the authenticator.
        Transport transport = session.getTransport("smtp");
        transport.connect();
        transport.sendMessage(message, message.getAllRecipients());
        transport.close();
    }
}
