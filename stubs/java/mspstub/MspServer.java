/*
 * MSP server stand-in. The real MSP server commands an eMBMS modem and is not rebuilt here: this
 * plain JSON-RPC 2.0 server over HTTP/1.1 answers what the library sends, keeps a user, the open
 * live and streaming services, and queues the events that the library polls with get_events. It
 * listens on loopback only.
 *
 * Usage: MspServer PORT [SERVICES_FILE [PROTOCOL_VERSION]]
 * Each line of standard input, a JSON object {"name":...,"params":[...]}, is queued as an event.
 */
package mspstub;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MspServer {
	public static final String PROTOCOL_VERSION = "Galtenex:MSP:18:";
	public static final String SOFTWARE_VERSION = "1.13.0c-NORTHWIND-FR2";

	private final ServerSocket server_socket;
	private final JSONArray services;
	private final String protocol_version;
	private final Set<Socket> clients = Collections.synchronizedSet(new HashSet<Socket>());

	private JSONArray events = new JSONArray();
	/** The user of the last register_user: whether there was one, accepted, and its classes. */
	private boolean user_known;
	private boolean user_accepted;
	private List<Object> service_classes;
	private final Set<String> open_live = new HashSet<String>();
	private final Set<String> open_streaming = new HashSet<String>();

	public MspServer(int port, String services_file, String protocol_version) throws IOException {
		server_socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		services = (services_file == null) ? new JSONArray()
			: new JSONArray(new String(Files.readAllBytes(Paths.get(services_file)), StandardCharsets.UTF_8));
		this.protocol_version = (protocol_version == null) ? PROTOCOL_VERSION : protocol_version;
	}

	public int getPort() {
		return server_socket.getLocalPort();
	}

	public Thread start() {
		Thread thread = new Thread(this::acceptLoop, "MspServer-accept");
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	/** Closes the listening socket and every connection, as a server that goes away. */
	public void close() throws IOException {
		server_socket.close();
		synchronized (clients) {
			for (Socket s : clients)
				s.close();
		}
	}

	/** Queues one event given as {"name":...,"params":[...]}. */
	public synchronized void queue(String event_json) {
		events.put(new JSONObject(event_json));
	}

	private void event(String name, Object... params) {
		events.put(new JSONObject().put("name", name).put("params", new JSONArray(params)));
	}

	private void acceptLoop() {
		try {
			for (;;) {
				Socket socket = server_socket.accept();
				clients.add(socket);
				Thread thread = new Thread(() -> serve(socket), "MspServer-connection");
				thread.setDaemon(true);
				thread.start();
			}
		} catch (IOException ex) {
			// Closed.
		}
	}

	/** Answers the requests of one connection until the client closes it. */
	private void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			for (String line; (line = readLine(in)) != null && !line.isEmpty(); ) {
				int length = 0;
				boolean close = false;
				for (String header; !(header = readLine(in)).isEmpty(); ) {
					int i = header.indexOf(':');
					String name = header.substring(0, i).trim();
					String value = header.substring(i + 1).trim();
					if (name.equalsIgnoreCase("Content-Length"))
						length = Integer.parseInt(value);
					else if (name.equalsIgnoreCase("Connection") && value.equalsIgnoreCase("close"))
						close = true;
				}
				byte[] body = in.readNBytes(length);
				String reply = answer(new String(body, StandardCharsets.UTF_8));
				byte[] data = (reply == null) ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
				out.write(((reply == null ? "HTTP/1.1 204 No Content\r\n" : "HTTP/1.1 200 OK\r\n")
					+ "Content-Type: application/json-rpc\r\n"
					+ "Content-Length: " + data.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
				out.write(data);
				out.flush();
				if (close)
					break;
			}
		} catch (IOException ex) {
			// The client went away.
		} finally {
			clients.remove(socket);
		}
	}

	/** Reads a line ended by CRLF; null at the end of the stream. */
	public static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != '\n'; ) {
			if (b < 0)
				return null;
			if (b != '\r')
				line.write(b);
		}
		return line.toString(StandardCharsets.US_ASCII);
	}

	/** @return the JSON-RPC reply, or null for a notification */
	private String answer(String request_json) {
		JSONObject request = new JSONObject(request_json);
		JSONObject reply = new JSONObject().put("jsonrpc", "2.0").put("id", request.opt("id"));
		try {
			reply.put("result", call(request.getString("method"), request.optJSONArray("params")));
		} catch (RpcError ex) {
			reply.put("error", new JSONObject().put("code", ex.code).put("message", ex.getMessage()));
		}
		return request.has("id") ? reply.toString() : null;
	}

	private static class RpcError extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		RpcError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private synchronized Object call(String method, JSONArray params) throws RpcError {
		if (!method.equals("get_version") && !method.equals("get_time") && !method.equals("register_user")
				&& (!user_known || !user_accepted && !method.equals("get_events")))
			throw new RpcError(-20002, "User registration missing");
		switch (method) {
		case "get_version":
			return new JSONArray()
				.put(new JSONObject().put("name", "protocol_version").put("params", new JSONArray().put(protocol_version)))
				.put(new JSONObject().put("name", "software_version").put("params", new JSONArray().put(SOFTWARE_VERSION)));
		case "get_time":
			return System.currentTimeMillis();
		case "register_user":
			// An application that gives no package name is not allowed; its events can be fetched.
			String user_id = params.optString(0, null);
			String package_name = params.optString(1, null);
			JSONArray classes = params.optJSONArray(4);
			service_classes = (classes == null) ? new ArrayList<Object>() : classes.toList();
			user_known = true;
			user_accepted = package_name != null && !package_name.isEmpty();
			event("registration_started", user_id, package_name);
			event(user_accepted ? "registration_success" : "registration_not_allowed", user_id, package_name);
			return JSONObject.NULL;
		case "unregister_service_classes":
			service_classes.removeAll(params.getJSONArray(0).toList());
			return JSONObject.NULL;
		case "get_events":
			JSONArray fetched = events;
			events = new JSONArray();
			return fetched;
		case "start":
		case "stop":
			return JSONObject.NULL;
		case "live_open":
			if (!open_live.add(params.getString(0)))
				throw new RpcError(-1, "Live service already opened");
			event("live_opened", params.getString(0));
			String mpd = "http://127.0.0.1:" + getPort() + "/live/" + params.getString(0) + "/manifest.mpd";
			event("live_ready", params.getString(0), new JSONArray().put(new JSONArray().put(mpd).put("application/dash+xml")));
			return JSONObject.NULL;
		case "live_close":
			if (!open_live.remove(params.getString(0)))
				throw new RpcError(-1, "Live service not opened");
			event("live_closed", params.getString(0), 0);
			return JSONObject.NULL;
		case "streaming_open":
			return streaming(params, true);
		case "streaming_close":
			return streaming(params, false);
		case "get_services":
			return services;
		case "get_downloaded_files":
			return downloadedFiles(params.isNull(0) ? null : params.getString(0), params.isNull(1) ? null : params.getString(1));
		case "download_start":
			long size = file(params).optLong("size");
			event("file_download_started", params.get(0), params.get(1));
			event("file_download_progress", params.get(0), params.get(1), size / 2, size);
			event("file_download_completed", params.get(0), params.get(1));
			return JSONObject.NULL;
		case "download_cancel":
			file(params);
			event("file_download_cancelled", params.get(0), params.get(1));
			return JSONObject.NULL;
		case "download_suspend":
			file(params);
			event("file_download_stopped", params.get(0), params.get(1), 0);
			return JSONObject.NULL;
		case "acquisition_start":
			event("acquisition_started");
			return JSONObject.NULL;
		case "acquisition_stop":
			event("acquisition_ended");
			return JSONObject.NULL;
		case "acquisition_load":
			event("bootstrap_started");
			event("bootstrap_success");
			return JSONObject.NULL;
		default:
			throw new RpcError(-32601, "Method not found: " + method);
		}
	}

	/** streaming_open(id, kind, sdp, tmgi) and streaming_close(id, kind). */
	private Object streaming(JSONArray params, boolean open) throws RpcError {
		String id = params.getString(0);
		int kind = params.getInt(1);
		String key = kind + "/" + id;
		if (!open) {
			event(open_streaming.remove(key) ? "streaming_closed" : "streaming_already_closed", id, kind);
			return JSONObject.NULL;
		}
		NetworkInterface lo;
		try {
			lo = NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress());
		} catch (IOException ex) {
			throw new RpcError(-1, "No loopback interface: " + ex.getMessage());
		}
		event(open_streaming.add(key) ? "streaming_opened" : "streaming_already_opened",
			id, kind, lo.getName(), lo.getIndex(), params.opt(2));
		return JSONObject.NULL;
	}

	/** The file casting services, each with its files, filtered where a filter is not null. */
	private JSONArray downloadedFiles(String service_id, String file_uri) {
		JSONArray result = new JSONArray();
		for (int i = 0; i < services.length(); i++) {
			JSONObject service = services.getJSONObject(i);
			JSONArray files = service.optJSONArray("files");
			if (files == null || service_id != null && !service_id.equals(service.getString("id")))
				continue;
			JSONArray kept = new JSONArray();
			for (int j = 0; j < files.length(); j++)
				if (file_uri == null || file_uri.equals(files.getJSONObject(j).getString("uri")))
					kept.put(files.getJSONObject(j));
			if (kept.length() > 0)
				result.put(new JSONObject().put("id", service.getString("id")).put("class", service.opt("service_class"))
					.put("names", service.getJSONObject("names")).put("files", kept));
		}
		return result;
	}

	/** The file that the parameters (service id, file URI) name. */
	private JSONObject file(JSONArray params) throws RpcError {
		JSONArray found = downloadedFiles(params.getString(0), params.getString(1));
		if (found.length() == 0)
			throw new RpcError(-2, "Unknown service or file");
		return found.getJSONObject(0).getJSONArray("files").getJSONObject(0);
	}

	public static void main(String[] args) throws Exception {
		MspServer server = new MspServer(Integer.parseInt(args[0]), (args.length > 1) ? args[1] : null,
			(args.length > 2) ? args[2] : null);
		Thread accept = server.start();
		System.out.println("MSP server stand-in on http://127.0.0.1:" + server.getPort() + "/");
		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = stdin.readLine()) != null; ) {
			try {
				if (!line.trim().isEmpty())
					server.queue(line);
			} catch (RuntimeException ex) {
				System.out.println("Not an event: " + ex.getMessage());
			}
		}
		accept.join();
	}
}
