/*
 * Response tagged ID that holds a single string id, read after the receiver sees that type and
 * casts.
 */
package com.sysazo.config.jgate.comm.middlelevel.response;

public class IdGateResponse implements GateResponse {

    private String id;

    @Override
    public TypeOfResponse getTypeOfResponse() {
        return TypeOfResponse.ID;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
