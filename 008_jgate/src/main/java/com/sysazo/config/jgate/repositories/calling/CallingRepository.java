/*
 * Keeps in-memory byte streams keyed by generated UUID strings so that method calls and their
 * results can move in chunks. A request stream is created empty, filled by repeated writes, then
 * turned into a MethodCalling by finishCallingRequest. A response stream is built from a
 * serialized result and drained by readBytesFromResponse. A response is removed after its last
 * bytes are read, and a request once it deserializes to a MethodCalling. Using an id of the wrong
 * kind fails with GateCommException.
 */
package com.sysazo.config.jgate.repositories.calling;

import com.sysazo.config.jgate.comm.middlelevel.base.MethodCalling;
import com.sysazo.config.jgate.comm.middlelevel.request.ReadResponseBytesGateRequest;
import com.sysazo.config.jgate.comm.middlelevel.response.BytesGateResponse;
import com.sysazo.config.jgate.comm.middlelevel.response.IdAndSizeGateResponse;
import com.sysazo.config.jgate.configuration.GateNodeConfiguration;
import com.sysazo.config.jgate.exceptions.GateCommException;
import com.sysazo.config.jgate.util.GateUtils;

import java.io.IOException;
import java.util.HashMap;

public class CallingRepository {
    /**
     * Holds both kinds of entry; each value's type decides which check method accepts its id.
     */
    private HashMap<String, Calling> map = new HashMap<>();
    private GateNodeConfiguration configuration;

    public CallingRepository(GateNodeConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * The result is serialized whole up front. The reply carries the new id and the full
     * serialized length that later reads count down from.
     */
    public IdAndSizeGateResponse newCallingResponse(Object object) throws Exception {
        String id = GateUtils.generateUUID();
        CallingResponse item = new CallingResponse(GateUtils.serializeObjectToByteArray(object));
        this.map.put(id, item);

        IdAndSizeGateResponse response = new IdAndSizeGateResponse();
        response.setId(id);
        response.setSizeOfResponse(item.getRemainingSize());

        return response;
    }

    public BytesGateResponse readBytesFromResponse(ReadResponseBytesGateRequest request) throws Exception {
        CallingResponse callingCacheResponse = checkResponseId(request.getId());
        // Each read returns at most this many bytes, 4096 unless configured. A 10000-byte response
        // takes reads of 4096, 4096 and 1808, and only the third reports no more bytes and removes
        // the id.
        int bufferSize = this.configuration.getInt("STREAM_PARAMS_BUFFER_SIZE", 4096);
        byte[] bytes = callingCacheResponse.read(new byte[bufferSize]);

        BytesGateResponse bytesGateResponse = new BytesGateResponse();
        bytesGateResponse.setBytes(bytes);
        bytesGateResponse.setMoreBytes(callingCacheResponse.getRemainingSize() != 0);
        // After removal, any further read with the same id fails as an unknown stream.
        if (callingCacheResponse.getRemainingSize() == 0)
            this.map.remove(request.getId());
        return bytesGateResponse;
    }

    public String newCallingRequest() {
        String id = GateUtils.generateUUID();
        CallingRequest item = new CallingRequest();
        this.map.put(id, item);
        return id;
    }

    public void writeBytesToCallingRequest(String id, byte[] bytes) throws GateCommException, IOException {
        CallingRequest callingCacheRequest = checkRequestId(id);
        callingCacheRequest.write(bytes);
    }

    /**
     * Deserializes everything written so far. Only a MethodCalling is accepted and removed; any
     * other class throws and leaves the entry in the map.
     */
    public MethodCalling finishCallingRequest(String id) throws Exception {
        CallingRequest request = checkRequestId(id);
        Object object = request.toObject();
        if (object instanceof MethodCalling) {
            this.map.remove(id);
            return (MethodCalling) object;
        }

        throw new Exception("Invalid class of serialized object " + object.getClass());
    }

    /**
     * Rejects an unknown id and an id whose entry reports the RESPONSE type, so the cast below
     * only runs on an entry of REQUEST type.
     */
    private CallingRequest checkRequestId(String id) throws GateCommException {
        Calling methodCallingCache;
        if (!this.map.containsKey(id))
            throw new GateCommException("Stream with id \"" + id + "\" doesn't exist");
        methodCallingCache = (Calling) this.map.get(id);
        if (methodCallingCache.getType() != Calling.TypeOfCache.REQUEST)
            throw new GateCommException("Stream with id \"" + id + "\" is not a request stream");
        return (CallingRequest) methodCallingCache;
    }

    /**
     * Mirror of checkRequestId for response streams, with its own message when the id names a
     * request stream.
     */
    private CallingResponse checkResponseId(String id) throws GateCommException {
        Calling methodCallingCache;
        if (!this.map.containsKey(id))
            throw new GateCommException("Stream with id \"" + id + "\" doesn't exist");
        methodCallingCache = (Calling) this.map.get(id);

        if (methodCallingCache.getType() != Calling.TypeOfCache.RESPONSE)
            throw new GateCommException("Stream with id \"" + id + "\" is not a response stream");
        return (CallingResponse) methodCallingCache;
    }

}
