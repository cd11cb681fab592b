/*
 * Runs a method call inside a SwingWorker subclass while forwarding its progress to a
 * SyncProgressMethodHandler. A subclass supplies callMethodInWorker. construct runs it, keeps
 * either its return value or the exception it threw in one field, then calls progressFinish on the
 * handler. setWorkerHandler must be called before construct or any progress callback.
 */
package com.sysazo.config.jgate.proxy.progress;

import com.sysazo.config.jgate.exceptions.GateCommException;
import com.sysazo.config.jgate.proxy.handlers.SyncMethodHandler;
import com.sysazo.config.jgate.proxy.handlers.SyncProgressMethodHandler;

public abstract class ProgressWorker extends SwingWorker implements SyncMethodHandler {
    private SyncProgressMethodHandler workerHandler;
    private Object returned;

    @Override
    public boolean callingMethodInProgress(ProgressType progressType, int percentDone, String message) throws GateCommException {
        return workerHandler.callingMethodInProgress(progressType, percentDone, message);
    }

    @Override
    public Object construct() {
        try {
            // A thrown exception lands in the same field as a normal result, so callers of
            // getReturned tell the two apart with instanceof Exception.
            setReturned(callMethodInWorker());
        } catch (Exception e) {
            setReturned(e);
        }
        // Runs after both success and a caught exception; with a ProgressDialog as handler this
        // closes the dialog. construct itself returns null, so results come only from getReturned.
        getWorkerHandler().progressFinish();
        return null;
    }

    public abstract Object callMethodInWorker() throws Exception;

    public SyncProgressMethodHandler getWorkerHandler() {
        return workerHandler;
    }

    public void setWorkerHandler(SyncProgressMethodHandler workerHandler) {
        this.workerHandler = workerHandler;
    }

    public Object getReturned() {
        return returned;
    }

    public void setReturned(Object returned) {
        this.returned = returned;
    }
}
