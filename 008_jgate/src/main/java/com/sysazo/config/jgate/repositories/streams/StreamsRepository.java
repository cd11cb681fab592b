/*
 * Registry that hands out string ids for input and output streams and later finds or closes them
 * by id. Each new stream is wrapped in an item whose buffer size comes from
 * STREAMS_REPOSITORY_BUFFER_SIZE, defaulting to 102400 bytes. The item is stored in a HashMap
 * under an id from GateUtils.generateUUID. Every public method synchronizes on the repository, so
 * only one thread at a time touches the map.
 */
package com.sysazo.config.jgate.repositories.streams;

import com.sysazo.config.jgate.configuration.GateNodeConfiguration;
import com.sysazo.config.jgate.exceptions.GateCommException;
import com.sysazo.config.jgate.util.GateUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class StreamsRepository {


    /**
     * Keyed by the ids returned from newInputStream and newOutputStream; items stay here until
     * removeItem succeeds.
     */
    private Map<String, StreamRepositoryItem> streams = new HashMap<>();
    private GateNodeConfiguration configuration;


    public StreamsRepository(GateNodeConfiguration configuration) {
        this.configuration = configuration;
    }


    /**
     * An unknown id throws GateCommException before anything changes. If close throws IOException,
     * the entry is not removed.
     */
    public synchronized void removeItem(String id) throws GateCommException, IOException {
        getItem(id).close();
        streams.remove(id);
    }


    public synchronized String newInputStream(InputStream inputStream) {
        int initBufferSize = configuration.getInt("STREAMS_REPOSITORY_BUFFER_SIZE", 100*1024/*100KB*/);
        String newUID = GateUtils.generateUUID();
        InputStreamRepositoryItem item = new InputStreamRepositoryItem(initBufferSize);
        item.setLocalInputStream(inputStream);
        streams.put(newUID, item);
        return newUID;
    }


    public synchronized String newOutputStream(OutputStream outputStream) {
        int initBufferSize = configuration.getInt("STREAMS_REPOSITORY_BUFFER_SIZE", 100*1024/*100KB*/);
        String newUID = GateUtils.generateUUID();
        OutputStreamRepositoryItem item = new OutputStreamRepositoryItem(initBufferSize);
        item.setLocalOutputStream(outputStream);
        streams.put(newUID, item);
        return newUID;
    }


    public synchronized boolean contains(String uid) {
        return streams.containsKey(uid);
    }


    /**
     * The check means a missing id never returns null; callers get a GateCommException naming the
     * id instead.
     */
    public synchronized StreamRepositoryItem getItem(String uid) throws GateCommException {
        if (streams.containsKey(uid)) {
            return streams.get(uid);
        } else {
            throw new GateCommException("No stream with id \"" + uid + "\"");
        }
    }


}
