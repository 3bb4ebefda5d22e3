package com.galtenex.msp.rpc;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an entity of a known size, then reports the end of data. Closing it once the whole
 * entity is read leaves the connection open for the next request; closing it earlier closes the
 * underlying stream, since the rest of the entity would be read as the next response.
 */
class LimitedInputStream extends InputStream {
	private final InputStream in;
	private long remaining;

	LimitedInputStream(InputStream in, long size) {
		this.in = in;
		this.remaining = size;
	}

	@Override
	public int read() throws IOException {
		if (remaining <= 0) return -1;
		int b = in.read();
		if (b >= 0) remaining--;
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (remaining <= 0) return -1;
		if (len == 0) return 0;
		int n = in.read(b, off, (int) Math.min(len, remaining));
		if (n > 0) remaining -= n;
		return n;
	}

	@Override
	public void close() throws IOException {
		if (remaining > 0) {
			remaining = 0;
			in.close();
		}
	}
}
