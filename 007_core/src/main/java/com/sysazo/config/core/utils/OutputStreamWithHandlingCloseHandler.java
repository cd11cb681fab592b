/*
 * Callback interface with a single hook, justClosed, signalling a close.
 */
package com.sysazo.config.core.utils;

public interface OutputStreamWithHandlingCloseHandler {
    void justClosed();
}
