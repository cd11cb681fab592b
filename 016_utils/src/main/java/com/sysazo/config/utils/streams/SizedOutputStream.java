/*
 * Pairs a wrapped output stream with a caller-given byte count; write, flush and close pass
 * straight through, and getSize only reports the count without checking it against bytes written.
 */
package com.sysazo.config.utils.streams;

import java.io.IOException;
import java.io.OutputStream;

public class SizedOutputStream extends OutputStream {
    private final OutputStream parent;
    private final long size;

    public SizedOutputStream(OutputStream parent, long size) {
        this.parent = parent;
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    @Override
    public void write(int b) throws IOException {
        parent.write(b);
    }

    @Override
    public void flush() throws IOException {
        parent.flush();
    }

    @Override
    public void close() throws IOException {
        parent.close();
    }
}
