package com.galtenex.msp.rpc;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an entity sent with "Transfer-Encoding: chunked". After the last chunk the client reads
 * the trailer block. Closing it once the last chunk is read leaves the connection open for the
 * next request; closing it earlier closes the underlying stream.
 */
class ChunkedInputStream extends InputStream {
	private final EwHttpClient client;
	private final InputStream in;
	/** Bytes left in the current chunk. */
	private long remaining = 0;
	private boolean first_chunk = true;
	private boolean ended = false;

	ChunkedInputStream(EwHttpClient client, InputStream in) {
		this.client = client;
		this.in = in;
	}

	/** Reads a line ended by CRLF, without it. */
	private String readLine() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int n; (n = in.read()) != '\n'; ) {
			if (n < 0) throw new IOException("HTTP response interrupted");
			if (n != '\r') sb.append((char) n);
		}
		return sb.toString();
	}

	/**
	 * Starts the next chunk when the current one is used up.
	 * @return false at the end of the entity
	 */
	private boolean nextChunk() throws IOException {
		if (ended) return false;
		if (remaining > 0) return true;
		// Each chunk's data is followed by CRLF, before the next size line.
		if (!first_chunk && readLine().length() > 0) throw new IOException("Protocol error: invalid chunk end");
		first_chunk = false;
		String line = readLine();
		int i = line.indexOf(';');
		String size = ((i < 0) ? line : line.substring(0, i)).trim();
		try {
			remaining = Long.parseLong(size, 16);
			if (remaining < 0) throw new NumberFormatException();
		} catch (NumberFormatException nfx) {
			throw new IOException("Protocol error: invalid chunk size: " + line);
		}
		if (remaining == 0) {
			ended = true;
			client.endOfResponse(true);
			return false;
		}
		return true;
	}

	@Override
	public int read() throws IOException {
		if (!nextChunk()) return -1;
		int b = in.read();
		if (b < 0) throw new IOException("HTTP response interrupted");
		remaining--;
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) return 0;
		if (!nextChunk()) return -1;
		int n = in.read(b, off, (int) Math.min(len, remaining));
		if (n < 0) throw new IOException("HTTP response interrupted");
		remaining -= n;
		return n;
	}

	@Override
	public void close() throws IOException {
		if (!ended) {
			ended = true;
			in.close();
		}
	}
}
