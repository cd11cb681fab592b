/*
 * Runs generateRule on a small semicolon matrix with CRLF lines and checks the nested switch it
 * prints to System.out, which is captured as UTF-8 and then restored.
 */
package com.sysazo.config.core.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What CsvMatrixToConsistencyRuleGenerator.main does, on a matrix in a temp folder instead of the
 * working-directory ./core/src/com/sysazo/config/core/configuratormodel/configurator.csv: prints a
 * switch on where, then how (NORMAL for N cells, LINKED for L cells), listing the what values.
 */
class CsvMatrixToConsistencyRuleGeneratorTest {

    @Test
    void printsTheSwitchForTheMatrix(@TempDir Path tmp) throws Exception {
        File csv = tmp.resolve("configurator.csv").toFile();
        // The header gives the where columns and each row gives a what. MODULE is N under
        // DEPLOYMENT and L under SCENARIO; GENERIC_SNIPPET is NL under DEPLOYMENT and empty under
        // SCENARIO.
        Files.writeString(csv.toPath(), "what;DEPLOYMENT;SCENARIO\r\nMODULE;N;L\r\nGENERIC_SNIPPET;NL;\r\n");

        PrintStream saved = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        try {
            new CsvMatrixToConsistencyRuleGenerator().generateRule(csv);
        } finally {
            System.setOut(saved);
        }
        // Runs of spaces and tabs become one space, so tokens and line breaks are compared and
        // indentation is not.
        String out = bytes.toString(StandardCharsets.UTF_8).replaceAll("[ \t]+", " ");

        assertTrue(out.startsWith("switch ( where ) {\n"), out);
        assertTrue(out.contains(" case DEPLOYMENT:\nswitch ( how ) {\n case NORMAL:\n switch (what) {\n case MODULE:\n case GENERIC_SNIPPET:\n return true;\n }\n break;\n"
                + " case LINKED:\nswitch (what) { \n case GENERIC_SNIPPET:\nreturn true;\n }\n break;\n}\nbreak;\n"), out);
        // SCENARIO has only a LINKED block, listing MODULE alone: the column has no N cell, and
        // the empty GENERIC_SNIPPET cell adds no case.
        assertTrue(out.contains(" case SCENARIO:\nswitch ( how ) {\n case LINKED:\nswitch (what) { \n case MODULE:\nreturn true;\n }\n break;\n}\nbreak;\n"), out);
        // The CR of each CRLF input line must not reach the output.
        assertFalse(out.contains("\r"), out);
        assertTrue(out.endsWith(" }\n \n return false;\n"), out);
    }
}
