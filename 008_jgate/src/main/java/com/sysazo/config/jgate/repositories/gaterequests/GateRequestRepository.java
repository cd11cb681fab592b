/*
 * Groups pending gate requests by client id and gives each client its own item, created on first
 * use. Requests are queued with newRequest, handed out once through getRequestsForClient, and
 * completed by responsesReceived, which drops the client's entry once nothing is outstanding.
 * Every method locks the repository, and that lock also guards the items.
 */
package com.sysazo.config.jgate.repositories.gaterequests;

import com.sysazo.config.jgate.comm.middlelevel.base.GateRequestWithId;
import com.sysazo.config.jgate.comm.middlelevel.base.GateResponseWithId;
import com.sysazo.config.jgate.comm.middlelevel.request.GateRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GateRequestRepository {

    private Map<String, GateRequestRepositoryItem> map = new HashMap<String, GateRequestRepositoryItem>();

    public synchronized void newRequest(String clientId, GateRequest request, GateResponseReceiver handler) throws Exception {
        if (!map.containsKey(clientId)) {
            GateRequestRepositoryItem repositoryItem = new GateRequestRepositoryItem();
            map.put(clientId, repositoryItem);
        }
        map.get(clientId).addRequest(request, handler);
    }

    public synchronized void clearRequestsForId(String clientId) {
        if (map.containsKey(clientId)) {
            map.remove(clientId);
        }
    }

    public synchronized void responsesReceived(String clientId, List<GateResponseWithId> responseWithIdList) throws Exception {
        if (!map.containsKey(clientId)) return;
        map.get(clientId).responsesReceived(responseWithIdList);
        // The entry is removed only after every request has been answered, including the ones
        // already handed out. A later request recreates the entry.
        if (map.get(clientId).isEmpty()) {
            map.remove(clientId);
        }
    }

    public synchronized List<GateRequestWithId> getRequestsForClient(String clientId) {
        if (!map.containsKey(clientId)) {
            return new ArrayList<GateRequestWithId>();
        }
        return map.get(clientId).getRequests();
    }

}
