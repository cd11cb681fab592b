package com.sysazo.config.jgate.proxy.progress;

/**
 * Runs {@link #construct()} on a thread of its own once {@link #start()} is called.
 */
public abstract class SwingWorker {

    /**
     * The work, run on the worker thread.
     */
    public abstract Object construct();

    public void start() {
        // Every call starts a new thread; the value construct returns is discarded.
        new Thread(this::construct).start();
    }

}
