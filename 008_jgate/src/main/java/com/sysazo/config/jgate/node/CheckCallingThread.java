/*
 * Polls a remote gate node for calls it wants this node to run, runs them locally and sends the
 * answers back with the next poll. Each round passes the previous responses to checkClientCalling
 * on the proxy and gets new requests. doRequests hands each one to the server part and tags its
 * response with the request id. A non-empty batch is followed by a short sleep and an empty one by
 * a long sleep. A null batch makes the handler reconnect and ends the thread. All four fields must
 * be set before start, since run uses each of them.
 */
package com.sysazo.config.jgate.node;

import com.sysazo.config.jgate.comm.middlelevel.base.GateClientInfo;
import com.sysazo.config.jgate.comm.middlelevel.base.GateRequestWithId;
import com.sysazo.config.jgate.comm.middlelevel.base.GateResponseWithId;
import com.sysazo.config.jgate.comm.middlelevel.response.GateResponse;
import com.sysazo.config.jgate.configuration.GateNodeConfiguration;
import com.sysazo.config.jgate.proxy.GateNodeProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks proxygate server for  ability to call clientCall method.
 *
 */
public class CheckCallingThread extends Thread {

    private GateNodeServerPart gateNodeServerPart;
    private GateNodeProxy gateNodeProxy;

    /**
     * Checked only at the top of each loop, so the thread finishes its current poll and sleep
     * before it exits.
     */
    private boolean shouldStop;

    private CheckCallingThreadHandler handler;
    private GateNodeConfiguration configuration;


    public void run() {
        // Starts empty, so the first poll carries no answers.
        List<GateResponseWithId> responses = new ArrayList<GateResponseWithId>();
        while (!shouldStop) {
            try {
                List<GateRequestWithId> requests = gateNodeProxy.checkClientCalling(responses, null);
                if (requests != null) {
                    if (requests.size() > 0) {
                        responses = doRequests(requests);
                        sleepShort();
                    } else {
                        // Cleared so responses that were already delivered are not sent again.
                        responses = new ArrayList<GateResponseWithId>();
                        sleepLong();
                    }
                } else {
                    // A null result is taken as a lost connection: the handler is told, and the
                    // thread ends instead of polling again.
                    handler.mustReconnect(gateNodeProxy);
                    return;
                }
            } catch (Exception e) {
                // The loop keeps going after an error, and responses keeps its last value, so the
                // same list goes out with the next poll.
                handler.error(e);
            }
        }
    }

    /**
     * Long sleep when inCalling is emplty
     */
    private void sleepLong() {
        try {
            // Defaults to 3000 ms when the key is not configured.
            int sleepTime = configuration.getInt("CLIENT_CHECK_SLEEP_LONG", 3000);
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Short sleep when inCalling iss not emplty
     */
    private void sleepShort() {
        try {
            // Defaults to 0 ms, so busy rounds poll again at once.
            int sleepTime = configuration.getInt("CLIENT_CHECK_SLEEP_SHORT", 0);
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Does requests, asks on next events on server.
     * @param requests list of requests to server(from server)
     * @return list of responses to server
     * @throws Exception all errors from internal objects methods
     */
    private List<GateResponseWithId> doRequests(List<GateRequestWithId> requests)throws Exception  {
        List<GateResponseWithId> responses =  new ArrayList<GateResponseWithId>();
        for(GateRequestWithId requestWithId:requests) {
            // Each request runs with a new, empty GateClientInfo.
            GateResponse response = gateNodeServerPart.incomingRequest(new GateClientInfo(), requestWithId.getRequest());
            GateResponseWithId responseWithId = new GateResponseWithId();
            // Copying the id lets the remote side match each response to its request; the list
            // keeps the request order.
            responseWithId.setId(requestWithId.getId());
            responseWithId.setGateResponse(response);
            responses.add(responseWithId);
        }
        return responses;
    }

    /**
     * Stop the loop in the thred
     */
    public void stopThread() {
        shouldStop = true;
    }


    public GateNodeServerPart getGateNodeServerPart() {
        return gateNodeServerPart;
    }

    public void setGateNodeServerPart(GateNodeServerPart gateNodeServerPart) {
        this.gateNodeServerPart = gateNodeServerPart;
    }

    public GateNodeProxy getGateNodeProxy() {
        return gateNodeProxy;
    }

    public void setGateNodeProxy(GateNodeProxy gateNodeProxy) {
        this.gateNodeProxy = gateNodeProxy;
    }

    public CheckCallingThreadHandler getHandler() {
        return handler;
    }

    public void setHandler(CheckCallingThreadHandler handler) {
        this.handler = handler;
    }

    public GateNodeConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(GateNodeConfiguration configuration) {
        this.configuration = configuration;
    }
}
