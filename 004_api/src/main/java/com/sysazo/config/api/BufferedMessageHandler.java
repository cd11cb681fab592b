/*
 * Appends each message to one shared buffer, ignoring the type, and logs it at info level with the
 * calling thread's id; getOutput returns everything appended so far.
 */
package com.sysazo.config.api;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple MessageHandler that remembers all the content it received.
 */
public class BufferedMessageHandler implements MessageHandler {

    private static final Logger log = LoggerFactory.getLogger(BufferedMessageHandler.class);
    private StringBuffer stringBuffer = new StringBuffer();

    @Override
    public void message(String message, String type) {
        // No separator is added, so consecutive messages run together in getOutput.
        stringBuffer.append(message);
        log.info(message + " in Thread " + Thread.currentThread().getId());
    }

    public String getOutput() {
        return stringBuffer.toString();
    }
}
