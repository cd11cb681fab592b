package com.sysazo.config.jgate.proxy.progress;

import javax.swing.SwingUtilities;

/**
 * Runs {@link #construct()} on a thread of its own once {@link #start()} is called, then
 * {@link #finished()} on the event dispatching thread. {@link #get()} waits for the value
 * that construct returned.
 */
public abstract class SwingWorker {

    private Object value;

    private Thread thread;

    /**
     * The work, run on the worker thread.
     */
    public abstract Object construct();

    /**
     * Called on the event dispatching thread after construct has returned.
     */
    public void finished() {
    }

    public void start() {
        thread = new Thread(() -> {
            try {
                value = construct();
            } finally {
                SwingUtilities.invokeLater(this::finished);
            }
        });
        thread.start();
    }

    public Object get() {
        Thread t = thread;
        if (t == null) {
            return value;
        }
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        return value;
    }

}
