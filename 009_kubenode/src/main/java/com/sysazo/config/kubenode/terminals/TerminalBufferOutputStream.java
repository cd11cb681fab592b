/*
 * Collects bytes written by any thread in memory and hands them out in batches: read returns
 * everything gathered and empties the buffer, with both methods synchronized on this instance.
 */
package com.sysazo.config.kubenode.terminals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TerminalBufferOutputStream extends OutputStream {
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

    @Override
    public synchronized void write(int b) throws IOException {
        outputStream.write(b);
    }

    public synchronized byte[] read() {
        byte[] bytes = outputStream.toByteArray();
        outputStream.reset();
        return bytes;
    }
}
