package com.sysazo.config.api;

import com.sysazo.config.utils.Console;

/**
 * One console message (id, text, type). The shape is written once, in Console.Message; this name
 * is the one the engine API passes around.
 */
public class Message extends Console.Message {

    /**
     * Adds no state; the arguments go straight to Console.Message.
     */
    public Message(String id, String value, String type) {
        super(id, value, type);
    }
}
