package com.sysazo.config.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sysazo.config.console.DefaultConsoleWriter;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DefaultConsoleWriterTest {

    @Test
    void messagesAlternateBetweenTwoFiles(@TempDir Path dir) throws Exception {
        DefaultConsoleWriter writer = new DefaultConsoleWriter(dir.toFile(), "console");
        // With 2 per file, messages 1-2 fill file 1, 3-4 fill file 2, and message 5 empties file 1
        // again.
        writer.setMaxMessagesPerFile(2);
        for (int i = 1; i <= 5; i++) {
            writer.message("message " + i, i == 5 ? "error" : "info");
        }

        // The first file filled up, then the second, and the first was emptied for message 5.
        assertEquals("message 5-#@#-error#-#&&#-#\n", withoutIds(dir.resolve("console1.out")));
        assertEquals("message 3-#@#-info#-#&&#-#\nmessage 4-#@#-info#-#&&#-#\n", withoutIds(dir.resolve("console2.out")));
    }

    private static String withoutIds(Path file) throws Exception {
        // Each line starts with a 36-character id of hex digits and dashes plus the separator;
        // removing both leaves text, level and end marker.
        return Files.readString(file).replaceAll("(?m)^[0-9a-f-]{36}-#@#-", "");
    }
}
