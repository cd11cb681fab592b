/*
 * Callback that receives the text and type of each console message from the engine poller.
 */
package com.sysazo.config.api;

public interface MessageHandler {
    void message(String text, String type);
}
