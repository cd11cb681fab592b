/*
 * GateException subtype signalling an IOException during communication; its four constructors hand
 * message and cause straight to the parent constructor.
 */
package com.sysazo.config.jgate.exceptions;

/**
 * Thrown when any {@link java.io.IOException} is thrown during comminication
 *
 */
public class GateIOException extends com.sysazo.config.jgate.exceptions.GateException {

    public GateIOException() {
    }

    public GateIOException(String message) {
        super(message);
    }

    public GateIOException(String message, Throwable cause) {
        super(message, cause);
    }

    public GateIOException(Throwable cause) {
        super(cause);
    }

}
