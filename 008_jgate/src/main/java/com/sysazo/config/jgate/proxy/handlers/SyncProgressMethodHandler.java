/*
 * Extends the progress callback with start and finish hooks around a call.
 */
package com.sysazo.config.jgate.proxy.handlers;

public interface SyncProgressMethodHandler extends SyncMethodHandler {
    void progressStart();
    void progressFinish();
}
