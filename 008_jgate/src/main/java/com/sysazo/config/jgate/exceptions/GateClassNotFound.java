package com.sysazo.config.jgate.exceptions;

/**
 * Thrown if {@link java.lang.ClassNotFoundException} is thrown during serialization of some requests
 * or responses
 *
 */
public class GateClassNotFound extends com.sysazo.config.jgate.exceptions.GateException {

    /**
     * Wraps the ClassNotFoundException from deserialization, so callers can catch it as a
     * GateException.
     */
    public GateClassNotFound() {
    }

    public GateClassNotFound(String message) {
        super(message);
    }

    public GateClassNotFound(String message, Throwable cause) {
        super(message, cause);
    }

    public GateClassNotFound(Throwable cause) {
        super(cause);
    }
}
