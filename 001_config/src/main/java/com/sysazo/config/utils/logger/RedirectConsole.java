/*
 * Captures console output into a line buffer while still printing it. boundStreams replaces
 * System.out and System.err with print streams over two tee streams that share one buffer.
 * unboundStreams puts back the streams captured when the single instance was made, and getBuffer
 * joins the collected lines.
 */
package com.sysazo.config.utils.logger;

import java.io.OutputStream;
import java.io.PrintStream;

public class RedirectConsole {
    private final LoggerStringBuffer<String> strings = new LoggerStringBuffer<String>(1000);
    /**
     * These are captured at construction, so they are whatever System.out and System.err were on
     * the first getInstance call.
     */
    private final PrintStream sysout = System.out;
    private final PrintStream syserr = System.err;
    private final OutputStream newout = new MiddleOutputStream(sysout, strings);
    private final OutputStream newerr = new MiddleOutputStream(syserr, strings);
    private static RedirectConsole instance;

    public void registerListener(LoggerEventListener listener) {
        strings.addLoggerEventListener(listener);
    }

    private RedirectConsole() {

    }

    public static RedirectConsole getInstance() {
        if (instance == null) {
            instance = new RedirectConsole();
        }
        return instance;
    }

    public void setMaxNumberOfLines(int maxNumberOfLines) {
        strings.setMaxSize(maxNumberOfLines);
    }

    public void boundStreams() {
        System.setOut(new PrintStream(newout));
        System.setErr(new PrintStream(newerr));
    }

    public void unboundStreams() {
        System.setOut(sysout);
        System.setErr(syserr);
    }

    public String getBuffer() {
        StringBuilder resultBuilder = new StringBuilder();
        // Lines already end in their newline, so they are appended with no separator; stdout and
        // stderr lines appear in the order they completed.
        for (String s : this.strings) {
            resultBuilder.append(s);
        }
        return resultBuilder.toString();
    }
}
