/*
 * GateException subtype with four constructors that forward an optional message and cause
 * unchanged to the parent constructor.
 */
package com.sysazo.config.jgate.exceptions;

public class GateCommException extends com.sysazo.config.jgate.exceptions.GateException {

    public GateCommException() {
    }

    public GateCommException(String message) {
        super(message);
    }

    public GateCommException(String message, Throwable cause) {
        super(message, cause);
    }

    public GateCommException(Throwable cause) {
        super(cause);
    }
}
