/*
 * Mutable holder for a client's remote host, header map and admin flag, set and read through plain
 * accessors with no checks.
 */
package com.sysazo.config.jgate.comm.middlelevel.base;

import java.util.HashMap;
import java.util.Map;

public class GateClientInfo {

    private String remoteHost = null;
    private Map<String, String> headers = new HashMap<>();
    private boolean isAdmin = false;

    public void setRemoteHost(String remoteHost) {
        this.remoteHost = remoteHost;
    }

    public String getRemoteHost() {
        return remoteHost;
    }

    public void setHeaders(Map<String, String> headers) {
        // Keeps the caller's map itself rather than a copy; passing null replaces the empty
        // default.
        this.headers = headers;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }
}
