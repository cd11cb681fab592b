/*
 * Holds one access event and renders it as one space-separated line, the form AccessLogger writes
 * to its file.
 */
package com.sysazo.config.jgate.accesslog;

import java.time.Instant;

/**
 * Standard log record with access details
 */
public class LogRecord {

    private String ipAddress;
    private Instant instant;
    private String username;
    private String method;

    public LogRecord(String ipAddress, Instant instant, String username, String method) {
        this.ipAddress = ipAddress;
        this.instant = instant;
        this.username = username;
        this.method = method;
    }

    public Instant getInstant() {
        return instant;
    }

    @Override
    public String toString() {
        // The Instant prints as ISO-8601 in UTC, and any null field prints as the word null.
        return String.format("%s %s %s %s", instant, ipAddress, username, method);
    }
}
