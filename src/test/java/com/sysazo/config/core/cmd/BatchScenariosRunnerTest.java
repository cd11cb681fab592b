package com.sysazo.config.core.cmd;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * cmd.BatchScenariosRunner &lt;releasePath&gt; &lt;scenariosPath&gt; in a child JVM: runs the scenarios of a hub
 * release (given by path, by hub folder = its newest release, or built by the hub from gitId:folder/name)
 * on a local engine of the engine stand-in, mails the summary, exits 1 when a scenario fails.
 */
class BatchScenariosRunnerTest {

    static final String GOOD_STEPS = "<send label=\"Ping core\" box=\"coreBox\">ping</send>";
    /** The box name is no valid URL path, so the engine stand-in answers 400 and the step fails. */
    static final String BAD_STEPS = "<send label=\"Ping nobody\" box=\"no|box\">ping</send>";

    @TempDir
    File dir;
    HubFixture hub;
    GreenMail mail;

    /**
     * Null checks are needed because a test can fail before it creates the hub or the mail server.
     */
    @AfterEach
    void stop() {
        if (hub != null)
            hub.stop();
        if (mail != null)
            mail.stop();
    }

    private HubFixture.Run run(String releasePath, String scenariosPath, boolean customised) throws Exception {
        File customisation = new File(dir, "customisation.xml");
        // The customisation file is written on every run but passed with -c only when customised
        // is true.
        HubFixture.write(customisation, "<customisation><JAVA_OPTS>-Xmx64m</JAVA_OPTS></customisation>");
        List<String> args = new ArrayList<>(List.of(hub.hubOptions(new File(dir, "root"))));
        args.addAll(List.of("-J", new File(System.getProperty("java.home"), "bin").getPath(), "-l", new File(dir, "log.txt").getPath()));
        if (customised)
            args.addAll(List.of("-c", customisation.getPath()));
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
        // rel-0.9 is the older release and holds only Bad, so picking it for the folder path would
        // make the Good run fail.
        hub.addEngineRelease("2", "3", "rel-0.9", "01/01/2024 10:00", Map.of("Bad", BAD_STEPS));
        hub.addEngineRelease("2", "4", "rel-1.0", "01/02/2024 10:00", scenarios);
        File build = new File(hub.hubRoot, "build-commands/copy-rel-1.0");
        // The build command echoes its first argument and copies release 4 into the folder given
        // as its second, so the built release has rel-1.0's content.
        HubFixture.write(build, "#!/bin/sh\nset -e\necho \"Building $1\"\ncp -r '" + new File(hub.hubRoot, "releases/4").getAbsolutePath() + "'/. \"$2\"\n");
        // The hub runs this file as a command, so it must be executable.
        build.setExecutable(true);
        hub.start();
        HubFixture.reserveEnginePorts(new File(dir, "root"));

        // a hub folder as release path stands for its newest release (rel-0.9 has no Good); no -c is needed
        HubFixture.Run good = run("releases", "Configurations/scenarios/Good", false);
        assertEquals(0, good.exitCode(), good.output());
        assertTrue(good.output().contains("Using release 'releases/rel-1.0'"), good.output());
        assertTrue(good.output().contains("Running scenario Good") && good.output().contains("OK in"), good.output());
        MimeMessage[] messages = mail.getReceivedMessages();
        assertEquals(1, messages.length);
        // The (1) is the number of scenarios that ran.
        assertEquals("Scenarios runner - Success (1)!", messages[0].getSubject());

        HubFixture.Run all = run("releases/rel-1.0", "Configurations/scenarios", true);
        // Exit code 1 because Bad fails.
        assertEquals(1, all.exitCode(), all.output());
        // Received mails accumulate across runs, so each run's mail is read by its index.
        messages = mail.getReceivedMessages();
        assertEquals(2, messages.length);
        assertEquals("Scenarios runner - 1/2 FAILED!", messages[1].getSubject());
        String body = GreenMailUtil.getBody(messages[1]);
        assertTrue(body.contains("Error scenarios") && body.contains("Bad") && !body.contains("Good"), body);
        // The log file must start with the same summary as the mail subject.
        assertTrue(Files.readString(new File(dir, "log.txt").toPath()).startsWith("1/2 FAILED!\n"));

        // gitId:folder/name has the hub build the release, which is deleted again after the run
        HubFixture.Run built = run("v1:releases/built-1", "Configurations/scenarios/Good", true);
        assertEquals(0, built.exitCode(), built.output());
        assertTrue(built.output().contains("Release 'built-1' [5] created"), built.output());
        assertEquals("Scenarios runner - Success (1)!", mail.getReceivedMessages()[2].getSubject());
        // The built release must be gone both from hub_model.xml and from its folder releases/5.
        assertFalse(Files.readString(new File(hub.hubRoot, "hub_model.xml").toPath()).contains("built-1"));
        assertFalse(new File(hub.hubRoot, "releases/5").exists());
    }
}
