/*
 * Forwards a process's output to a MessageHandler, trimming surrounding whitespace and tagging
 * standard output as info and error output as err.
 */
package com.sysazo.config.api;

import com.sysazo.config.utils.ProcessOutHandler;

public class RuntimeProcessMessageHandler implements ProcessOutHandler {

    private final MessageHandler messageHandler;

    public RuntimeProcessMessageHandler(MessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public void writeOut(String data) {
        messageHandler.message(data.trim(), "info");
    }

    public void writeErr(String data) {
        messageHandler.message(data.trim(), "err");
    }

}
