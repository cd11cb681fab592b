/*
 * Sends GateRequests over a Sender: each request is serialized to bytes first. Stream requests
 * pass straight to the Sender. sendRequest retries once after a reconnect, checks the reply type,
 * and turns exception replies into thrown exceptions.
 */
package com.sysazo.config.jgate.node;

import com.sysazo.config.jgate.comm.lowlevel.Sender;
import com.sysazo.config.jgate.comm.lowlevel.StreamsPair;
import com.sysazo.config.jgate.comm.middlelevel.request.GateRequest;
import com.sysazo.config.jgate.comm.middlelevel.response.ExceptionGateResponse;
import com.sysazo.config.jgate.comm.middlelevel.response.GateResponse;
import com.sysazo.config.jgate.exceptions.GateCommException;
import com.sysazo.config.jgate.exceptions.GateException;
import com.sysazo.config.jgate.util.GateUtils;
import com.sysazo.config.utils.streams.SizedInputStream;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/**
 * Within Client - Servet relationship we have direct access to GateNode object. I other words we are holding connection to GateNode on other machine
 */
public class DirectAccessGateNodeProxyServant implements GateNodeProxyServant {


    private Sender sender;

    public DirectAccessGateNodeProxyServant(Sender sender) {
        this.sender = sender;
    }

    public SizedInputStream sendInputStreamRequest(GateRequest request) throws Exception {
        byte[] bytes = GateUtils.serializeObjectToByteArray(request);
        return sender.readFromInputStream(bytes);
    }

    public StreamsPair sendOutputStreamRequest(GateRequest request) throws Exception {
        byte[] bytes = GateUtils.serializeObjectToByteArray(request);
        return sender.writeToOutputStream(bytes);
    }

    /**
     * Synchronized, so only one request and reply exchange runs at a time on this servant; the
     * stream methods are not synchronized.
     */
    public synchronized GateResponse sendRequest(GateRequest request) throws Exception {
        byte[] bytes = GateUtils.serializeObjectToByteArray(request);
        Object res;
        try {
            res = sender.sendBytesAndReturnObject(bytes);
        } catch (IOException e) {
            // try to reconnect
            try{
                // One reconnect and resend of the same bytes; if either fails with an IOException,
                // the first IOException is rethrown.
                sender.reconnect();
                res = sender.sendBytesAndReturnObject(bytes);
            }catch(IOException e1) {
                throw e;
            }
        }

        if (!(res instanceof GateResponse))
            throw new GateCommException("Invalid returned class \"" + res.getClass().getName() + "\"");

        GateResponse gateResponse = (GateResponse) res;
        if (gateResponse.getTypeOfResponse() == GateResponse.TypeOfResponse.EXCEPTION) {
            // This assumes every response of type EXCEPTION is an ExceptionGateResponse, otherwise
            // the cast throws ClassCastException.
            ExceptionGateResponse exceptionGateResponse = (ExceptionGateResponse) gateResponse;
            Throwable t = exceptionGateResponse.getException();
            // A GateException is rethrown as it is, and any other remote throwable becomes the
            // cause of an InvocationTargetException.
            if (t instanceof GateException)
                throw (GateException) t;
            else
                throw new InvocationTargetException(t);
        }
        return gateResponse;
    }

}
