/*
 * Response tagged PROGRESS that carries a ProgressState; the receiver checks the type, casts to
 * this class and reads the state through the getter.
 */
package com.sysazo.config.jgate.comm.middlelevel.response;

import com.sysazo.config.jgate.comm.middlelevel.base.ProgressState;

/**
 * Indicates that the client have executed more code during calling
 *
 */
public class ProgressGateResponse implements GateResponse {

    /**
     * Stays null until setProgressState is called.
     */
    private ProgressState progressState;

    @Override
    public TypeOfResponse getTypeOfResponse() {
        return TypeOfResponse.PROGRESS;
    }

    public ProgressState getProgressState() {
        return progressState;
    }

    public void setProgressState(ProgressState progressState) {
        this.progressState = progressState;
    }

}
