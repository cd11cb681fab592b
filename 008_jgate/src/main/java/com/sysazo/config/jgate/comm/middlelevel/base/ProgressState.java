/*
 * Holds the state of one long method call. That state is made of its state type, its queued
 * progress items, and its outcome, which is either a returned object or a response stream's id and
 * size. The state starts as RUNNING, and isItFinish is true for every other type, including
 * CANCELED_BY_USER.
 */
package com.sysazo.config.jgate.comm.middlelevel.base;

import com.sysazo.config.jgate.exceptions.GateCommException;
import com.sysazo.config.jgate.proxy.handlers.SyncMethodHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProgressState implements Serializable {

	public enum ProgressStateType {
		RUNNING, FINISH_WITH_RETURNED_OBJECT, FINISH_WITH_ERROR, FINISH_WITH_RETURNED_STREAM, CANCELED_BY_USER;
	}

	private List<ProgressStateItem> items = new ArrayList<ProgressStateItem>();
	private ProgressStateType state = ProgressStateType.RUNNING;

	private Object object;
	private boolean useStreamForResponse;
	private int sizeOfResponse;
	private String idOfResponseStream;

	/**
	 * The copy gets a new list, so clearing it leaves this object's items in place. The items and
	 * the returned object are shared references.
	 */
	public ProgressState cloneState() {

		ProgressState progressState = new ProgressState();
		progressState.setIdOfResponseStream(idOfResponseStream);
		progressState.setObject(object);
		progressState.setSizeOfResponse(sizeOfResponse);
		progressState.setState(state);
		progressState.setUseStreamForResponse(useStreamForResponse);
		for (ProgressStateItem item : items) {
			progressState.getItems().add(item);
		}

		return progressState;
	}

	/**
	 * Passes each queued item in order to the handler as PROCESSING_METHOD. On the first false it
	 * returns false and keeps every item queued, including those already passed. An empty list
	 * returns true at once.
	 */
	public boolean generateEvents(SyncMethodHandler handler) throws GateCommException {

		for (ProgressStateItem item : items) {
			boolean ret = handler.callingMethodInProgress(SyncMethodHandler.ProgressType.PROCESSING_METHOD, item.getPercent(), item.getMessage());
			if (ret == false) {
				return false;
			}
		}
		items.clear();
		return true;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public void setState(ProgressStateType state) {
		this.state = state;
	}

	public ProgressStateType getState() {
		return state;
	}

	public boolean isUseStreamForResponse() {
		return useStreamForResponse;
	}

	public void setUseStreamForResponse(boolean useStreamForResponse) {
		this.useStreamForResponse = useStreamForResponse;
	}

	public int getSizeOfResponse() {
		return sizeOfResponse;
	}

	public void setSizeOfResponse(int sizeOfResponse) {
		this.sizeOfResponse = sizeOfResponse;
	}

	public String getIdOfResponseStream() {
		return idOfResponseStream;
	}

	public void setIdOfResponseStream(String idOfResponseStream) {
		this.idOfResponseStream = idOfResponseStream;
	}

	public boolean isItFinish() {
		return state != ProgressStateType.RUNNING;
	}

	/**
	 * Stores the list by reference, so generateEvents later clears the caller's own list.
	 */
	public void setItems(List<ProgressStateItem> items) {
		this.items = items;
	}

	public List<ProgressStateItem> getItems() {
		return items;
	}

}
