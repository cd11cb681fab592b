/*
 * Writes small Java source trees under a temporary folder and runs ExceptionCodesUniqueChecker on
 * each with -d in a child JVM, with mail options pointing at a GreenMail server. sources() writes
 * the same tree each time but lets the caller pick the second code thrown in Service.java, so
 * SRV-2 gives a clean tree and SRV-1 a duplicate. The duplicates in build and in the lexer package
 * are present in both trees, so the clean run also shows they are skipped. A last run on a folder
 * that does not exist must end with exit code 1.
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
 * cmd.ExceptionCodesUniqueChecker -d &lt;dir&gt; in a child JVM: a code thrown twice with a project exception in
 * one file is reported and mailed and the exit code is 1; ignored top folders and the lexer package are not checked.
 */
class ExceptionCodesUniqueCheckerTest {

    @TempDir
    File dir;
    GreenMail mail;

    @AfterEach
    void stop() {
        if (mail != null)
            mail.stop();
    }

    /**
     * Sources: the project exception EngineException, a service throwing codes and the ignored JSONException, and duplicates in
     * the ignored top folder build and the ignored package com.sysazo.jengines.lexer.
     */
    private File sources(String name, String secondCode) throws Exception {
        // Each call writes a separate tree named by the caller, so the runs do not see each
        // other's files.
        File root = new File(dir, name);
        // EngineException takes the code as its second constructor argument, which is where
        // Service passes its codes.
        HubFixture.write(new File(root, "core/src/com/example/EngineException.java"),
                "package com.example;\npublic class EngineException extends RuntimeException {\n"
                        + "    public EngineException(String message, String code) { super(code + \": \" + message); }\n}\n");
        // In b the constructor call spans several lines and the message is concatenated, so the
        // duplicate SRV-1 has to be found across line breaks; JSONException is thrown without a
        // code and is not defined in the tree.
        HubFixture.write(new File(root, "core/src/com/example/Service.java"), "package com.example;\npublic class Service {\n"
                + "    void a() { throw new EngineException(\"first\", \"SRV-1\"); }\n"
                + "    void j() { throw new JSONException(\"not an object\"); }\n"
                + "    void b(int x) {\n        throw new EngineException(\"second \" + x,\n                \"" + secondCode + "\");\n    }\n}\n");
        // GEN-1 is thrown twice in one file under the top folder build.
        HubFixture.write(new File(root, "build/src/com/example/Generated.java"), "package com.example;\npublic class Generated {\n"
                + "    void a() { throw new EngineException(\"x\", \"GEN-1\"); }\n    void b() { throw new EngineException(\"y\", \"GEN-1\"); }\n}\n");
        // LEX-1 is thrown twice in one file in package com.sysazo.jengines.lexer.
        HubFixture.write(new File(root, "engine/src/com/sysazo/jengines/lexer/Lexer.java"), "package com.sysazo.jengines.lexer;\npublic class Lexer {\n"
                + "    void a() { throw new EngineException(\"x\", \"LEX-1\"); }\n    void b() { throw new EngineException(\"y\", \"LEX-1\"); }\n}\n");
        return root;
    }

    private HubFixture.Run run(File root) throws Exception {
        List<String> args = new ArrayList<>(HubFixture.mailOptions(mail.getSmtp().getPort()));
        // -d and the root follow the mail options.
        args.addAll(List.of("-d", root.getPath()));
        return HubFixture.runMain(ExceptionCodesUniqueChecker.class, dir, args);
    }

    @Test
    void reportsAndMailsADuplicateCode() throws Exception {
        mail = HubFixture.startMail();

        // SRV-2 makes the codes in Service.java distinct, so only the build and lexer duplicates
        // remain and the run must pass without a mail.
        HubFixture.Run clean = run(sources("clean", "SRV-2"));
        assertEquals(0, clean.exitCode(), clean.output());
        assertEquals(0, mail.getReceivedMessages().length, clean.output());

        HubFixture.Run duplicate = run(sources("duplicate", "SRV-1"));
        // With SRV-1 the output names the file and the repeated code, and it leaves out GEN-1 and
        // LEX-1.
        assertEquals(1, duplicate.exitCode(), duplicate.output());
        assertTrue(duplicate.output().contains("Service.java") && duplicate.output().contains("ExceptionCode already exists: SRV-1"),
                duplicate.output());
        assertFalse(duplicate.output().contains("GEN-1") || duplicate.output().contains("LEX-1"), duplicate.output());
        MimeMessage[] messages = mail.getReceivedMessages();
        assertEquals(1, messages.length);
        assertEquals("ExceptionCode Uniqueness Checker - ERROR", messages[0].getSubject());
        assertTrue(GreenMailUtil.getBody(messages[0]).contains("ExceptionCode already exists: SRV-1"));

        // The folder named missing is never created.
        HubFixture.Run missing = run(new File(dir, "missing"));
        assertEquals(1, missing.exitCode(), missing.output());
    }
}
