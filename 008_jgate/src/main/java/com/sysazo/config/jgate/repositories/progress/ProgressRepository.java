/*
 * Tracks the progress of operations under generated ids. newState registers an empty state and
 * returns its id, and the add methods append progress items. The finish methods record an error, a
 * returned object, or a returned stream id with its size. cloneState gives the caller a copy and
 * clears the stored items, so each poll starts a fresh batch while the final state stays in place.
 * Every public method is synchronized, and an unknown id raises a RuntimeException.
 */
package com.sysazo.config.jgate.repositories.progress;

import com.sysazo.config.jgate.comm.middlelevel.base.ProgressState;
import com.sysazo.config.jgate.comm.middlelevel.base.ProgressStateItem;
import com.sysazo.config.jgate.util.GateUtils;

import java.util.HashMap;

public class ProgressRepository {

    private HashMap<String, ProgressState> map = new HashMap<String, ProgressState>();

    public synchronized String newState() {
        ProgressState progressState = new ProgressState();
        String uid = GateUtils.generateUUID();
        map.put(uid, progressState);
        return uid;
    }

    public synchronized ProgressState cloneState(String id) {
        ProgressState progressState = checkProgressState(id);
        ProgressState clone = progressState.cloneState();
        // Items added after this call start the next batch. The lock keeps an add from slipping in
        // between the copy and the clear.
        progressState.getItems().clear();
        return clone;
    }

    public synchronized void addState(String id, ProgressStateItem item) {
        ProgressState progressState = checkProgressState(id);
        progressState.getItems().add(item);
    }

    public synchronized void finishWithError(String id, Exception e) {
        ProgressState s = checkProgressState(id);
        s.setObject(e);
        s.setState(ProgressState.ProgressStateType.FINISH_WITH_ERROR);
    }

    public synchronized void addRunning(String id, int percent, String message) {
        ProgressState s = checkProgressState(id);
        ProgressStateItem progressItem = new ProgressStateItem();
        progressItem.setMessage(message);
        progressItem.setPercent(percent);
        s.getItems().add(progressItem);
    }

    public synchronized void finishWithReturnedObject(String id, Object returned) {
        ProgressState s = checkProgressState(id);
        s.setObject(returned);
        s.setState(ProgressState.ProgressStateType.FINISH_WITH_RETURNED_OBJECT);
    }

    public synchronized void finishWithReturnedStream(String id, String idOfStream, int size) {
        ProgressState s = checkProgressState(id);
        s.setIdOfResponseStream(idOfStream);
        s.setSizeOfResponse(size);
        s.setState(ProgressState.ProgressStateType.FINISH_WITH_RETURNED_STREAM);
    }

    /**
     * Synchronized like the other accessors, so it does not race with writers on the HashMap.
     */
    public synchronized ProgressState getState(String id) {
        return checkProgressState(id);
    }

    /**
     * Shared check for every accessor: it throws on an unknown id instead of returning null, so
     * callers never handle a missing state. It is always called with the lock held.
     */
    private ProgressState checkProgressState(String id) {
        if (!map.containsKey(id)) {
            throw new RuntimeException("Progress state with id \"" + id + "\" doesn't exist");
        }
        //noinspection UnnecessaryLocalVariable
        ProgressState s = map.get(id);
        return s;
    }

}
