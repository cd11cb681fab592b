/*
 * Tees the bytes written to it. Each byte goes straight to the wrapped stream and is also
 * collected until a newline. At the newline, the completed line, newline included, is decoded as
 * UTF-8 and added to the shared string buffer.
 */
package com.sysazo.config.utils.logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

class MiddleOutputStream extends java.io.OutputStream {
    private final StringBuilder stringBuilder = new StringBuilder();
    private final ByteArrayOutputStream lineBytes = new ByteArrayOutputStream();
    private final OutputStream out;
    private LoggerStringBuffer<String> strings;

    public MiddleOutputStream(OutputStream out, LoggerStringBuffer<String> strings) {
        this.out = out;
        this.strings = strings;
    }

    public void write(int b) throws IOException {
        try {
            // The lock keeps bytes from concurrent writers from mixing within one collected line.
            synchronized(this){
                this.out.write(b);

                lineBytes.write(b);
                // Decoding the whole line at once keeps multi-byte UTF-8 characters intact; bytes
                // after the last newline stay pending until one arrives.
                if (b == 10) {
                    out.flush();
                    stringBuilder.append(new String(lineBytes.toByteArray(), StandardCharsets.UTF_8));
                    lineBytes.reset();
                    strings.add(stringBuilder.toString());
                    stringBuilder.setLength(0);
                }
            }
        } catch (InterruptedIOException x) {
            // The exception is swallowed, but the thread's interrupt flag is restored so callers
            // can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
