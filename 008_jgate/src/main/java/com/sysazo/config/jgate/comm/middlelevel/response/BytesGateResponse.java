/*
 * Gate response typed BYTES that holds one chunk of bytes.
 */
package com.sysazo.config.jgate.comm.middlelevel.response;

/**
 * Response with a chunk of bytes and whether more chunks follow.
 */
public class BytesGateResponse implements GateResponse {

    private byte[] bytes;

    /**
     * Defaults to false, so a response whose flag is never set reads as the last chunk and the
     * reader stops there.
     */
    private boolean moreBytes;

    @Override
    public TypeOfResponse getTypeOfResponse() {
        return TypeOfResponse.BYTES;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public boolean hasMoreBytes() {
        return moreBytes;
    }

    public void setMoreBytes(boolean moreBytes) {
        this.moreBytes = moreBytes;
    }

}
