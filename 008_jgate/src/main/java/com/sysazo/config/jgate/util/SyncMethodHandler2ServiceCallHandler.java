/*
 * Adapts a ServiceCallMethodHandler to the SyncMethodHandler interface so that it can receive
 * progress callbacks.
 */
package com.sysazo.config.jgate.util;

import com.sysazo.config.jgate.exceptions.GateCommException;
import com.sysazo.config.jgate.proxy.ServiceCallMethodHandler;
import com.sysazo.config.jgate.proxy.handlers.SyncMethodHandler;

public class SyncMethodHandler2ServiceCallHandler implements SyncMethodHandler {


    private ServiceCallMethodHandler handler;


    public SyncMethodHandler2ServiceCallHandler(ServiceCallMethodHandler handler) {
        this.handler = handler;
    }


    @Override
    public boolean callingMethodInProgress(ProgressType progressType, int percent, String message) throws GateCommException {
        // progressType is dropped; only percent and message reach the wrapped handler, whose
        // boolean result and GateCommException come back unchanged.
        return handler.callingMethodInProgress(percent, message);
    }


}
