package com.sysazo.config.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class VersionStringsComparatorTest {

    @Test
    void mainPrintsComparisons() {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            VersionStringsComparator.main(new String[0]);
        } finally {
            System.setOut(original);
        }
        assertEquals("1.2.3 = 1.2.3\n"
                + "1.2.3 < 1.2.4\n"
                + "1.2.4 > 1.2.3\n"
                + "1.2.3 < 1.2.3.1\n"
                + "2020.2.3.1 > 1.2.3\n"
                + "10.2.3.A > 1.2.3.B\n", out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n"));
    }
}
