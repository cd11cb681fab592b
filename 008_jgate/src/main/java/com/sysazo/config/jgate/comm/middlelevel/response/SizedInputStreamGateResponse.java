package com.sysazo.config.jgate.comm.middlelevel.response;

import com.sysazo.config.utils.streams.SizedInputStream;

/**
 * Sized response - with size and server side client handling results as input stream
 *
 */
public class SizedInputStreamGateResponse implements GateResponse {

    /**
     * Final and set only by the constructor, so the stream cannot be replaced after the response
     * is built.
     */
    private final SizedInputStream inputStream;

    public SizedInputStreamGateResponse(SizedInputStream inputStream) {
        this.inputStream = inputStream;
    }

    @Override
    public TypeOfResponse getTypeOfResponse() {
        return TypeOfResponse.INPUT_STREAM;
    }

    public SizedInputStream getInputStream() {
        return inputStream;
    }

}
