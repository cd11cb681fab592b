/*
 * Reads access-log settings from an XML DOM node through DOMUtils, passing each field's current
 * default as the fallback argument. The defaults are access_log, access_logs/, one day and 30
 * retained logs. A null node keeps every default unchanged.
 */
package com.sysazo.config.jgate.accesslog;

import com.sysazo.config.utils.DOMUtils;

import java.time.Duration;
import java.time.format.DateTimeParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Node;

/**
 * Configuration for access log
 */
public class AccessLogConfiguration {

    private String logFileName = "access_log";

    private String logRotateFolder = "access_logs/";

    private Duration logRotateDuration = Duration.ofDays(1);

    private int maxRetentionLogs = 30;

    private static final Logger log = Logger.getLogger(AccessLogConfiguration.class.getName());

    public AccessLogConfiguration(Node node) {
        if(node == null)
            return;
        // Each lookup passes the field's own default, so the values set on the field declarations
        // above are the baseline for every setting.
        maxRetentionLogs = DOMUtils.getIntParameter(node, "maxRetentionLogs", maxRetentionLogs);
        logFileName = DOMUtils.getParameter(node, "accessLogFile", logFileName);
        logRotateFolder = DOMUtils.getParameter(node, "logRotateFolder", logRotateFolder);
        try {
            String durationString = DOMUtils.getParameter(node, "logRotateDuration", "");
            // Only a non-empty value is parsed, as an ISO-8601 duration such as PT12H or P1D.
            if(durationString.length() > 0) {
                logRotateDuration = Duration.parse(durationString);
                // A negative value such as -PT6H is turned into PT6H rather than rejected.
                if(logRotateDuration.isNegative())
                    logRotateDuration = logRotateDuration.abs();
            }
        } catch (DateTimeParseException e) {
            // Parsing throws before the assignment, so the field keeps its one-day default.
            log.log(Level.SEVERE, "Could not parse access log rotate duration, using default one", e);
        }
    }


    public String getLogFileName() {
        return logFileName;
    }

    public String getLogRotateFolder() {
        return logRotateFolder;
    }

    public Duration getLogRotateDuration() {
        return logRotateDuration;
    }

    public int getMaxRetentionLogs() {
        return maxRetentionLogs;
    }
}
