/*
 * Opens an interactive sh session inside a pod through the Kubernetes Exec API, with stdin and a
 * TTY enabled. Two background threads copy the process's stdout and stderr into one shared
 * in-memory buffer, which callers drain with read. Bytes from write go straight to the process's
 * stdin and stamp lastAccess, so an owner can expire idle sessions. close destroys the process and
 * interrupts both copy threads.
 */
package com.sysazo.config.kubenode.terminals;

import io.kubernetes.client.Exec;
import io.kubernetes.client.util.Streams;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

public class PodTerminal {
    private Process process;
    /**
     * Both copy threads write into this single buffer, so stdout and stderr bytes come back
     * interleaved in arrival order.
     */
    private TerminalBufferOutputStream outputStream = new TerminalBufferOutputStream();
    private OutputStream processOutputStream;
    private Thread out;
    private Thread outErr;
    /**
     * Set at construction so a brand-new terminal counts as just used.
     */
    private Date lastAccess = new Date();

    public PodTerminal(String namespace, String podName) throws Exception {
        Exec exec = new Exec();
        process = exec.exec(namespace, podName, new String[]{"sh"}, true, true);

        out = new Thread(() -> {
            try {
                Streams.copy(process.getInputStream(), outputStream);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        });
        out.start();

        outErr = new Thread(() -> {
            try {
                Streams.copy(process.getErrorStream(), outputStream);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        });
        outErr.start();

        processOutputStream = process.getOutputStream();
    }

    /**
     * Returns and clears everything buffered since the previous call, or an empty array if nothing
     * arrived; reading does not refresh lastAccess.
     */
    public byte[] read() throws Exception {
        return outputStream.read();
    }

    public void write(byte[] bytes) throws Exception {
        processOutputStream.write(bytes);
        lastAccess = new Date();
    }

    public void close() {
        process.destroy();
        out.interrupt();
        outErr.interrupt();
    }

    public Date getLastAccess() {
        return lastAccess;
    }

    public void setLastAccess(Date lastAccess) {
        this.lastAccess = lastAccess;
    }
}
