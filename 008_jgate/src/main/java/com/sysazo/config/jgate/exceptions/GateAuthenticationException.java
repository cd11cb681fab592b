/*
 * An authentication-specific GateException; each constructor that takes arguments forwards its
 * message and cause unchanged to the matching superclass constructor.
 */
package com.sysazo.config.jgate.exceptions;

public class GateAuthenticationException extends GateException {
    public GateAuthenticationException() {
    }

    public GateAuthenticationException(String message) {
        super(message);
    }

    public GateAuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }

    public GateAuthenticationException(Throwable cause) {
        super(cause);
    }
}
