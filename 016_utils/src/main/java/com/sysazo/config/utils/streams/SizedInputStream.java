/*
 * Pairs a wrapped input stream with a byte count fixed at construction, taken from a file length,
 * an array length or the caller. Reads and close pass straight through, and the count is only
 * reported.
 */
package com.sysazo.config.utils.streams;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class SizedInputStream extends InputStream {
    private final InputStream parent;
    private final long size;

    public SizedInputStream(File file) throws FileNotFoundException {
        // The length is read before the file is opened, so a missing file gives 0 here and then
        // FileNotFoundException.
        this.size = file.length();
        this.parent = new FileInputStream(file);
    }

    public SizedInputStream(byte data[]) {
        this.size = data.length;
        this.parent = new ByteArrayInputStream(data);
    }

    public SizedInputStream(InputStream parent, long size) {
        this.parent = parent;
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    @Override
    public int read() throws IOException {
        return parent.read();
    }

    @Override
    public void close() throws IOException {
        parent.close();
    }
}
