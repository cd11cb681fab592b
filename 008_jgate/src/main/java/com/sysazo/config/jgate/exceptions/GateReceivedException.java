/*
 * Checked exception that only wraps a cause, whose toString becomes its message when the cause is
 * non-null.
 */
package com.sysazo.config.jgate.exceptions;

public class GateReceivedException extends Exception {
    public GateReceivedException(Throwable cause) {
        super(cause);
    }
}
