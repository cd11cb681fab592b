/*
 * Closeable sink that takes whole strings, where each write may throw IOException.
 */
package com.sysazo.config.utils.streams;

import java.io.Closeable;
import java.io.IOException;

public interface StringOutputStream extends Closeable {
    public void write(String string) throws IOException;
}
