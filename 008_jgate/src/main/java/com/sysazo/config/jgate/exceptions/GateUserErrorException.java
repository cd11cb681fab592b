/*
 * Checked exception whose five constructors mirror those of Exception one for one, passing
 * message, cause and flags straight through.
 */
package com.sysazo.config.jgate.exceptions;

public class GateUserErrorException extends Exception {
    public GateUserErrorException() {
    }

    public GateUserErrorException(String message) {
        super(message);
    }

    public GateUserErrorException(String message, Throwable cause) {
        super(message, cause);
    }

    public GateUserErrorException(Throwable cause) {
        super(cause);
    }

    /**
     * With enableSuppression false, addSuppressed has no effect; with writableStackTrace false, no
     * stack trace is filled in or can be set.
     */
    public GateUserErrorException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
