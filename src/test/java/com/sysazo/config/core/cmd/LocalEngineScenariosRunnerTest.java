package com.sysazo.config.core.cmd;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * cmd.LocalEngineScenariosRunner in a child JVM, as far as a test can take it: the tool reads its devel
 * repository from the fixed path /home/developer/workspace/lightbeam/hie-engine, which a test must not
 * make, so only the start is run here: it connects to the hub, stops at the missing scenarios path
 * argument (before the fixed path is opened), mails the error and exits 1.
 */
class LocalEngineScenariosRunnerTest {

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

    @Test
    void mailsTheErrorAndExitsOneWithoutAScenariosPath() throws Exception {
        mail = HubFixture.startMail();
        hub = new HubFixture(dir);
        // The hub holds no releases. The tool only has to connect before it stops.
        hub.start();
        File customisation = new File(dir, "customisation.xml");
        HubFixture.write(customisation, "<customisation/>");
        List<String> args = new ArrayList<>(List.of(hub.hubOptions(new File(dir, "root"))));
        args.addAll(List.of("-c", customisation.getPath()));
        // No scenarios path follows the options. That missing argument is what the tool stops on.
        args.addAll(HubFixture.mailOptions(mail.getSmtp().getPort()));

        HubFixture.Run run = HubFixture.runMain(LocalEngineScenariosRunner.class, dir, args);

        assertEquals(1, run.exitCode(), run.output());
        MimeMessage[] messages = mail.getReceivedMessages();
        assertEquals(1, messages.length);
        assertEquals("Scenarios runner - ERROR", messages[0].getSubject());
        assertTrue(GreenMailUtil.getBody(messages[0]).contains("Wrong number of arguments!"));
        // dir is the child's working folder. No _root there shows that the tool stopped before
        // creating it.
        assertFalse(new File(dir, "_root").exists());
    }
}
