/*
 * Receives text one line per call, split between output and error.
 */
package com.sysazo.config.utils;

public interface ProcessOutHandler {
    void writeOut(final String line);
    void writeErr(final String line);
}
