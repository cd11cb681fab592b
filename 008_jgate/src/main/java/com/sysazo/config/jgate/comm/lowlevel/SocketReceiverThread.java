/*
 * Serves one accepted connection. The first byte selects the request type: NORMAL runs a loop of
 * length-prefixed requests, each answered with a length-prefixed serialized response, while the
 * two streaming types handle a single request. The thread is registered with SocketReceiver while
 * it runs, and the socket is always closed at the end.
 */
package com.sysazo.config.jgate.comm.lowlevel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketReceiverThread extends Thread {
	private Socket socket;
	private SocketReceiver socketReceiver;
	
	public SocketReceiverThread(Socket socket, SocketReceiver socketReceiver) {
		super();
		this.socket = socket;
		this.socketReceiver = socketReceiver;
	}

	@Override
	public void run() {
		socketReceiver.registerClient(this);
		try {
			InputStream inputStream = new BufferedInputStream(socket.getInputStream());
			OutputStream socketOutputStream = new BufferedOutputStream(socket.getOutputStream());
			// Returns -1 at end of stream, which matches no type, so the connection is simply
			// closed.
			int requestType = inputStream.read(); 
			boolean first = true;
			if (requestType == RequestType.NORMAL) {
				// Ends only through an exception, such as readFully failing when the client
				// disconnects.
				while (true) {
					// One byte is read and discarded before each request except the first.
					if (!first) inputStream.read();
					long streamLength = readLength(inputStream);
					// Lengths 0 or 1 are not passed to the handler: one byte is consumed and a
					// single zero byte is sent back with its length prefix.
					if (streamLength>1) {
						// SizeLimitInputStream bounds the handler to streamLength bytes, so it
						// cannot read into the next request.
						byte[] bytes = socketReceiver.receiveBytes(null, new SizeLimitInputStream(inputStream, streamLength));
						writeBytesWithLength(socketOutputStream, bytes);
					}
					else {
						inputStream.read();
						writeBytesWithLength(socketOutputStream, new byte[1]);
					}
					first = false;
				}
			}
			else {
				byte[] bytes;
				if (requestType == RequestType.READ_FROM_INPUTSTREAM) {
					long streamLength = readLength(inputStream);
					bytes = socketReceiver.receiveBytesForInputStream(null, new SizeLimitInputStream(inputStream, streamLength), socketOutputStream);
					if (bytes.length>0) writeBytesWithLength(socketOutputStream, bytes);
				}
				else if (requestType == RequestType.WRITE_TO_OUTPUTSTREAM) { 
					long streamLength = readLength(inputStream);
					// The handler gets the bounded call bytes plus the raw stream for the data
					// that follows them.
					bytes = socketReceiver.receiveBytesForOutputStream(null, new SizeLimitInputStream(inputStream, streamLength), inputStream);
					writeBytesWithLength(socketOutputStream, bytes);
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			socketReceiver.unregisterClient(this);
			try {
				socket.close();
			} catch (IOException i) {}
		}
	}

	public void close() throws IOException {
		socket.close();
	}

	/**
	 * Writes an 8-byte length from SocketSender.longToBytes, then the data, then flushes.
	 */
	public static void writeBytesWithLength(OutputStream outputStreams, byte[] bytes) throws IOException {
		outputStreams.write(SocketSender.longToBytes(bytes.length));
		outputStreams.write(bytes);
		outputStreams.flush();
	}
	
	public static long readLength(InputStream inputStream) throws IOException {
		byte[] lengthBuffer = new byte[8];
		// readFully throws EOFException if fewer than 8 bytes arrive.
		new DataInputStream(inputStream).readFully(lengthBuffer);
		return SocketSender.bytesToLong(lengthBuffer);
	}
	
}
