package com.sysazo.config.console;

/**
 * This class decorates the desired {@link ConsoleWriter} and all messages will be also printed on the System out.
 */
public class SystemOutConsoleWriter implements ConsoleWriter {

    /**
     * The current console writer.
     */
    private final ConsoleWriter consoleWriter;

    /**
     * Default constructor
     *
     * @param consoleWriter the desired console writer to decorate
     */
    public SystemOutConsoleWriter(ConsoleWriter consoleWriter) {
        this.consoleWriter = consoleWriter;
    }

    @Override
    public synchronized void message(String message, String type) {
        System.out.println(type + ": " + message);
        if (consoleWriter != null) {
            consoleWriter.message(message, type);
        }
    }
}
