package com.galtenex.msp.rpc;

import static mspstub.MspServer.readLine;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.json.JSONObject;

/**
 * A loopback HTTP server that answers each request with the next raw reply of its script, built
 * from the request's JSON-RPC id; once the script is done it answers nothing.
 */
class ScriptedServer implements AutoCloseable {
	private final ServerSocket server_socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	private final List<Function<Object, String>> script = new ArrayList<Function<Object, String>>();
	volatile int connections = 0;

	@SafeVarargs
	ScriptedServer(Function<Object, String>... replies) throws IOException {
		for (Function<Object, String> reply : replies)
			script.add(reply);
		Thread thread = new Thread(this::serve, "ScriptedServer");
		thread.setDaemon(true);
		thread.start();
	}

	URL url() throws IOException {
		return new URL("http://127.0.0.1:" + server_socket.getLocalPort() + "/");
	}

	/** A 200 reply with that body and its Content-Length. */
	static String ok(String body) {
		return "HTTP/1.1 200 OK\r\nContent-Length: " + body.length() + "\r\n\r\n" + body;
	}

	private void serve() {
		while (!server_socket.isClosed()) {
			try (Socket socket = server_socket.accept()) {
				// A client left without a reply gets an end of stream after 5 s.
				socket.setSoTimeout(5000);
				connections++;
				serve(socket);
			} catch (IOException ex) {
				// Closed, or the client went away.
			}
		}
	}

	/** Answers the requests of one connection; a line that starts no request ends it. */
	private void serve(Socket socket) throws IOException {
		InputStream in = socket.getInputStream();
		for (String line; (line = readLine(in)) != null && line.startsWith("POST "); ) {
			int length = 0;
			for (; !line.isEmpty(); line = readLine(in))
				if (line.startsWith("Content-Length:"))
					length = Integer.parseInt(line.substring(15).trim());
			JSONObject request = new JSONObject(new String(in.readNBytes(length), StandardCharsets.UTF_8));
			if (!script.isEmpty()) {
				String reply = script.remove(0).apply(request.opt("id"));
				socket.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
				// A reply that says Connection: close ends its connection.
				if (reply.contains("Connection: close"))
					return;
			}
		}
	}

	@Override
	public void close() throws IOException {
		server_socket.close();
	}
}
