/*
 * Wraps a Throwable in a response tagged EXCEPTION; the receiver checks the type, casts to this
 * class and reads the exception back.
 */
package com.sysazo.config.jgate.comm.middlelevel.response;

/**
 * Response indicating that some exception happened
 *
 */
public class ExceptionGateResponse implements GateResponse {

    private Throwable exception;

    @Override
    public TypeOfResponse getTypeOfResponse() {
        return TypeOfResponse.EXCEPTION;
    }

    public Throwable getException() {
        return exception;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }

}
