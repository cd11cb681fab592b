/*
 * Node-side entry point: it turns one incoming GateRequest from a client into a GateResponse, with
 * the actual work done by the GateReceiverHandler that is set on it.
 */
package com.sysazo.config.jgate.comm.middlelevel;

import com.sysazo.config.jgate.comm.middlelevel.base.GateClientInfo;
import com.sysazo.config.jgate.comm.middlelevel.request.GateRequest;
import com.sysazo.config.jgate.comm.middlelevel.response.GateResponse;

public interface GateReceiver {


    public void setHandler(GateReceiverHandler handler);


    public GateReceiverHandler getHandler();

    public GateResponse incomingRequest(
            GateClientInfo gateClientInfo,
            GateRequest gateRequest) throws Exception;

}
