package com.sysazo.config.jgate.comm.middlelevel.response;

/**
 * Response with the bytes ID and the size of the bytes, sent if the bytes response is too
 * big to send at once (see {@link com.sysazo.config.jgate.configuration.GateNodeConfiguration}).
 * <p>
 * Size is used to fetch the bytes in additional requests.
 */
public class IdAndSizeGateResponse implements GateResponse {

    private String id;

    /**
     * This is an int, so the announced size is limited to Integer.MAX_VALUE bytes. It defaults to
     * 0 until set.
     */
    private int sizeOfResponse;

    @Override
    public TypeOfResponse getTypeOfResponse() {
        return TypeOfResponse.ID_AND_SIZE;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getSizeOfResponse() {
        return sizeOfResponse;
    }

    public void setSizeOfResponse(int sizeOfResponse) {
        this.sizeOfResponse = sizeOfResponse;
    }

}
