/*
 * Runs AccessLogger as a thread configured from an accessLog element and checks its file. A start
 * leaves existing lines in place, logged records appear as lines, and a rotation period that has
 * passed moves the file into the rotation folder. The start helper blocks until the thread first
 * sleeps. Every check on the file polls with a five-second limit, because the writes happen on the
 * logger's thread.
 */
package com.sysazo.config.jgate;

import com.sysazo.config.jgate.accesslog.AccessLogConfiguration;
import com.sysazo.config.jgate.accesslog.AccessLogger;
import com.sysazo.config.jgate.accesslog.LogRecord;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AccessLoggerTest {

    /**
     * Durations are ISO-8601 strings such as P1D or PT1S. The rotation folder gets a trailing
     * slash, and 3 is set as the number of kept logs. configure must return true before start is
     * called.
     */
    private static AccessLogger start(Path log, Path rotateFolder, String duration) throws Exception {
        AccessLogConfiguration configuration = new AccessLogConfiguration(GateTestSupport.element(
                "<accessLog accessLogFile=\"" + log + "\" logRotateFolder=\"" + rotateFolder + "/\""
                        + " logRotateDuration=\"" + duration + "\" maxRetentionLogs=\"3\"/>"));
        AccessLogger logger = new AccessLogger();
        assertTrue(logger.configure(configuration));
        logger.start();
        // records are taken once the thread runs its loop (it sleeps 10 ms between passes)
        long end = System.currentTimeMillis() + 5000;
        while (logger.getState() != Thread.State.TIMED_WAITING && System.currentTimeMillis() < end) Thread.sleep(5);
        return logger;
    }

    @Test
    void keepsRecordsAlreadyInItsFile(@TempDir Path dir) throws Exception {
        Path log = dir.resolve("access_log");
        Files.writeString(log, "2024-05-01T09:00:00Z 127.0.0.1 carol hello\n");
        // Started and shut down at once: the line written beforehand must survive, so opening the
        // file does not truncate it.
        start(log, dir.resolve("rotated"), "P1D").shutdown();
        assertEquals(List.of("2024-05-01T09:00:00Z 127.0.0.1 carol hello"), Files.readAllLines(log));
    }

    @Test
    void writesRecordsToItsFileAndRotatesIt(@TempDir Path dir) throws Exception {
        Path log = dir.resolve("access_log");
        AccessLogger logger = start(log, dir.resolve("rotated"), "P1D");
        LogRecord first = new LogRecord("127.0.0.1", Instant.parse("2024-05-01T10:00:00Z"), "alice", "hello");
        LogRecord second = new LogRecord("127.0.0.1", Instant.parse("2024-05-01T10:00:01Z"), "bob", "add");
        logger.log(first);
        logger.log(second);
        // Each record becomes its instant, address, user and message, separated by single spaces.
        List<String> expected = List.of("2024-05-01T10:00:00Z 127.0.0.1 alice hello", "2024-05-01T10:00:01Z 127.0.0.1 bob add");
        long end = System.currentTimeMillis() + 5000;
        while (!Files.readAllLines(log).equals(expected) && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals(expected, Files.readAllLines(log));
        logger.shutdown();

        // a rotation period that is already over: the file is moved to the rotation folder
        // as <accessLogFile>-yyyyMMdd-hh:mm and a new file is started
        Path log2 = dir.resolve("short_log");
        Path rotated = dir.resolve("rotated2");
        // PT1S is a one-second period, so a rotation is due soon after the start.
        AccessLogger rotating = start(log2, rotated, "PT1S");
        end = System.currentTimeMillis() + 5000;
        File[] moved = null;
        while (System.currentTimeMillis() < end) {
            // listFiles returns null while the rotation folder does not exist, hence the null
            // check.
            moved = rotated.toFile().listFiles();
            if (moved != null && moved.length > 0) break;
            Thread.sleep(20);
        }
        rotating.shutdown();
        rotating.join(2000);
        assertNotNull(moved);
        assertEquals(1, moved.length);
        assertTrue(moved[0].getName().matches("short_log-\\d{8}-\\d{2}:\\d{2}"), moved[0].getName());
        // log2 exists again after the move, so a new file was started.
        assertTrue(Files.exists(log2));
    }
}
