/*
 * Buffers a request's bytes in memory as they arrive, recording when each write happens, and
 * rebuilds an object from everything buffered so far through GateUtils when asked; it reports
 * itself as a REQUEST cache entry.
 */
package com.sysazo.config.jgate.repositories.calling;

import com.sysazo.config.jgate.util.GateUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

public class CallingRequest implements Calling{
    private ByteArrayOutputStream byteArrayStream;
    /**
     * Set at construction, so getLastAccess returns a time even before any write.
     */
    private Date lastAccess = new Date();

    public CallingRequest() {
        this.byteArrayStream = new ByteArrayOutputStream();
    }

    public void write(byte[] bytes) throws IOException {
        this.byteArrayStream.write(bytes);
        // Only writes refresh this time; toObject and getType leave it unchanged.
        this.lastAccess = new Date();
    }

    public Object toObject() throws ClassNotFoundException, IOException {
        // Each call copies the whole buffer into a fresh stream, so it can be called repeatedly.
        return GateUtils.deserializeRequestInputStreamToObject(new ByteArrayInputStream(this.byteArrayStream.toByteArray()), null);
    }

    @Override
    public TypeOfCache getType() {
        return Calling.TypeOfCache.REQUEST;
    }

    @Override
    public Date getLastAccess() {
        return lastAccess;
    }
}
