/*
 * Configures logback's root logger from static settings that the init overloads fill either from
 * arguments or from a logger child element of a DOM node. Each init writes the shared static
 * fields, then configureLogger builds one appender (console when stdout is set, otherwise a
 * time-rolled file) and swaps it in for whatever the root logger had. The static getters report
 * the last applied settings. setRootLogLevel changes only the level, without rebuilding appenders.
 */
package com.sysazo.config.utils.logger;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.ConsoleAppender;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;

import com.sysazo.config.utils.DOMUtils;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

public class ConfiguratorLoggerFactory {

    /**
     * These defaults hold until an init overload replaces them, and being static they are shared
     * by every instance.
     */
    private static String logFile = "output.log";
    private static String loggingPattern = "%d{HH:mm:ss} [%p] %class{0}.%method:%L - %m%n";
    private static int numberOfGatheredLogFiles = 30;
    private static String rotateLogPattern = "logs/logfile-%d{yyyy-MM-dd_HH}.log";
    private static boolean stdout = false;
    private static Level level = Level.INFO;

    public void init(Level level, String loggingPattern, boolean stdout) {
        ConfiguratorLoggerFactory.loggingPattern = loggingPattern;
        ConfiguratorLoggerFactory.level = level;
        ConfiguratorLoggerFactory.stdout = stdout;

        configureLogger();
    }

    /**
     * Keeps the current pattern and file settings but opens the level fully, so every event
     * passes.
     */
    public void init(boolean stdout) {
        ConfiguratorLoggerFactory.stdout = stdout;
        ConfiguratorLoggerFactory.level = Level.ALL;

        configureLogger();
    }

    public void init(Node node) {
        Node loggerConfiguration = DOMUtils.getOneNodeChild(node, "logger");
        // With no logger element nothing changes and configureLogger is not called, so earlier
        // settings and appenders stay.
        if (loggerConfiguration == null) { //NOSONAR
            return; //NOSONAR
        }
        stdout = DOMUtils.getBooleanParameter(loggerConfiguration, "stdout", false);
        String levelString = DOMUtils.getParameter(loggerConfiguration, "level", "info");
        // Level.toLevel falls back to DEBUG for a string it does not recognise, such as a misspelt
        // level.
        level = Level.toLevel(levelString);
        // When the parameter is absent the history becomes 7, not the field's starting value of
        // 30.
        numberOfGatheredLogFiles = DOMUtils.getIntParameter(loggerConfiguration, "numberOfGatheredLogFiles", 7);
        String rotateLogFolder = DOMUtils.getParameter(loggerConfiguration, "rotateLogPattern", "");
        // An empty or missing value keeps the previous rotation pattern rather than clearing it.
        if (!rotateLogFolder.equals("")) {
            rotateLogPattern = rotateLogFolder;
        }

        // Unlike the two patterns, the log file is always reset, to output.log when the parameter
        // is absent.
        logFile = DOMUtils.getParameter(loggerConfiguration, "logFile", "output.log");

        String pattern = DOMUtils.getParameter(loggerConfiguration, "pattern", "");
        if (!pattern.equals("")) {
            loggingPattern = pattern;
        }

        configureLogger();

    }

    private void configureLogger() {
        Logger rootLogger = (Logger) LoggerFactory.getLogger("ROOT");


        LoggerContext loggerContext = rootLogger.getLoggerContext();

        PatternLayoutEncoder logEncoder = new PatternLayoutEncoder();
        logEncoder.setContext(loggerContext);
        logEncoder.setPattern(loggingPattern);
        logEncoder.start();
        List<Appender<ILoggingEvent>> appenders = new LinkedList<Appender<ILoggingEvent>>();
        if (stdout) {
            appenders.add(getSystemOutLogger(loggerContext, logEncoder));
        } else {
            appenders.add(getFileLogger(loggerContext, logEncoder));
        }
        logEncoder = new PatternLayoutEncoder();
        logEncoder.setContext(loggerContext);
        logEncoder.setPattern(loggingPattern);
        logEncoder.start();
        // Turning additivity off and detaching first make the new appender replace, rather than
        // add to, those left by any earlier call.
        rootLogger.setAdditive(false);
        rootLogger.setLevel(level);
        rootLogger.detachAndStopAllAppenders();
        for (Appender<ILoggingEvent> appender : appenders) {
            rootLogger.addAppender(appender);
        }

    }

    private Appender<ILoggingEvent> getSystemOutLogger(LoggerContext loggerContext, PatternLayoutEncoder logEncoder) {
        ConsoleAppender<ILoggingEvent> logConsoleAppender = new ConsoleAppender<ILoggingEvent>();

        logConsoleAppender.setContext(loggerContext);
        logConsoleAppender.setName("console");
        logConsoleAppender.setEncoder(logEncoder);
        logConsoleAppender.start();
        Appender<ILoggingEvent> appender = logConsoleAppender;
        return appender;
    }

    private Appender<ILoggingEvent> getFileLogger(LoggerContext loggerContext, PatternLayoutEncoder logEncoder) {
        RollingFileAppender<ILoggingEvent> logFileAppender = new RollingFileAppender<ILoggingEvent>();
        logFileAppender.setContext(loggerContext);
        logFileAppender.setName(logFile);
        logFileAppender.setEncoder(logEncoder);
        logFileAppender.setAppend(true);
        logFileAppender.setFile(logFile);


        TimeBasedRollingPolicy<ILoggingEvent> logFilePolicy = new TimeBasedRollingPolicy<ILoggingEvent>();
        logFilePolicy.setContext(loggerContext);
        // The policy needs its parent appender and must be started before the appender starts,
        // because the appender uses it to roll the file.
        logFilePolicy.setParent(logFileAppender);
        // With the default pattern the finest date unit is the hour, so the file rolls once an
        // hour, and archives older than maxHistory periods (30 by default, or 7 from a node
        // without the setting) are removed.
        logFilePolicy.setFileNamePattern(rotateLogPattern);
        logFilePolicy.setMaxHistory(numberOfGatheredLogFiles);
        logFilePolicy.start();

        logFileAppender.setRollingPolicy(logFilePolicy);

        logFileAppender.start();
        Appender<ILoggingEvent> appender = logFileAppender;
        return appender;
    }

    /**
     * Updates the static field too, so getLevel matches the live logger; a later init may
     * overwrite both.
     */
    public static void setRootLogLevel(Level level) {
        Logger rootLogger = (Logger) LoggerFactory.getLogger("ROOT");
        ConfiguratorLoggerFactory.level = level;
        rootLogger.setLevel(level);
    }

    /**
     * Returns logback's level name, for example INFO for the default.
     */
    public static String getLevel() {
        return ConfiguratorLoggerFactory.level.levelStr;
    }

    public static String getLogFile() {
        return ConfiguratorLoggerFactory.logFile;
    }

    public static String getLoggingPattern() {
        return ConfiguratorLoggerFactory.loggingPattern;
    }

    public static int getNumberOfGatheredLogFiles() {
        return ConfiguratorLoggerFactory.numberOfGatheredLogFiles;
    }

    public static String getRotateLogPattern() {
        return ConfiguratorLoggerFactory.rotateLogPattern;
    }

    public static boolean isStdout() {
        return ConfiguratorLoggerFactory.stdout;
    }
}
