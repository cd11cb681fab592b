/*
 * Client-side transport: sends serialized request bytes and returns an object, a raw stream, or
 * streams for the two streaming request kinds.
 */
package com.sysazo.config.jgate.comm.lowlevel;

import com.sysazo.config.utils.streams.SizedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public interface Sender extends Serializable {
	public Object sendBytesAndReturnObject(byte[] b) throws Exception;
	public InputStream sendBytes(byte[] b) throws Exception;
	public StreamsPair writeToOutputStream(byte[] initBytes) throws Exception;
	public SizedInputStream readFromInputStream(byte[] initBytes) throws Exception;
	public String getId();
	void reconnect() throws IOException;
}
