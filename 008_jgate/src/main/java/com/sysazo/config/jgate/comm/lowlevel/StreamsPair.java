/*
 * Immutable holder that lets a method return an input stream and an output stream together, as
 * SocketSender.writeToOutputStream does for one connection.
 */
package com.sysazo.config.jgate.comm.lowlevel;

import java.io.InputStream;
import java.io.OutputStream;

public class StreamsPair {
    private final InputStream input;
    private final OutputStream output;

    public StreamsPair(InputStream in, OutputStream out) {
        input = in;
        output = out;
    }

    public InputStream getInput() {
        return input;
    }

    public OutputStream getOutput() {
        return output;
    }
}
