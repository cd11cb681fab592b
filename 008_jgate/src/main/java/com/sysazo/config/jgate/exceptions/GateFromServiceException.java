/*
 * GateException subtype for a checked exception from a called service; the cause constructors let
 * the original exception travel along as its cause.
 */
package com.sysazo.config.jgate.exceptions;

/**
 * Thrown when called service implementation throws checked exception
 *
 */
public class GateFromServiceException extends GateException {

    public GateFromServiceException() {
    }

    public GateFromServiceException(String message) {
        super(message);
    }

    public GateFromServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public GateFromServiceException(Throwable cause) {
        super(cause);
    }
}
