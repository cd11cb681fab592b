/*
 * GateException subtype for failures when running a MiddleLevelRequestExecutorRoute; like its
 * siblings, its four constructors forward message and cause unchanged, so callers can wrap the
 * underlying error.
 */
package com.sysazo.config.jgate.exceptions;

/**
 * When there is a problem with executing proper {@link com.sysazo.config.jgate.comm.middlelevel.server.nodes.routes.MiddleLevelRequestExecutorRoute}
 *
 */
public class GateRouteException extends com.sysazo.config.jgate.exceptions.GateException {

    public GateRouteException() { }

    public GateRouteException(String message) {
        super(message);
    }

    public GateRouteException(String message, Throwable cause) {
        super(message, cause);
    }

    public GateRouteException(Throwable cause) {
        super(cause);
    }

}
