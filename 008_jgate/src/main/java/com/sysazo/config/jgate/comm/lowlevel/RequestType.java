/*
 * Codes sent as the first byte of a connection; SocketReceiverThread uses them to pick the
 * exchange it runs.
 */
package com.sysazo.config.jgate.comm.lowlevel;

public class RequestType {
	public static int NORMAL = 0;
	public static int READ_FROM_INPUTSTREAM = 1;
	public static int WRITE_TO_OUTPUTSTREAM = 2;
};
