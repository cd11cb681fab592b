package com.sysazo.config.jgate.comm.lowlevel;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads at most {@code limit} bytes of the stream under it (one request or response on a
 * socket that stays open). Closing it skips what is left of those bytes but leaves the
 * stream under it open.
 */
public class SizeLimitInputStream extends InputStream {

	private InputStream inputStream;

	private long left;

	public SizeLimitInputStream(InputStream inputStream, long limit) {
		this.inputStream = inputStream;
		this.left = limit;
	}

	@Override
	public int read() throws IOException {
		if (left <= 0) {
			return -1;
		}
		int b = inputStream.read();
		if (b >= 0) {
			left--;
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		if (left <= 0) {
			return -1;
		}
		// The cast cannot overflow: the minimum is at most len, an int. Never asks for more than
		// is left.
		int read = inputStream.read(b, off, (int) Math.min(len, left));
		// End of stream (-1) leaves the count unchanged.
		if (read > 0) {
			left -= read;
		}
		return read;
	}

	@Override
	public int available() throws IOException {
		// Never reports more than the bytes still allowed.
		return (int) Math.min(inputStream.available(), left);
	}

	@Override
	public void close() throws IOException {
		// Drains the rest so the next message on the shared stream starts at its first byte. Stops
		// early at end of stream.
		while (left > 0) {
			if (read() < 0) {
				break;
			}
		}
	}

}
