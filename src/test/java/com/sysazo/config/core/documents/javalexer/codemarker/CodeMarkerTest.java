/*
 * Checks CodeMarker.markCode, built on a LexicalJavaCodeTokenizer, which returns Java code as HTML
 * with keyword and comment spans. It runs once on a direct snippet and once through
 * CodeMarker.main, whose printed output is caught by swapping System.out.
 */
package com.sysazo.config.core.documents.javalexer.codemarker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysazo.config.core.documents.javalexer.tokenizers.java8.lexical.LexicalJavaCodeTokenizer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Keywords and comments are wrapped in spans; every other character, white space included,
 * passes through unchanged.
 */
class CodeMarkerTest {

    @Test
    void marksKeywordsAndCommentsAndKeepsTheRest() {
        // Holds a block comment, a line comment, keywords, a newline and a tab, so both span kinds
        // and the untouched white space are covered.
        String code = "/* sum */ public int add(int a, int b) {\n\treturn a + b; // done\n}";
        String marked = new CodeMarker(new LexicalJavaCodeTokenizer()).markCode(code);
        // Each keyword span carries two classes, keyword and the word itself, e.g. keyword int,
        // while identifiers such as add and punctuation stay bare.
        assertEquals("<span class=\"comment\">/* sum */</span> "
                + "<span class=\"keyword public\">public</span> <span class=\"keyword int\">int</span> add("
                + "<span class=\"keyword int\">int</span> a, <span class=\"keyword int\">int</span> b) {\n"
                + "\t<span class=\"keyword return\">return</span> a + b; <span class=\"comment\">// done</span>\n}",
                marked);
    }

    /** The built-in sample (a method without comments) comes out with its keywords marked. */
    @Test
    void mainPrintsItsSampleWithKeywordMarkup() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // System.out is replaced by a UTF-8 stream over bytes and restored in finally, so later
        // output goes to the console even if main throws.
        System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        try {
            CodeMarker.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String printed = bytes.toString(StandardCharsets.UTF_8);
        assertTrue(printed.startsWith("<span class=\"keyword public\">public</span> String markCode(String code)\n"), printed);
        assertTrue(printed.contains("\t\t<span class=\"keyword for\">for</span> (Token token : tokens)\n"), printed);
        assertTrue(printed.contains("\t\t<span class=\"keyword return\">return</span> builder.toString();\n\t}"), printed);
    }
}
