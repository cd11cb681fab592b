/*
 * Forwards each stdout and stderr string to a wrapped ProcessOutHandler with a newline appended,
 * so the pieces arrive as separate lines.
 */
package com.sysazo.config.utils;

public class SimpleLiningProcessOutHandler implements ProcessOutHandler {
    private final ProcessOutHandler parent;

    public SimpleLiningProcessOutHandler(ProcessOutHandler parent) {
        this.parent = parent;
    }

    @Override
    public void writeOut(String data) {
        parent.writeOut(data + "\n");
    }

    @Override
    public void writeErr(String data) {
        parent.writeErr(data + "\n");
    }
}
