/*
 * Stores one client's requests, each keyed by a random UUID string assigned when it is added and
 * paired with the receiver for its answer. getRequests hands out each waiting request once and
 * marks it as sent. responsesReceived matches answers back by that id, calls the receiver and
 * forgets the request. There is no locking here; callers go through GateRequestRepository's lock.
 */
package com.sysazo.config.jgate.repositories.gaterequests;

import com.sysazo.config.jgate.comm.middlelevel.base.GateRequestWithId;
import com.sysazo.config.jgate.comm.middlelevel.base.GateResponseWithId;
import com.sysazo.config.jgate.comm.middlelevel.request.GateRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class GateRequestRepositoryItem {

    private Map<String, StoredGateRequest> requests = new HashMap<String, StoredGateRequest>();

    public void addRequest(GateRequest request, GateResponseReceiver handler) {
        StoredGateRequest storedGateRequest = new StoredGateRequest();
        storedGateRequest.setHandler(handler);
        storedGateRequest.setStatus(StoredGateRequest.RequestStatus.WAITING);
        GateRequestWithId gateRequestWithId = new GateRequestWithId();
        gateRequestWithId.setRequest(request);
        // The UUID serves both as the id sent with the request and as the map key, so a response
        // has to carry this id to reach its receiver.
        gateRequestWithId.setId(UUID.randomUUID().toString());
        storedGateRequest.setGateRequestWithId(gateRequestWithId);
        requests.put(gateRequestWithId.getId(), storedGateRequest);
    }

    public List<GateRequestWithId> getRequests() {
        List<GateRequestWithId> idList = new ArrayList<GateRequestWithId>();
        Set<String> keys = requests.keySet();
        for (String key : keys) {
            StoredGateRequest storedGateRequest = requests.get(key);
            if (storedGateRequest.getStatus() == StoredGateRequest.RequestStatus.WAITING) {
                idList.add(storedGateRequest.getGateRequestWithId());
                // Marking the request SENDED and dropping the request object means that at most
                // one call returns it. The entry stays in the map until its response arrives, so
                // isEmpty stays false in the meantime. The order of the returned list follows
                // HashMap iteration, not the order in which requests were added.
                storedGateRequest.setStatus(StoredGateRequest.RequestStatus.SENDED);
                storedGateRequest.setGateRequestWithId(null);
            }
        }
        return idList;
    }

    /**
     * A response with an unknown id is skipped, and later responses in the same list are still
     * delivered. An exception from a receiver stops processing and leaves that request
     * stored.
     */
    public void responsesReceived(List<GateResponseWithId> responseWithIdList) throws Exception {
        for (GateResponseWithId responseWithId : responseWithIdList) {
            if (!requests.containsKey(responseWithId.getId())) {
                continue;
            }
            StoredGateRequest storedGateRequest = requests.get(responseWithId.getId());
            storedGateRequest.getHandler().responseReceived(responseWithId.getGateResponse());
            requests.remove(responseWithId.getId());
        }
    }

    public boolean isEmpty() {
        return requests.isEmpty();
    }

}
