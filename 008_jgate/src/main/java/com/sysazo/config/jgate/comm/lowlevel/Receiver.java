/*
 * Lifecycle of a listener that forwards decoded incoming requests to a ReceiverHandler.
 */
package com.sysazo.config.jgate.comm.lowlevel;

public interface Receiver {
	public void stopReceiving() throws Exception;
	public ReceiverHandler getHandler();
	public void setHandler(ReceiverHandler handler);
}
