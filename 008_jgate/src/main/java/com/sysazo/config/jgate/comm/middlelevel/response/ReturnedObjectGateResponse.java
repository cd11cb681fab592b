package com.sysazo.config.jgate.comm.middlelevel.response;

/**
 * Response with any object returned as a result of processing GateRequest
 *
 */
public class ReturnedObjectGateResponse implements GateResponse {

    /**
     * The result is kept in byte-array form, so the response can be serialized without the
     * result's own class being present.
     */
    private ReturnedObjectAsByteArray object;

    @Override
    public TypeOfResponse getTypeOfResponse() {
        return TypeOfResponse.RETURNED_OBJECT;
    }

    public ReturnedObjectAsByteArray getObject() {
        return object;
    }

    public void setObject(ReturnedObjectAsByteArray object) {
        this.object = object;
    }

}
