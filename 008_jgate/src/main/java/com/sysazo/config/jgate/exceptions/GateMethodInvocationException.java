package com.sysazo.config.jgate.exceptions;

/**
 * Thrown from service implementation if service method thrown
 * an checked exception different than {@link GateException}
 * or there was reflection exception during invocation
 *
 */
public class GateMethodInvocationException extends GateException {

    /**
     * Subclass GateMethodInternalException also requires a cause. This class allows no cause or a
     * message only.
     */
    public GateMethodInvocationException() {
    }

    public GateMethodInvocationException(String message) {
        super(message);
    }

    public GateMethodInvocationException(String message, Throwable cause) {
        super(message, cause);
    }

    public GateMethodInvocationException(Throwable cause) {
        super(cause);
    }

}
