/*
 * Response with no data, tagged OK; its type alone tells the receiver that everything went fine.
 */
package com.sysazo.config.jgate.comm.middlelevel.response;

/**
 * Indicates that everything is ok
 *
 */
public class OKGateResponse implements com.sysazo.config.jgate.comm.middlelevel.response.GateResponse {

    @Override
    public TypeOfResponse getTypeOfResponse() {
        return TypeOfResponse.OK;
    }

}
