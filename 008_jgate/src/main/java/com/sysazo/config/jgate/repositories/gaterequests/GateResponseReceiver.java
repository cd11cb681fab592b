/*
 * Callback that receives the answer to one stored request; it may throw.
 */
package com.sysazo.config.jgate.repositories.gaterequests;

import com.sysazo.config.jgate.comm.middlelevel.response.GateResponse;

public interface GateResponseReceiver {
    void responseReceived(GateResponse response) throws Exception;
}
