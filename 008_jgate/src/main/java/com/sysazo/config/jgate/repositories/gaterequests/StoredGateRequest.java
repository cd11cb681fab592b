/*
 * Tracks one queued request: the request with its id, the receiver for its answer, and whether it
 * is still waiting or has already been handed out.
 */
package com.sysazo.config.jgate.repositories.gaterequests;

import com.sysazo.config.jgate.comm.middlelevel.base.GateRequestWithId;

public class StoredGateRequest {

    /**
     * Set to null once the request is handed out, so only a waiting request still holds it.
     */
    private GateRequestWithId gateRequestWithId;
    private GateResponseReceiver handler;
    private RequestStatus status;

    public StoredGateRequest() {}

    public GateResponseReceiver getHandler() {
        return handler;
    }

    public void setHandler(GateResponseReceiver handler) {
        this.handler = handler;
    }

    public GateRequestWithId getGateRequestWithId() {
        return gateRequestWithId;
    }

    public void setGateRequestWithId(GateRequestWithId gateRequestWithId) {
        this.gateRequestWithId = gateRequestWithId;
    }

    public RequestStatus getStatus() {
        return status;
    }

    public void setStatus(RequestStatus status) {
        this.status = status;
    }

    public enum RequestStatus {
        WAITING, SENDED
    }

}
