/*
 * Declares the transport that GateSenderImpl sends through. One method trades a request for a
 * single GateResponse. One returns a sized input stream to read from. One returns a stream pair
 * for writing and then reading a reply.
 */
package com.sysazo.config.jgate.comm.middlelevel;

import com.sysazo.config.jgate.comm.lowlevel.StreamsPair;
import com.sysazo.config.jgate.comm.middlelevel.request.GateRequest;
import com.sysazo.config.jgate.comm.middlelevel.response.GateResponse;
import com.sysazo.config.utils.streams.SizedInputStream;

public interface GateSenderHandler {

    public GateResponse sendRequest(GateRequest gateRequest) throws Exception;

    public SizedInputStream sendInputStreamRequest(GateRequest gateRequest)
            throws Exception;

    public StreamsPair sendOutputStreamRequest(GateRequest gateRequest)
            throws Exception;
}
