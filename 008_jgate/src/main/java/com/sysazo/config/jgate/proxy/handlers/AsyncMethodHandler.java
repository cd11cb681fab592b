/*
 * Combines SyncMethodHandler's progress callback with AsyncHandler's result and error callbacks.
 */
package com.sysazo.config.jgate.proxy.handlers;

public interface AsyncMethodHandler extends SyncMethodHandler, AsyncHandler{}
