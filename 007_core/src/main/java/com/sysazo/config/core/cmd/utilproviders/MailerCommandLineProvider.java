/*
 * Declares SMTP and message options and copies each one that was given into Mailer.Settings before
 * constructing a Mailer; an option left out leaves its setting untouched.
 */
package com.sysazo.config.core.cmd.utilproviders;

import com.sysazo.config.utils.Mailer;

import javax.mail.MessagingException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class MailerCommandLineProvider extends CommandLineUtilProvider<Mailer> {

	@Override
	public Options createOptions() {
		Options options = new Options();
		// Each option is registered under a single name that takes one argument, so it is written
		// in full on the command line, e.g. -mailSmtpPort 587.
		options.addOption("mailSmtpHostname", true, "SMTP server hostname");
		options.addOption("mailSmtpPort", true, "SMTP server port");
		options.addOption("mailSmtpTransport", true, "SMTP server transport type (normal, ssl, starttls)");
		options.addOption("mailSmtpUsername", true, "SMTP server username");
		options.addOption("mailSmtpPassword", true, "SMTP server password");
		options.addOption("mailFrom", true, "Mail message 'from' address");
		options.addOption("mailTo", true, "Mail message 'to' address");
		options.addOption("mailReplyTo", true, "Mail message 'reply-to' address");
		options.addOption("mailSubject", true, "Mail message subject");
		return options;
	}

	@Override
	protected Mailer createUtil(CommandLine cmd) throws MessagingException {
		Mailer.Settings settings = new Mailer.Settings();
		if (cmd.hasOption("mailSmtpHostname")) {
			settings.setSmtpHostname(cmd.getOptionValue("mailSmtpHostname"));
		}
		if (cmd.hasOption("mailSmtpPort")) {
			// The port is passed on as the raw string; no number check happens here.
			settings.setSmtpPort(cmd.getOptionValue("mailSmtpPort"));
		}
		if (cmd.hasOption("mailSmtpTransport")) {
			String transportTypeStr = cmd.getOptionValue("mailSmtpTransport");
			// If fromString returns null for the given text, the transport setting is left as it
			// was instead of the call failing.
			Mailer.TransportType transportType = Mailer.TransportType.fromString(transportTypeStr);
			if (transportType != null) {
				settings.setSmtpTransportType(transportType);
			}
		}
		if (cmd.hasOption("mailSmtpUsername")) {
			settings.setSmtpUsername(cmd.getOptionValue("mailSmtpUsername"));
		}
		if (cmd.hasOption("mailSmtpPassword")) {
			settings.setSmtpPassword(cmd.getOptionValue("mailSmtpPassword"));
		}
		if (cmd.hasOption("mailFrom")) {
			settings.setFrom(cmd.getOptionValue("mailFrom"));
		}
		if (cmd.hasOption("mailTo")) {
			settings.setTo(cmd.getOptionValue("mailTo"));
		}
		if (cmd.hasOption("mailReplyTo")) {
			settings.setReplyTo(cmd.getOptionValue("mailReplyTo"));
		}
		if (cmd.hasOption("mailSubject")) {
			settings.setSubject(cmd.getOptionValue("mailSubject"));
		}
		// The Mailer is built from the filled settings; this override narrows the base class's
		// Exception to MessagingException.
		return new Mailer(settings);
	}

}
