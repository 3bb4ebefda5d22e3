/*
 * Checks RpcHttpJson and EwHttpClient against scripted raw HTTP replies: chunked bodies with
 * trailers, header names in any case, 204 replies to notifications and reuse of one connection. It
 * also covers rejection of a wrong id or JSON version, remote errors, HTTP errors, and a new
 * connection after the server closes one. ScriptedServer counts connections, so each test checks
 * how many sockets the client opened.
 */
package com.galtenex.msp.rpc;

import static com.galtenex.msp.rpc.ScriptedServer.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class RpcHttpJsonTest {

	/**
	 * Inserts id and result as raw JSON text: reply(1, "2") gives
	 * {"jsonrpc":"2.0","id":1,"result":2}.
	 */
	static String reply(Object id, String result) {
		return "{\"jsonrpc\":\"2.0\",\"id\":" + id + ",\"result\":" + result + "}";
	}

	/**
	 * One chunk of chunked transfer coding: chunk("abc") gives "3\r\nabc\r\n"; the length counts
	 * chars, which equals bytes only for ASCII data.
	 */
	static String chunk(String data) {
		return Integer.toHexString(data.length()) + "\r\n" + data + "\r\n";
	}

	@Test
	public void callAndNotifyOnOneSocket() throws Exception {
		List<String> debug = Collections.synchronizedList(new ArrayList<String>());
		// debug_internal is static, so it is reset in finally to keep later tests from logging
		// into this list.
		RpcHttpJson.debug_internal = new RpcHttpJson.IDebugInternal() {
			public void internalMessage(String message) { debug.add("message " + message); }
			public void internalJsonSend(String content) { debug.add("send " + content); }
			public void internalJsonReceive(String content) { debug.add("receive " + content); }
		};
		// The first reply splits the JSON over two chunks and ends with a zero chunk and a
		// trailer, all of which the client must consume to read the next reply on the same socket.
		try (ScriptedServer server = new ScriptedServer(
				id -> "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n" + chunk("{\"jsonrpc\":\"2.0\",\"id\":" + id)
					+ chunk(",\"result\":\"chunked\"}") + "0\r\nX-Trailer: end\r\n\r\n",
				id -> ok(reply(id, "{\"a\":[1,2.5,null,[\"x\"]]}")).replace("Content-Length", "content-length"),
				id -> "HTTP/1.1 204 No Content\r\nContent-Length: 0\r\n\r\n")) {
			RpcHttpJson rpc = new RpcHttpJson();
			rpc.setServer(server.url());
			assertEquals("chunked", rpc.call("echo", "x", 3, null));
			Object[] a = (Object[]) ((Map<?, ?>) rpc.call("map")).get("a");
			// Numbers decode as Integer 1 and Double 2.5, JSON null as null, arrays as Object[]
			// and objects as Map.
			assertEquals(1, a[0]);
			assertEquals(2.5, a[1]);
			assertNull(a[2]);
			assertEquals("x", ((Object[]) a[3])[0]);
			rpc.notify("ping");
			// Both calls and the notification shared one connection.
			assertEquals(1, server.connections);
		} finally {
			RpcHttpJson.debug_internal = null;
		}
		assertTrue(debug.stream().anyMatch(s -> s.startsWith("send ") && s.contains("\"params\":[\"x\",3,null]")));
		assertTrue(debug.stream().anyMatch(s -> s.startsWith("receive ") && s.endsWith(",\"result\":\"chunked\"}")));
		assertTrue(debug.stream().anyMatch(s -> s.startsWith("message SOCKET: ")));
	}

	@Test
	public void invalidRepliesAndErrors() throws Exception {
		try (ScriptedServer server = new ScriptedServer(
				id -> ok(reply((Integer) id + 1, "1")),
				id -> ok("{\"jsonrpc\":\"1.0\",\"id\":" + id + ",\"result\":1}"),
				id -> ok("{\"jsonrpc\":\"2.0\",\"id\":" + id + ",\"error\":{\"code\":-32601,\"message\":\"Method not found\"}}"),
				id -> "HTTP/1.1 500 Internal Server Error\r\nConnection: close\r\nContent-Length: 0\r\n\r\n",
				id -> ok(reply(id, "2")))) {
			RpcHttpJson rpc = new RpcHttpJson();
			rpc.setServer(server.url());
			for (String message : new String[] { "Invalid response identifier", "Invalid JSON version" }) {
				try {
					rpc.call("m");
					fail();
				} catch (RpcCallException ex) {
					assertEquals(ERpcCallErrorType.PROTOCOL_ERROR, ex.getErrorType());
					assertEquals(message, ex.getMessage());
				}
			}
			try {
				rpc.call("m");
				fail();
			} catch (RpcRemoteException ex) {
				assertEquals(-32601, ex.getErrorCode());
				assertEquals("Method not found", ex.getMessage());
			}
			try {
				rpc.call("m");
				fail();
			} catch (RpcCallException ex) {
				assertEquals(ERpcCallErrorType.CONNECTION_ERROR, ex.getErrorType());
				// The HTTP status line text becomes the message of the cause, under a
				// CONNECTION_ERROR.
				assertEquals("500 Internal Server Error", ex.getCause().getMessage());
			}
			// The server closed that connection: the next call opens a new one.
			assertEquals(2, rpc.call("m"));
			assertEquals(2, server.connections);
		}
	}

	@Test
	public void shortStreamEntityKeepsTheSocketUsable() throws Exception {
		try (ScriptedServer server = new ScriptedServer(id -> ok(reply(id, "1")), id -> ok(reply(id, "2")))) {
			EwHttpClient client = new EwHttpClient();
			for (int i = 1; i <= 2; i++) {
				byte[] request = ("{\"jsonrpc\":\"2.0\",\"method\":\"m\",\"id\":" + i + "}").getBytes();
				client.open(server.url(), new ByteArrayInputStream(request), null);
				InputStream in = client.readResponse(new EwHttpResponse());
				assertEquals(reply(i, "" + i), new String(in.readAllBytes()));
				// Closing the entity stream after reading it all leaves the socket usable, as the
				// single connection below shows.
				in.close();
			}
			assertEquals(1, server.connections);
		}
	}
}
