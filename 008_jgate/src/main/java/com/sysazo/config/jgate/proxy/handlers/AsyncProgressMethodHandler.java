/*
 * Adds AsyncHandler's result and error callbacks to a progress handler with start and finish
 * hooks.
 */
package com.sysazo.config.jgate.proxy.handlers;

public interface AsyncProgressMethodHandler extends SyncProgressMethodHandler, AsyncHandler {
}
