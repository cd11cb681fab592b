package com.sysazo.config.jgate.exceptions;

/**
 * Base of the gate exceptions. Unchecked, so it can be thrown from handlers and overridden
 * methods that do not declare it.
 */
public class GateException extends RuntimeException {

    public GateException() {
    }

    public GateException(String message) {
        super(message);
    }

    public GateException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * With only a cause, the message becomes the cause's toString(), as Throwable does.
     */
    public GateException(Throwable cause) {
        super(cause);
    }
}
