/*
 * Appends text to one file and forces each write to the storage device before returning, with one
 * lock shared by write and close. The constructor creates any missing parent directories and the
 * file, then opens an append stream and its channel. It can also register a shutdown hook that
 * closes them. After close the channel field is null, so later writes return without writing.
 */
package com.sysazo.config.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class SynchronizedFileWriter {

    private File file;
    private FileOutputStream out;
    /**
     * Null once closed; write and close both check it while holding the lock.
     */
    private FileChannel outChannel;

    public SynchronizedFileWriter(File file) throws IOException {
        this(file, false);
    }

    public SynchronizedFileWriter(File file, boolean closeOnShutdown)
            throws IOException {
        this.file = file;
        File dir = this.file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        if (!file.exists()) {
            file.createNewFile();
        }
        // Append mode keeps existing content, so reopening the same file adds to its end.
        out = new FileOutputStream(file, true);
        outChannel = out.getChannel();
        if (closeOnShutdown) {
            Runtime.getRuntime().addShutdownHook(new Thread() {

                @Override
                public void run() {
                    SynchronizedFileWriter.this.close();
                };
            });
        }
    }

    public void write(String s) throws IOException {
        synchronized (this) {
            if (outChannel == null) {
                return;
            }
            // Bytes come from the platform default charset; force(true) also flushes file metadata
            // before the lock is released.
            outChannel.write(ByteBuffer.wrap(s.getBytes()));
            outChannel.force(true);
        }
    }

    public void close() {
        synchronized (this) {
            if (outChannel == null) {
                return;
            }
            try {
                outChannel.close();
            } catch (IOException e) {
                // ignored
            }
            try {
                out.close();
            } catch (IOException e) {
                // ignored
            }
            outChannel = null;
            out = null;
            file = null;
        }
    }
}
