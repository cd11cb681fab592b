/*
 * Callbacks from CheckCallingThread for loop errors and for a needed reconnect.
 */
package com.sysazo.config.jgate.node;

import com.sysazo.config.jgate.proxy.GateNodeProxy;

public interface CheckCallingThreadHandler {
    void error(Exception e);
    void mustReconnect(GateNodeProxy gateNodeProxy);
}
