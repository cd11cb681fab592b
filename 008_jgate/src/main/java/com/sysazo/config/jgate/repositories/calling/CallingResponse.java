/*
 * Holds one serialized result in memory and hands it out in successive chunks. It counts
 * remainingSize down as bytes are read and refreshes lastAccess on creation and on each read.
 */
package com.sysazo.config.jgate.repositories.calling;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Date;

public class CallingResponse implements Calling{
    private Date lastAccess;
    private ByteArrayInputStream inputStream;
    private int remainingSize;

    public CallingResponse(byte[] bytes) {
        this.remainingSize = bytes.length;
        this.inputStream = new ByteArrayInputStream(bytes);
        this.lastAccess = new Date();
    }

    public byte[] read(byte[] buffer) throws IOException {
        this.lastAccess = new Date();
        int numOfBytes = this.inputStream.read(buffer);

        // A full chunk returns the caller's buffer itself, without copying.
        if (numOfBytes == buffer.length) {
            this.remainingSize -= buffer.length;
            return buffer;
        }

        // A short final chunk is copied into an exact-size array: with 1808 bytes left and a 4096
        // buffer, read returns 1808 bytes and remainingSize drops to 0.
        byte[] newBuffer = new byte[numOfBytes];
        System.arraycopy(buffer, 0, newBuffer, 0, numOfBytes);
        this.remainingSize -= newBuffer.length;
        return newBuffer;
    }

    @Override
    public TypeOfCache getType() {
        return Calling.TypeOfCache.RESPONSE;
    }

    @Override
    public Date getLastAccess() {
        return lastAccess;
    }

    public int getRemainingSize() {
        return remainingSize;
    }

    /**
     * Overwrites the count without touching the stream, so later reads still return whatever the
     * stream holds.
     */
    public void setRemainingSize(int remainingSize) {
        this.remainingSize = remainingSize;
    }
}
