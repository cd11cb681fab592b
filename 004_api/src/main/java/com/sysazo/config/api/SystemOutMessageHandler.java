/*
 * Sends every message to an SLF4J logger at info level, whatever its type.
 */
package com.sysazo.config.api;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemOutMessageHandler implements MessageHandler {

    private static final Logger log = LoggerFactory.getLogger(SystemOutMessageHandler.class);

    @Override
    public void message(String message, String type) {
        log.info(message);
    }
}
