/*
 * Runs EngineDiffer.main inside the test JVM against a HubFixture hub and a GreenMail SMTP server,
 * capturing standard output. Each test adds three releases to the releases folder, and only the
 * two newest are compared, so the oldest has no effect. The first test adds module m2 in the
 * newest release and expects the comparison message and one mail; the second has m2 in both newest
 * releases and expects no mail.
 */
package com.sysazo.config.core.cmd;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import jakarta.mail.internet.MimeMessage;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** cmd.EngineDiffer: compares the two newest releases of a hub folder and mails the HTML difference only when they differ. */
class EngineDifferTest {

    @TempDir
    File dir;
    HubFixture hub;
    GreenMail mail;

    @AfterEach
    void stop() {
        if (hub != null)
            hub.stop();
        if (mail != null)
            mail.stop();
    }

    /**
     * The argument array holds the folder name releases first, then the hub options, then four
     * mail option pairs; the 9 extra slots are that one name plus 8 mail strings.
     */
    private String runDiffer() throws Exception {
        String[] hubArgs = hub.hubOptions(new File(dir, "root"));
        String[] args = new String[hubArgs.length + 9];
        args[0] = "releases";
        System.arraycopy(hubArgs, 0, args, 1, hubArgs.length);
        System.arraycopy(new String[] {"-mailSmtpHostname", "127.0.0.1", "-mailSmtpPort", String.valueOf(mail.getSmtp().getPort()),
                "-mailFrom", "hub@test.local", "-mailTo", "dev@test.local"}, 0, args, hubArgs.length + 1, 8);
        // captureOut returns what main wrote to standard output while it ran.
        return HubFixture.captureOut(() -> EngineDiffer.main(args));
    }

    @Test
    void mailsTheDifferenceOfTheTwoNewestReleases() throws Exception {
        mail = HubFixture.startMail();
        hub = new HubFixture(dir);
        hub.addRelease("2", "3", "rel-1.0", "01/01/2024 10:00", "m1");
        hub.addRelease("2", "4", "rel-1.1", "01/02/2024 10:00", "m1");
        hub.addRelease("2", "5", "rel-1.2", "01/03/2024 10:00", "m1", "m2");
        hub.start();

        String out = runDiffer();

        // The older of the two newest releases is named first, the newer second.
        assertTrue(out.contains("Comparing release 'rel-1.1' against 'rel-1.2'"), out);
        assertTrue(out.contains("Releases are different"), out);
        MimeMessage[] messages = mail.getReceivedMessages();
        assertEquals(1, messages.length);
        assertEquals("EngineModel changes", messages[0].getSubject());
        String body = GreenMailUtil.getBody(messages[0]);
        // The mail names each release together with its hub id.
        assertTrue(body.contains("Release rel-1.2 (id:5) in comparison to the release rel-1.1 (id:4)"), body);
        assertTrue(body.contains("[m2]"), body);
    }

    @Test
    void sendsNothingWhenTheNewestReleasesAreTheSame() throws Exception {
        mail = HubFixture.startMail();
        hub = new HubFixture(dir);
        hub.addRelease("2", "3", "rel-1.0", "01/01/2024 10:00", "m1");
        // m2 is already in rel-1.1 here, so the two newest releases match while rel-1.0 differs
        // from both.
        hub.addRelease("2", "4", "rel-1.1", "01/02/2024 10:00", "m1", "m2");
        hub.addRelease("2", "5", "rel-1.2", "01/03/2024 10:00", "m1", "m2");
        hub.start();

        String out = runDiffer();

        assertTrue(out.contains("Releases are the same"), out);
        assertEquals(0, mail.getReceivedMessages().length);
    }
}
