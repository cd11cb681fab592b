package com.sysazo.config.core.cmd;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * cmd.BatchScenariosRunner &lt;releasePath&gt; &lt;scenariosPath&gt; in a child JVM: runs the scenarios of a hub
 * release on a local engine of the engine stand-in, mails the summary, exits 1 when a scenario fails.
 */
class BatchScenariosRunnerTest {

    static final String GOOD_STEPS = "<send label=\"Ping core\" box=\"coreBox\">ping</send>";
    /** The box name is no valid URL path, so the engine stand-in answers 400 and the step fails. */
    static final String BAD_STEPS = "<send label=\"Ping nobody\" box=\"no|box\">ping</send>";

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

    private HubFixture.Run run(String releasePath, String scenariosPath) throws Exception {
        File customisation = new File(dir, "customisation.xml");
        HubFixture.write(customisation, "<customisation><JAVA_OPTS>-Xmx64m</JAVA_OPTS></customisation>");
        List<String> args = new ArrayList<>(List.of(hub.hubOptions(new File(dir, "root"))));
        args.addAll(List.of("-J", new File(System.getProperty("java.home"), "bin").getPath(), "-c", customisation.getPath(),
                "-l", new File(dir, "log.txt").getPath()));
        args.addAll(HubFixture.mailOptions(mail.getSmtp().getPort()));
        args.addAll(List.of(releasePath, scenariosPath));
        return HubFixture.runMain(BatchScenariosRunner.class, dir, args);
    }

    @Test
    void runsTheScenariosMailsTheResultAndExitsOneOnAFailure() throws Exception {
        mail = HubFixture.startMail();
        hub = new HubFixture(dir);
        Map<String, String> scenarios = new LinkedHashMap<>();
        scenarios.put("Good", GOOD_STEPS);
        scenarios.put("Bad", BAD_STEPS);
        hub.addEngineRelease("2", "3", "rel-0.9", "01/01/2024 10:00", Map.of("Bad", BAD_STEPS));
        hub.addEngineRelease("2", "4", "rel-1.0", "01/02/2024 10:00", scenarios);
        hub.start();

        // a hub folder as release path stands for its newest release (rel-0.9 has no Good)
        HubFixture.Run good = run("releases", "Configurations/scenarios/Good");
        assertEquals(0, good.exitCode(), good.output());
        assertTrue(good.output().contains("Using release 'releases/rel-1.0'"), good.output());
        assertTrue(good.output().contains("Running scenario Good") && good.output().contains("OK in"), good.output());
        MimeMessage[] messages = mail.getReceivedMessages();
        assertEquals(1, messages.length);
        assertEquals("Scenarios runner - Success (1)!", messages[0].getSubject());

        HubFixture.Run all = run("releases/rel-1.0", "Configurations/scenarios");
        assertEquals(1, all.exitCode(), all.output());
        messages = mail.getReceivedMessages();
        assertEquals(2, messages.length);
        assertEquals("Scenarios runner - 1/2 FAILED!", messages[1].getSubject());
        String body = GreenMailUtil.getBody(messages[1]);
        assertTrue(body.contains("Error scenarios") && body.contains("Bad") && !body.contains("Good"), body);
    }
}
