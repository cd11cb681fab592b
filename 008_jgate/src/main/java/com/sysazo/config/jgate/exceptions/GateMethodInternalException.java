/*
 * Subtype of GateMethodInvocationException that always needs a cause; it has no message-only or
 * no-argument constructor.
 */
package com.sysazo.config.jgate.exceptions;

public class GateMethodInternalException extends GateMethodInvocationException {

    public GateMethodInternalException(String message, Throwable cause) {
        super(message, cause);
    }

    public GateMethodInternalException(Throwable cause) {
        super(cause);
    }

}
