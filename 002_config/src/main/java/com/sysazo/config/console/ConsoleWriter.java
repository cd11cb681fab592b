package com.sysazo.config.console;

/**
 * Generic interface for console writer implementation
 */
public interface ConsoleWriter {
    /**
     * Implementations receive a message text together with its type label.
     */
    void message(String message, String type);
}
