/*
 * Wraps an InputStream so its data can be pulled in chunks through the buffer inherited from
 * StreamRepositoryItem. setLocalInputStream must be called before readFromStream or close, because
 * both use the stream directly.
 */
package com.sysazo.config.jgate.repositories.streams;

import java.io.IOException;
import java.io.InputStream;

public class InputStreamRepositoryItem extends StreamRepositoryItem {


    private InputStream localInputStream;


    public InputStreamRepositoryItem(int initBufferSize) {
        super(initBufferSize);
    }


    /**
     * A full read returns the buffer array itself, so its contents change on the next call. A
     * short read of, say, 300 bytes is copied into a new 300-byte array, and end of stream gives
     * an empty array.
     */
    public synchronized byte[] readFromStream() throws IOException {
        int size = localInputStream.read(buffer);
        if (size == buffer.length) {
            return buffer;
        } else if (size < 0) {
            return new byte[0];
        } else {
            byte[] differentSizeArray = new byte[size];
            System.arraycopy(buffer, 0, differentSizeArray, 0, size);
            return differentSizeArray;
        }
    }


    public void close() throws IOException {
        localInputStream.close();
    }


    public InputStream getLocalInputStream() {
        return localInputStream;
    }


    public void setLocalInputStream(InputStream localInputStream) {
        this.localInputStream = localInputStream;
    }


}
