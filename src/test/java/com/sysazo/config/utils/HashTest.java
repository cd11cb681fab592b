/*
 * Tests Hash in four ways. It checks main's string, file and dir modes and its usage message,
 * capturing System.out. It checks that a directory sum depends on file names and on where content
 * is split between files. It checks that the non-deep per-file map leaves out subdirectories.
 */
package com.sysazo.config.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HashTest {

    /**
     * The SHA-1 of "abc" in lowercase hex; main must print it both for the string "abc" and for a
     * file holding "abc".
     */
    private static final String SHA1_ABC = "a9993e364706816aba3e25717850c26c9cd0d89d";

    @Test
    void mainPrintsSumOfStringFileAndDir(@TempDir Path temp) throws Exception {
        Path file = Files.writeString(temp.resolve("file.txt"), "abc");
        Path dir = Files.createDirectory(temp.resolve("dir"));
        // b.txt is written before a.txt, so creation order differs from the name order the dir sum
        // is expected to use.
        Files.writeString(dir.resolve("b.txt"), "c");
        Files.writeString(dir.resolve("a.txt"), "ab");
        // The hidden file must not change the expected dir sum.
        Files.writeString(dir.resolve(".hidden"), "not hashed");

        assertEquals("String sum: " + SHA1_ABC + "\n", runMain("string", "abc"));
        assertEquals("File sum: " + SHA1_ABC + "\n", runMain("file", file.toString()));
        // Name, NUL, 8-byte length and content of the non-hidden files in name order, a.txt then b.txt.
        assertEquals("Dir sum: 05d799ae7e4ac1df7eda0c7c5ef4ff5183fd1a5c\n", runMain("dir", dir.toString()));
    }

    @Test
    void dirSumChangesWithFileNamesAndBoundaries(@TempDir Path temp) throws Exception {
        Path one = Files.createDirectory(temp.resolve("one"));
        Files.writeString(one.resolve("a.txt"), "ab");
        Files.writeString(one.resolve("b.txt"), "c");
        Path split = Files.createDirectory(temp.resolve("split"));
        Files.writeString(split.resolve("a.txt"), "a");
        Files.writeString(split.resolve("b.txt"), "bc");
        Path renamed = Files.createDirectory(temp.resolve("renamed"));
        Files.writeString(renamed.resolve("a.txt"), "ab");
        Files.writeString(renamed.resolve("c.txt"), "c");

        // All three folders hold the content "abc" in total. Because each file's name and length
        // are hashed with it, "ab"+"c", "a"+"bc" and a different second name must give different
        // sums.
        String sum = Hash.toHex(Hash.forDir(one.toFile(), false));
        assertNotEquals(sum, Hash.toHex(Hash.forDir(split.toFile(), false)));
        assertNotEquals(sum, Hash.toHex(Hash.forDir(renamed.toFile(), false)));
    }

    @Test
    void nonDeepFileHashesSkipSubdirectories(@TempDir Path temp) throws Exception {
        Files.writeString(temp.resolve("a.txt"), "abc");
        Files.writeString(Files.createDirectory(temp.resolve("sub")).resolve("b.txt"), "x");

        // With both flags false, the map holds only top-level file names mapped to their hex
        // SHA-1, so sub/b.txt is absent.
        assertEquals(Map.of("a.txt", SHA1_ABC), Hash.getDirFilesHashes(temp.toFile(), false, false));
    }

    @Test
    void mainPrintsUsageOnWrongArgumentCount() {
        // One argument and no arguments both get the usage line.
        assertEquals("Usage: ./cmd <type> <path|data>\n", runMain("string"));
        assertEquals("Usage: ./cmd <type> <path|data>\n", runMain());
    }

    private static String runMain(String... args) {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream autoflushes and uses UTF-8 so that the bytes decode the same way below.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            Hash.main(args);
        } finally {
            // System.out is restored in finally, so a failing main does not leave later tests
            // writing into this buffer.
            System.setOut(original);
        }
        // The platform line separator is turned into \n so the expected strings also match on
        // Windows.
        return out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
    }
}
