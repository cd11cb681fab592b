/*
 * Receives an asynchronous call's outcome, a result or a throwable, tagged with its callId.
 */
package com.sysazo.config.jgate.proxy.handlers;

public interface AsyncHandler {
    void responseReceived(Object result, String callId);
    void responseError(Throwable throwable, String callId);
}
