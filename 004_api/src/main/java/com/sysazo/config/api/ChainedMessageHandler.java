/*
 * Keeps a newline-terminated copy of each message locally, then forwards it unchanged to the
 * parent handler.
 */
package com.sysazo.config.api;

public class ChainedMessageHandler implements MessageHandler {

    private final MessageHandler parent;
    private final StringBuffer stringBuffer = new StringBuffer();

    public ChainedMessageHandler(MessageHandler parent) {
        this.parent = parent;
    }

    @Override
    public void message(String message, String type) {
        stringBuffer.append(message).append("\n");
        parent.message(message, type);
    }

    public String getOutput() {
        return stringBuffer.toString();
    }

    /**
     * Empties only the local buffer; messages already forwarded to the parent are unaffected.
     */
    public void clear() {
        stringBuffer.setLength(0);
    }
}
