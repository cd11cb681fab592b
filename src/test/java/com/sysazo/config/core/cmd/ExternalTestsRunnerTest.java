/*
 * Runs ExternalTestsRunner twice in a child JVM against one hub release and one GreenMail server.
 * The first run uses a scenario and a command that succeeds; the second uses a deployment and a
 * command that fails. Each run's exit code and output are checked, along with the mails so far.
 * The hub and mail server must be started before run is called, because the argument list reads
 * the hub URL and the SMTP port.
 */
package com.sysazo.config.core.cmd;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * cmd.ExternalTestsRunner &lt;releasePath&gt; &lt;deploymentOrScenarioPath&gt; -- &lt;command&gt; in a child JVM: deploys
 * and starts a local engine of the engine stand-in, runs the scenario, runs the command (with the
 * scenario context on its input under -w), mails the result with log.txt; exit 1 when the command fails.
 */
class ExternalTestsRunnerTest {

    @TempDir
    File dir;
    HubFixture hub;
    GreenMail mail;

    /**
     * Both fixtures are null-checked because a failure early in the test can leave either one
     * unstarted.
     */
    @AfterEach
    void stop() {
        if (hub != null)
            hub.stop();
        if (mail != null)
            mail.stop();
    }

    /**
     * Arguments follow a fixed order: hub options, -J with this JVM's bin folder, -c, mail
     * options, the caller's options, then the release, the path, "--" and the command words.
     */
    private HubFixture.Run run(String path, List<String> options, String... command) throws Exception {
        File customisation = new File(dir, "customisation.xml");
        HubFixture.write(customisation, "<customisation><JAVA_OPTS>-Xmx64m</JAVA_OPTS></customisation>");
        List<String> args = new ArrayList<>(List.of(hub.hubOptions(new File(dir, "root"))));
        args.addAll(List.of("-J", new File(System.getProperty("java.home"), "bin").getPath(), "-c", customisation.getPath()));
        args.addAll(HubFixture.mailOptions(mail.getSmtp().getPort()));
        args.addAll(options);
        args.addAll(List.of("releases/rel-1.0", path, "--"));
        args.addAll(List.of(command));
        return HubFixture.runMain(ExternalTestsRunner.class, dir, args);
    }

    @Test
    void runsTheCommandAgainstTheEngineAndExitsWithItsResult() throws Exception {
        mail = HubFixture.startMail();
        hub = new HubFixture(dir);
        // Folder id "2" is the folder that start names "releases", which is why run can address
        // the release as releases/rel-1.0.
        hub.addEngineRelease("2", "3", "rel-1.0", "01/02/2024 10:00", Map.of("Good", BatchScenariosRunnerTest.GOOD_STEPS));
        hub.start();
        // Placeholder engine folders fill every lower port, so the first run's engine takes port
        // and the second run's engine takes port + 1.
        int port = HubFixture.reserveEnginePorts(new File(dir, "root"));
        File cmdRoot = new File(dir, "ext");
        cmdRoot.mkdirs();

        // The command stores its standard input in context.json in its working directory, so
        // reading that file from cmdRoot shows that -w fed it the context and that -e set where it
        // ran.
        HubFixture.Run ok = run("Configurations/scenarios/Good", List.of("-w", "-e", cmdRoot.getPath()),
                "sh", "-c", "cat > context.json; echo external done");
        assertEquals(0, ok.exitCode(), ok.output());
        // The surrounding newlines require "external done" to appear on a line of its own in the
        // runner's output.
        assertTrue(ok.output().contains("\nexternal done\n") && ok.output().contains("Ext cmd ret code: 0"), ok.output());
        String context = Files.readString(new File(cmdRoot, "context.json").toPath());
        assertTrue(context.contains("\"_testName\": \"Good\"") && context.contains("\"domain\": \"localhost\""), context);
        MimeMessage[] messages = mail.getReceivedMessages();
        assertEquals(1, messages.length);
        assertEquals("External tests runner - Success", messages[0].getSubject());
        String body = GreenMailUtil.getBody(messages[0]);
        assertTrue(body.contains("filename=log.txt") && body.contains("Ext cmd ret code: 0"), body);

        // The command exits with 3, the runner reports that code, and the runner itself exits with
        // 1.
        HubFixture.Run failed = run("Configurations/deployments/Standard", List.of(), "sh", "-c", "exit 3");
        assertEquals(1, failed.exitCode(), failed.output());
        assertTrue(failed.output().contains("Ext cmd ret code: 3"), failed.output());
        // without -b the engines stay in the root folder; the command ran in the engine root
        assertTrue(new File(dir, "root/engine_" + port + "/engine.xml").isFile());
        // The first run's engine_<port> folder still holds port, so this run's engine root is
        // engine_<port + 1>, for example engine_8320 after engine_8319.
        assertTrue(failed.output().contains("Ext cmd root: '" + new File(dir, "root/engine_" + (port + 1)).getAbsolutePath() + "'"), failed.output());
        messages = mail.getReceivedMessages();
        // Mails accumulate on the server, so the second run's mail is at index 1.
        assertEquals(2, messages.length);
        assertEquals("External tests runner - Failure", messages[1].getSubject());
    }
}
