/*
 * Base of stream repository entries: subclasses get a buffer sized at construction and must
 * implement close.
 */
package com.sysazo.config.jgate.repositories.streams;

import java.io.IOException;

public abstract class StreamRepositoryItem {


    protected byte[] buffer;


    public StreamRepositoryItem(int initBufferSize) {
        buffer = new byte[initBufferSize];
    }


    public abstract void close() throws IOException;


}
