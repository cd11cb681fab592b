/*
 * Reads SMTP settings from named parameters of a DOM node and copies them into a new Mailer
 * settings object on request. A null node leaves every field null, and those nulls are passed on
 * unchanged to the settings.
 */
package com.sysazo.config.utils.smtp;

import com.sysazo.config.utils.DOMUtils;
import com.sysazo.config.utils.Mailer;

import org.w3c.dom.Node;

public class SmtpConfiguration {

    private String smtpHostname;
    private String smtpUsername;
    private String smtpPassword;
    private String port;
    private Mailer.TransportType transport;
    private String from;
    private String replyTo;
    private String bcc;

    public SmtpConfiguration(Node node) {
        if (node != null) {
            smtpHostname = DOMUtils.getParameter(node, "hostname");
            port = DOMUtils.getParameter(node, "port");
            smtpUsername = DOMUtils.getParameter(node, "username");
            smtpPassword = DOMUtils.getParameter(node, "password");
            try {
                // A transport value that fromString rejects with IllegalArgumentException falls
                // back to SSL instead of failing construction.
                transport = Mailer.TransportType.fromString(DOMUtils.getParameter(node,
                        "transport", ""));
            } catch (IllegalArgumentException e) {
                transport = Mailer.TransportType.SSL;
            }
            from = DOMUtils.getParameter(node, "from");
            replyTo = DOMUtils.getParameter(node, "replyTo");
            bcc = DOMUtils.getParameter(node, "bcc");
        }
    }

    /**
     * Builds a new Settings object on each call, so changes to one returned object do not affect
     * later calls.
     */
    public Mailer.Settings getMailerSettings() {
        Mailer.Settings settings = new Mailer.Settings();
        settings.setSmtpHostname(smtpHostname);
        settings.setSmtpUsername(smtpUsername);
        settings.setSmtpPassword(smtpPassword);
        settings.setSmtpPort(port);
        settings.setSmtpTransportType(transport);
        settings.setFrom(from);
        settings.setReplyTo(replyTo);
        settings.setBcc(bcc);
        return settings;
    }
}
