/*
 * Wraps another MessageHandler and prefixes each message with the current date and time in the
 * default locale's format, passing the type through unchanged.
 */
package com.sysazo.config.api;

import java.text.DateFormat;
import java.util.Date;

public class TimestampingMessageHandler implements MessageHandler {

    private final MessageHandler messageHandler;

    public TimestampingMessageHandler(MessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    @Override
    public void message(String message, String type) {
        Date now = new Date();
        // A fresh formatter on each call avoids sharing a DateFormat between threads.
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        String dateStr = dateFormat.format(now);
        messageHandler.message(String.format("%s: %s", dateStr, message), type);
    }

}
