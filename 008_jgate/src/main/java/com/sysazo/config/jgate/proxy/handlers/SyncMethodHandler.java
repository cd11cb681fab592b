package com.sysazo.config.jgate.proxy.handlers;

import com.sysazo.config.jgate.exceptions.GateCommException;

public interface SyncMethodHandler {
    /**
     * Which phase of a call a progress report refers to.
     */
    enum ProgressType { SENDING_PARAMS, PROCESSING_METHOD, RECEIVING_RESPONSE }

    // percentDone can be a negative number - indeterminate state
    // return false if operation is canceled
    boolean callingMethodInProgress(ProgressType progressType, int percentDone, String message) throws GateCommException;
}
