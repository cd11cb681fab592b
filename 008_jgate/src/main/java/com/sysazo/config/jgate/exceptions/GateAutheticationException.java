/*
 * Subtype of GateException for authentication failures; its four constructors pass message and
 * cause straight to the parent, so a handler catching GateException also receives it.
 */
package com.sysazo.config.jgate.exceptions;

/**
 * Thrown when some problem with authentication are
 *
 */
public class GateAutheticationException extends com.sysazo.config.jgate.exceptions.GateException {
    
    public GateAutheticationException() {
    }
    
    public GateAutheticationException(String message) {
        super(message);
    }
    
    public GateAutheticationException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public GateAutheticationException(Throwable cause) {
        super(cause);
    }
}
