/*
 * Writes access records to a file from a background daemon thread. Callers enqueue LogRecord
 * instances through log(), and run() drains that queue into a buffered, appending writer and
 * flushes it roughly every 10 ms. configure() must come before start(); otherwise run() returns at
 * once and log() drops every record. When the rotation instant passes, the live file is closed and
 * moved into the rotation folder under a timestamped name. An empty file is then created in its
 * place, and the oldest rotated files beyond the retention count are deleted. shutdown() stops the
 * loop, joins the thread and writes whatever is still queued before closing the writer.
 */
package com.sysazo.config.jgate.accesslog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccessLogger extends Thread {

    /**
     * Shared by producer threads and the run thread; log() caps it near 5000 entries, and add/poll
     * are done under a lock on the queue object itself.
     */
    private final ConcurrentLinkedQueue<LogRecord> notLoggedLogRecords;
    private final AtomicBoolean isConfigured = new AtomicBoolean(false);
    private final AtomicBoolean isRunning = new AtomicBoolean(false);
    /**
     * False while the writer is closed or has failed; it gates writing and flushing in run(), and
     * only initialization or a successful rotation sets it true.
     */
    private final AtomicBoolean isAvailable = new AtomicBoolean(false);

    private AccessLogConfiguration configuration;
    private File logFile;
    private BufferedWriter writer;
    /**
     * Minute-truncated instant after which the run loop rotates; recomputed each time the writer
     * is opened.
     */
    private Instant nextLogRotation;

    /**
     * HH is 24-hour, so a rotation stamped 13:37 gets the suffix yyyyMMdd-13:37 with the date
     * filled in.
     */
    private static final String PATTERN_FORMAT = "yyyyMMdd-HH:mm";
    private static final Logger logger = Logger.getLogger(AccessLogger.class.getName());

    public AccessLogger() {
        logger.setLevel(Level.INFO);
        notLoggedLogRecords = new ConcurrentLinkedQueue<>();
        // As a daemon, a running logger does not keep the JVM alive on its own.
        setDaemon(true);
    }

    /**
     * One-shot: a second call returns false and leaves the first configuration in place. The log
     * file is created, or reused if it already exists, before the writer opens it. The writer
     * appends to any existing content.
     */
    public boolean configure(AccessLogConfiguration configuration) throws IOException {
        if (isConfigured.get()) {
            logger.warning("Could not reconfigure access log service");
            return false;
        }
        // Assigned before createLogFile and initWriterAndNextRotation, since both read it.
        this.configuration = configuration;
        createLogFile();
        initWriterAndNextRotation();
        isAvailable.set(true);
        isConfigured.set(true);
        return true;
    }

    /**
     * Log a record, stored in the log queue, then logged to logFile
     *
     * @param logRecord Log record
     */
    public void log(LogRecord logRecord) throws Exception {
        // Records arriving before run() sets isRunning, or after shutdown() clears it, are
        // discarded without error.
        if (isConfigured.get() && isRunning.get()) {
            synchronized (notLoggedLogRecords) {
                // Above 5000 queued records the oldest is dropped first; holding the lock keeps
                // the size check and add together relative to the consumer's poll.
                if (notLoggedLogRecords.size() > 5000)
                    notLoggedLogRecords.poll();
                notLoggedLogRecords.add(logRecord);
            }
        }
    }

    @Override
    public void run() {
        // Without configure() no writer exists, so the thread ends and isRunning is never set.
        if (!isConfigured.get()) {
            logger.warning("Could not start access log service because it is not configured");
            return;
        }
        logger.info("Starting access log service");
        isRunning.set(true);
        while (isRunning.get()) {
            try {
                // Checked once per outer pass, so rotation happens at most about one sleep
                // interval late.
                if (Instant.now().isAfter(nextLogRotation))
                    rotateLogFile();
                // Draining stops early if a write failure or shutdown clears a flag; the remaining
                // records wait for the next pass or for shutdown().
                while (!notLoggedLogRecords.isEmpty() && isAvailable.get() && isRunning.get()) {
                    LogRecord logRecord;
                    synchronized (notLoggedLogRecords) {
                        logRecord = notLoggedLogRecords.poll();
                    }
                    // poll() yields null if the queue emptied between the isEmpty check and taking
                    // the lock.
                    if (logRecord != null) {
                        writer.write(logRecord.toString());
                        writer.newLine();
                    }
                }
                // Flushing on every pass gets records onto disk within about 10 ms instead of when
                // the buffer fills.
                if (isAvailable.get())
                    writer.flush();

                if (isRunning.get()) {
                    try {
                        // shutdown() interrupts this sleep so the loop re-checks isRunning at
                        // once.
                        sleep(10);
                    } catch (InterruptedException ignored) {
                    }
                }
            } catch (IOException e) {
                // Suspends writes and flushes; the later call to rotateLogFile() is what reopens
                // the writer.
                isAvailable.set(false);
                logger.log(Level.SEVERE, "Error while logging to access log", e);
                try {
                    // After a write failure the thread sleeps until 10 s past the planned
                    // rotation, which then retries via rotateLogFile(). If that moment is already
                    // past, the thread does not sleep.
                    Duration d = Duration.between(Instant.now(), nextLogRotation.plus(10, ChronoUnit.SECONDS));
                    sleep(Math.max(0, d.toMillis()));
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    @Override
    public String toString() {
        return "AccessLoggingService";
    }

    private void rotateLogFile() {
        File moveFolder = new File(configuration.getLogRotateFolder());
        // If the folder cannot be made, nextLogRotation is unchanged, so rotation is retried on
        // the next pass.
        if (!moveFolder.exists() && !moveFolder.mkdirs()) {
            logger.log(Level.SEVERE, "Could not create access log rotation folder");
            return;
        }
        try {
            // Stays false if any later step throws, keeping writes suspended until a subsequent
            // rotation attempt succeeds.
            isAvailable.set(false);
            writer.close();
            String formattedInstant = getFormattedTimeForFileName();
            // The file name is stamped with the start of the period it covers (now minus the
            // duration). The pattern uses 24-hour "HH", so names sort by day and by time within
            // one.
            File rotateFile = new File(moveFolder.getPath() + "/" + logFile.getName() + "-" + formattedInstant);
            if (!logFile.renameTo(rotateFile))
                throw new IOException("Could not move rotated access log");
            // A fresh empty file takes the moved file's path, so the writer reopens the same name.
            if (!logFile.createNewFile())
                throw new IOException("Could not create new access log file");
            initWriterAndNextRotation();
            isAvailable.set(true);
            // Old files are pruned only after a successful rotation.
            deleteOldFiles(moveFolder);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Error with access log rotation", e);
        }
    }

    private void initWriterAndNextRotation() throws IOException {
        // The second FileWriter argument appends, so earlier lines in an existing file are kept.
        this.writer = new BufferedWriter(new FileWriter(logFile, true));
        this.nextLogRotation = Instant.now().plus(configuration.getLogRotateDuration());
        // With PT1H at 10:15:42 the sum is 11:15:42, truncated to 11:15:00.
        this.nextLogRotation = nextLogRotation.truncatedTo(ChronoUnit.MINUTES);
    }

    private void deleteOldFiles(File moveFolder) {
        try {
            String logFileName = logFile.getName().toLowerCase();
            // The case-insensitive prefix match counts any file in the folder whose name starts
            // with the log file name.
            File[] accessLogFiles = moveFolder.listFiles((dir, name) -> name.toLowerCase()
                    .startsWith(logFileName));
            if (accessLogFiles == null)
                throw new IOException("Could not open access log rotate folder");
            if (accessLogFiles.length > configuration.getMaxRetentionLogs()) {
                logger.info("Deleting old access logs");
                // All matches share the prefix, so sorting by name orders them by the timestamp
                // suffix, oldest first.
                Arrays.sort(accessLogFiles, Comparator.comparing(File::getName));
                // With 30 retained and 32 matching files, indexes 0 and 1 are deleted.
                for (int i = 0; i < accessLogFiles.length - configuration.getMaxRetentionLogs(); i++) {
                    if (accessLogFiles[i].delete())
                        logger.info("Deleted access log " + accessLogFiles[i].getName());
                    else logger.warning("Could not delete access log " + accessLogFiles[i].getName());
                }
            }
        } catch (IOException e) {
            logger.log(Level.WARNING, "Could not delete old access log files", e);
        }
    }

    private void createLogFile() throws IOException {
        // A relative name resolves against the process working directory.
        this.logFile = new File(configuration.getLogFileName());
        if (!logFile.exists() && !logFile.createNewFile())
            throw new IOException("Could not create access log file");
    }

    private String getFormattedTimeForFileName() {
        // The stamp is the period start: with P1D, a rotation at 09:30:27 is named for 09:30 the
        // previous day.
        Instant rotateTime = Instant.now().minus(configuration.getLogRotateDuration()).truncatedTo(ChronoUnit.MINUTES);
        // An Instant carries no calendar fields, so the formatter needs a zone to print date and
        // time.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(PATTERN_FORMAT).withZone(ZoneId.systemDefault());
        return formatter.format(rotateTime);
    }

    /**
     * Stops the loop and wakes it from sleep, waits for the run thread to finish, then flushes
     * the remaining queue from the calling thread. Only the first write error is logged, to avoid
     * flooding the log.
     */
    public void shutdown() {
        // The flags are cleared before the interrupt, so the woken loop sees isRunning false and
        // exits.
        isAvailable.set(false);
        isRunning.set(false);
        interrupt();
        try {
            // After join() only this thread touches the writer and the queue.
            join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        boolean logged = false;
        // Any records left over are written here even though isAvailable is false.
        while (notLoggedLogRecords.size() > 0) {
            LogRecord record = notLoggedLogRecords.poll();
            if (record == null)
                break;
            try {
                writer.write(record.toString());
                writer.newLine();
            } catch (IOException e) {
                if (!logged) {
                    logger.log(Level.WARNING, "Could not log ", e);
                    logged = true;
                }
            }
        }
        try {
            // close() also flushes whatever the buffer still holds.
            writer.close();
        } catch (IOException ignored) {
        }
    }
}
