/*
 * Ways to send a GateRequest to a gate node: sendRequest waits for one response object, and the
 * other two methods return a stream to read from or write to.
 */
package com.sysazo.config.jgate.node;

import com.sysazo.config.jgate.comm.lowlevel.StreamsPair;
import com.sysazo.config.jgate.comm.middlelevel.request.GateRequest;
import com.sysazo.config.jgate.comm.middlelevel.response.GateResponse;
import com.sysazo.config.utils.streams.SizedInputStream;

public interface GateNodeProxyServant {

    GateResponse sendRequest(GateRequest request) throws Exception;
    SizedInputStream sendInputStreamRequest(GateRequest request) throws Exception;
    StreamsPair sendOutputStreamRequest(GateRequest request) throws Exception;
}
