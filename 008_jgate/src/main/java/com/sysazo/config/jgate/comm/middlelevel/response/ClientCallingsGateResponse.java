package com.sysazo.config.jgate.comm.middlelevel.response;

import com.sysazo.config.jgate.comm.middlelevel.base.GateRequestWithId;

import java.util.List;

/**
 * Requests sent by the server node, waiting for client node to handle them and send back the result
 * 
 * Also, indicates to disconnect clients or to continue
 *
 */
public class ClientCallingsGateResponse implements GateResponse {

    /**
     * Null until setRequests is called, so readers must handle a missing list.
     */
    private List<GateRequestWithId> requests;

    /**
     * Defaults to false, meaning the client should keep going unless the server sets it.
     */
    private boolean disconnected;

    @Override
    public TypeOfResponse getTypeOfResponse() {
        // Fixed constant, so a node reading this type can safely cast to this class.
        return TypeOfResponse.CLIENT_CALLINGS;
    }

    public List<GateRequestWithId> getRequests() {
        return requests;
    }

    public void setRequests(List<GateRequestWithId> requests) {
        this.requests = requests;
    }

    public boolean isDisconnected() {
        return disconnected;
    }

    public void setDisconnected(boolean disconnected) {
        this.disconnected = disconnected;
    }

}
