/*
 * Writes small devel projects under a temporary folder and runs EngineModelChecker on each in a
 * child JVM through HubFixture.runMain, with mail options pointing at a GreenMail server.
 * project() builds a model with module core and, optionally, paint. module() writes each module's
 * config and settings files, whose two defaults can be set apart. The clean project has matching
 * defaults and must send no mail; the broken one gives paint differing defaults and must produce
 * one mail naming the mismatch, while the exit code stays 0 in both cases.
 */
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
 * cmd.EngineModelChecker &lt;projectRoot&gt; in a child JVM: checks the modules of the devel model in
 * projectRoot/hieengine_config/src/com/sysazo/config/modules and mails the problems only when there are any.
 */
class EngineModelCheckerTest {

    @TempDir
    File dir;
    GreenMail mail;

    @AfterEach
    void stop() {
        if (mail != null)
            mail.stop();
    }

    /** A project whose model has the module core and, when colorDefault is given, the module paint. */
    private File project(String name, String colorDefault) throws Exception {
        // Each project gets its own folder named by the caller, so both runs can share the
        // temporary directory.
        File project = new File(dir, name);
        File model = new File(project, "hieengine_config/src/com/sysazo/config/modules");
        // paint is added to the model only when colorDefault is given, so the clean project has
        // core alone.
        HubFixture.write(new File(model, "new_model.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<model>\n"
                + "  <CONFIGURATOR_FOLDER name=\"Configurations\" id=\"Configurations\">\n"
                + "    <MODULE name=\"Core\" id=\"core\"/>\n"
                + (colorDefault == null ? "" : "    <MODULE name=\"Paint\" id=\"paint\"/>\n")
                + "  </CONFIGURATOR_FOLDER>\n</model>\n");
        HubFixture.write(new File(model, "macros/macros.txt"), "@@LOG_FILE(engine.log)@@\n");
        // core always gets hi as both defaults, so it never contributes a problem.
        module(model, "core", "greeting", "hi", "hi");
        // paint's config default is always red, so passing blue gives the mismatch the test
        // expects.
        if (colorDefault != null)
            module(model, "paint", "color", "red", colorDefault);
        return project;
    }

    private static void module(File model, String id, String property, String configDefault, String settingsDefault) throws Exception {
        // The box value carries the config-side default in the form $$property(default)$$, for
        // example $$color(red)$$ for paint.
        HubFixture.write(new File(model, "configs/config_" + id + ".xml"), "<config>\n"
                + "  <moduleInfo type=\"singleton\"><shortDescription>" + id + "</shortDescription><description>" + id + "</description></moduleInfo>\n"
                + "  <box id=\"" + id + "Box\" value=\"$$" + property + "(" + configDefault + ")$$\"/>\n</config>\n");
        // The settings file declares the same property with its own default, which the checker
        // compares with the config one.
        HubFixture.write(new File(model, "settings/settings_" + id + ".xml"), "<settings>\n"
                + "  <string id=\"" + property + "\" default=\"" + settingsDefault + "\"><name>" + property + "</name><description>d</description></string>\n"
                + "</settings>\n");
    }

    private HubFixture.Run run(File project) throws Exception {
        List<String> args = new ArrayList<>(HubFixture.mailOptions(mail.getSmtp().getPort()));
        // The project path goes last, after the mail options.
        args.add(project.getPath());
        return HubFixture.runMain(EngineModelChecker.class, dir, args);
    }

    @Test
    void mailsTheModuleProblemsOnlyWhenThereAreAny() throws Exception {
        mail = HubFixture.startMail();

        HubFixture.Run clean = run(project("clean", null));
        assertEquals(0, clean.exitCode(), clean.output());
        assertEquals(0, mail.getReceivedMessages().length, clean.output());

        HubFixture.Run broken = run(project("broken", "blue"));
        // A found problem leaves the exit code at 0; it shows in the output as an
        // InvalidModuleException and in the mail.
        assertEquals(0, broken.exitCode(), broken.output());
        assertTrue(broken.output().contains("InvalidModuleException"), broken.output());
        MimeMessage[] messages = mail.getReceivedMessages();
        assertEquals(1, messages.length);
        assertEquals("Engine model checker", messages[0].getSubject());
        String body = GreenMailUtil.getBody(messages[0]);
        assertTrue(body.contains("Default value of parameter 'color' in module 'paint' doesn't match (config value: 'red', setting value: 'blue')"), body);
    }
}
