/*
 * Writes five messages with a limit of three per file, so they span two files, then checks that
 * the reader returns them in order and that a message id marks an exclusive starting point.
 */
package com.sysazo.config.api.console;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sysazo.config.api.Message;
import com.sysazo.config.console.DefaultConsoleWriter;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ConsoleReader reads what DefaultConsoleWriter wrote into console1.out / console2.out, across a
 * file switch, and from a given message id on.
 */
class ConsoleReaderTest {

    @Test
    void readsWhatTheWriterWrote(@TempDir Path dir) throws Exception {
        DefaultConsoleWriter writer = new DefaultConsoleWriter(dir.toFile(), "console");
        writer.setMaxMessagesPerFile(3);
        for (int i = 1; i <= 5; i++) {
            // The non-ASCII text checks that characters survive writing and reading; only the
            // fifth message is typed error.
            writer.message("řádek " + i + " °C", i == 5 ? "error" : "info");
        }

        ConsoleReader reader = new ConsoleReader(dir.toFile());
        List<Message> all = reader.getConsole("");
        assertEquals(List.of("řádek 1 °C", "řádek 2 °C", "řádek 3 °C", "řádek 4 °C", "řádek 5 °C"), values(all));
        assertEquals("error", all.get(4).getType());

        // Reading from an id returns only the messages after it: after the second message it gives
        // messages 3 to 5, crossing from the first file into the second.
        assertEquals(List.of("řádek 3 °C", "řádek 4 °C", "řádek 5 °C"), values(reader.getConsole(all.get(1).getId())));
        assertEquals(List.of("řádek 5 °C"), values(reader.getConsole(all.get(3).getId())));
        // After the last message nothing remains, so the list is empty.
        assertEquals(List.of(), values(reader.getConsole(all.get(4).getId())));
    }

    @Test
    void readsARecordWithAnEmptyType(@TempDir Path dir) throws Exception {
        new DefaultConsoleWriter(dir.toFile(), "console").message("done", "");
        assertEquals(List.of("done"), values(new ConsoleReader(dir.toFile()).getConsole("")));
    }

    private static List<String> values(List<Message> messages) {
        return messages.stream().map(Message::getValue).collect(Collectors.toList());
    }
}
