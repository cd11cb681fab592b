/*
 * Wraps an OutputStream so callers can push byte arrays to it. setLocalOutputStream must be called
 * before writeToStream or close, because both act on that stream directly.
 */
package com.sysazo.config.jgate.repositories.streams;

import java.io.IOException;
import java.io.OutputStream;

public class OutputStreamRepositoryItem extends StreamRepositoryItem {


    private OutputStream localOutputStream;


    public OutputStreamRepositoryItem(int initBufferSize) {
        super(initBufferSize);
    }


    public OutputStream getLocalOutputStream() {
        return localOutputStream;
    }

    
    public void setLocalOutputStream(OutputStream localOutputStream) {
        this.localOutputStream = localOutputStream;
    }


    public void close() throws IOException {
        localOutputStream.close();
    }


    /**
     * Synchronized so that concurrent callers write whole arrays one after another instead of
     * interleaving their bytes.
     */
    public synchronized void writeToStream(byte[] bytes) throws IOException {
        localOutputStream.write(bytes);
    }


}
