package com.galtenex.msp.rpc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that implements HTTP JSON-RPC 2.0 call requests to a remote server.
 */
public class RpcHttpJson {

	/**
	 * Interface for the internal debug facility.
	 */
	public interface IDebugInternal {
		void internalMessage(String message);
		void internalJsonSend(String content);
		void internalJsonReceive(String content);
	}

	/** Server URL that this service instance uses. */
	protected volatile URL url;

	protected IConnectionStatusNotify connection_notify = null;

	/**
	 * Set this rpc connection status notify callback
	 * @param notify notify callback
	 */
	public void setConnectionStatusNotify(IConnectionStatusNotify notify) {
		connection_notify = notify;
	}


    protected void closeConnection() {
		closeConnection(false);
	}

	/**
	 * Close errors are ignored so setServer always goes on to switch the URL.
	 */
	private void closeConnection(boolean internal_close) {
		if (ew_http_client != null) {
			try {
				ew_http_client.close("Disconnect CallBack");
			} catch (IOException e) {
			}
		}
	}

	/** Get the RPC server URL associated with that service instance.
	 * @return the server URL */
	public URL getServerUrl() {
		return url;
	}

	/**
	 * Specify the server URL to which RPC calls will be issued.
	 * @param url Server URL
	 * @return true if the server URL has changed, false otherwise.
	 */
	public boolean setServer(URL url) {
		// The same URL keeps the current connection. While url is null, any call closes the
		// connection and returns true, including setServer(null).
		if (this.url != null && this.url.equals(url)) {
			return false;
		}
		closeConnection(true);
		this.url = url;
		return true;
	}

	/**
	 * Counter to generate identifiers for requests.
	 */
	static int next_rid = 0;

	/**
	 * Ids start at 0 and are shared by every instance because the counter is static.
	 */
	static synchronized int createRequestId() {
		return next_rid++;
	}

	protected static final String JSON_RPC_VERSION = "2.0";

	/**
	 * Request identifier to use when we don't expect a response.
	 */
	protected static final int ID_NOTIFICATION = -1;

	public static final int NO_TIMEOUT = 0;

	/**
	 * Unmake from JSON a structure received as a result value.
	 * Currently not checking for duplicate keys.
	 * @param value JSON value to convert
	 * @return the converted JSON structure
	 * @throws RpcCallException if the value is invalid
	 * @throws JSONException if a JSON error occurred
	 */
	protected static Object unmakeJson(Object value) throws RpcCallException, JSONException {

		// Plain values pass through unchanged. JSONObject.NULL is none of these types, so it
		// reaches the next branch and becomes null.
		if (value == null
			|| value instanceof Map
			|| value instanceof Object[]
			|| value instanceof String
			|| value instanceof Boolean
			|| value instanceof Integer
			|| value instanceof Long
			|| value instanceof Double) {
			return value;

		} else if (value == JSONObject.NULL) {
			return null;

		} else if (value instanceof JSONArray) {
			JSONArray json_array = (JSONArray) value;
			Object[] result = new Object[json_array.length()];
			for (int i = 0; i < result.length; ++i) {
				// Nested arrays and objects are converted recursively into Object[] and HashMap.
				result[i] = unmakeJson(json_array.opt(i));
			}
			return result;

		} else if (value instanceof JSONObject) {
			JSONObject json_object = (JSONObject) value;
			Map<String,Object> map = new HashMap<String,Object>();
			Iterator<String> key_iterator = json_object.keys();
			while (key_iterator.hasNext()) {
				String key = key_iterator.next();
				map.put(key, unmakeJson(json_object.opt(key)));
			}
			return map;

		} else {
			// Any other type, such as a number type not listed above, is reported as a protocol
			// error.
			throw new RpcCallException(ERpcCallErrorType.PROTOCOL_ERROR, "Invalid reponse result type");
		}

	}

	/**
	 * Make a JSON structure from a structure of arguments to send as a request.
	 * Only scalars, Maps, and arrays are allowed.
	 * @param value arguments value to convert
	 * @return the converted JSON structure
	 * @throws RpcCallException if the value cannot be converted
	 * @throws JSONException if a JSON error occurred
	 */
	protected static Object makeJson(Object value) throws RpcCallException, JSONException {

		if (value == null) {
			return JSONObject.NULL;

		} else if (value instanceof JSONObject
			|| value instanceof JSONArray
			|| value instanceof String
			|| value instanceof Boolean
			|| value instanceof Integer
			|| value instanceof Long
			|| value instanceof Double) {
			return value;

		} else if (value instanceof Byte) {
			// A Byte becomes an int so it is sent as a JSON number. A Character becomes a
			// one-character string.
			return ((Byte)value).intValue();

		} else if (value instanceof Character) {
			return value.toString();

		} else if (value instanceof Map) {

			@SuppressWarnings("unchecked")
			Map<Object,Object> map = (Map<Object,Object>) value;
			JSONObject json_object = new JSONObject();
			for (Map.Entry<Object,Object> entry : map.entrySet()) {
				// Keys are stringified, so a null key becomes "null". Keys 1 and "1" collide, and
				// the one iterated last wins.
				json_object.put(String.valueOf(entry.getKey()), makeJson(entry.getValue()));
			}
			return json_object;

		} else if (value instanceof Object[]) {
			Object[] array = (Object[]) value;
			JSONArray json_array = new JSONArray();
			for (Object item : array) {
				json_array.put(makeJson(item));
			}
			return json_array;

		} else if (value instanceof byte[]) {
			byte[] array = (byte[]) value;
			JSONArray json_array = new JSONArray();
			// Each byte is boxed and sent as a signed number, e.g. {-1, 2} gives [-1,2].
			for (Object item : array) {
				json_array.put(makeJson(item));
			}
			return json_array;

		} else {
			throw new RpcCallException(ERpcCallErrorType.PROTOCOL_ERROR, "Invalid call argument type");
		}
	}

	/**
	 * Build a JSON-RPC request data.
	 * @param id Request identifier, -1 for a notification
	 * @param name Method name
	 * @param arguments Method arguments
	 * @return HTTP Request data
	 * @exception RpcCallException if the call cannot be constructed from the arguments
	 */
	protected static String getCallRequestData(int id, String name, Object... arguments) throws RpcCallException {
		try {
			JSONObject json_object = new JSONObject();
			json_object.put("jsonrpc", JSON_RPC_VERSION);
			json_object.put("method", name);
			// Varargs always arrive as Object[], so params is always a positional array. No
			// arguments gives [].
			json_object.put("params", makeJson(arguments));
			if (id != ID_NOTIFICATION) {
				json_object.put("id", id);
			}
			return json_object.toString();
		} catch (JSONException ex) {
			throw new RpcCallException(ERpcCallErrorType.PROTOCOL_ERROR, "Invalid call arguments", ex);
		}
	}

	/**
	 * Parse a JSON-RPC response data.
	 * @param expected_id Expected response identifier
	 * @param data Received response data
	 * @param error_only True is an error response is expected, false if an OK response is expected
	 * @return unmarshalled JSON data
	 * @exception RpcCallException if the response is invalid
	 * @exception RpcRemoteException if the server raises an RPC error
	 */
	protected static Object getCallResponseData(int expected_id, String data, boolean error_only) throws RpcCallException, RpcRemoteException {
		try {
			JSONObject json_object = new JSONObject(data);
			String version = json_object.getString("jsonrpc");
			if (!version.equals(JSON_RPC_VERSION)) { throw new RpcCallException(ERpcCallErrorType.PROTOCOL_ERROR, "Invalid JSON version"); }
			// The id is checked before the error member, so an error response without a numeric id
			// is reported as an invalid data format.
			int id = json_object.getInt("id");
			if (id != expected_id) { throw new RpcCallException(ERpcCallErrorType.PROTOCOL_ERROR, "Invalid response identifier"); }
			// isNull is true whether "error" is absent or JSON null.
			if (!json_object.isNull("error")) {
				JSONObject error = json_object.getJSONObject("error");
				int code = error.getInt("code");
				String message = error.getString("message");
				throw new RpcRemoteException(code, message);
			}
			// When the HTTP status was not the expected one, a body without an error member is a
			// protocol error, which call() turns into a connection error.
			if (error_only) { throw new RpcCallException(ERpcCallErrorType.PROTOCOL_ERROR, "Error expected"); }
			if (json_object.isNull("result")) {
				return null;
			} else {
				return unmakeJson(json_object.get("result"));
			}
		} catch (JSONException ex) {
			throw new RpcCallException(ERpcCallErrorType.PROTOCOL_ERROR, "Invalid server response data format", ex);
		}
	}

	static class HttpResponse {
		String content;
		boolean as_expected;
		int http_status;
		String http_message;
		public String getHttpMessage() {
			// For example: "HTTP 500 Internal Server Error\n" followed by the body.
			return "HTTP " + http_status + " " + http_message + "\n" + content;
		}
	}


	/** read timeout for socket */
	protected int read_timeout = NO_TIMEOUT;

	/**
	 * Set the read timeout value applied to this <code>RpcHttpJson</code>
	 * @param timeout_ms
	 */
	public void setReadTimeout(int timeout_ms) {
		read_timeout = timeout_ms;
		// Applied immediately to the client, and to its open socket.
		if (ew_http_client != null) ew_http_client.setReadTimeout(timeout_ms);
	}

	/** send timeout for connect to url */
	protected int connect_timeout = NO_TIMEOUT;

	/**
	 * Set the connect timeout value applied to this <code>RpcHttpJson</code>
	 * @param timeout_ms
	 */
	public void setConnectTimeout(int timeout_ms) {
		connect_timeout = timeout_ms;
		ew_http_client.setConnectTimeout(timeout_ms);
	}

	/**
	 * keep a flag to detect an explicit closeConnection() call
	 */
	private boolean connection_closed = true;
	
	/**
	 * <em>INTERNAL</em> Tell if this instance has no opened HTTP connection.
	 * @return true if this instance has a closed connection or has never been opened
	 */
	public boolean isClosed() {
		return (ew_http_client == null) ? connection_closed : !ew_http_client.isConnectionOpened();
	}

	/**
	 * Tries the direct lookup first, then the header map. The key == name test matches a null name
	 * against the null key.
	 */
	protected  String getResponseHeaderField(HttpURLConnection connection, String name) {
		String field = connection.getHeaderField(name);
		if (field == null) {
			Map<String,List<String>> headers = connection.getHeaderFields();
			List<String> values = headers.get(name);
			if (values == null) {
				for (Map.Entry<String,List<String>> entry : headers.entrySet()) {
					String key = entry.getKey();
					if (key == name || (name != null && name.equals(key))) {
						values = entry.getValue();
						break;
					}
				}
			}
			// Multiple values are joined with single spaces, e.g. ["a", "b"] gives "a b". Null
			// values are skipped.
			if (values != null) {
				StringBuilder sb = new StringBuilder();
				for (String value : values) {
					if (value != null) {
						if (sb.length() > 0) {
							sb.append(' ');
						}
						sb.append(value);
					}
				}
				field = sb.toString();
			}
		}
		return field;
	}

	/**
	 * Client to send JSON-RPC request over HTTP.
	 */
	private final EwHttpClient ew_http_client = new EwHttpClient();
	/**
	 * Single HTTP response, never received concurrently.
	 */
	private final EwHttpResponse ew_http_response = new EwHttpResponse();
	
	/**
	 * Content-Type header value.
	 */
	private static final String CONTENT_TYPE = "application/json-rpc"; 
	/**
	 * The kind of internal debugging.
	 */
	public static IDebugInternal debug_internal = null;

	/**
	 * Send an HTTP request to the server URL.
	 * @param notification true for a request with no response
	 * @param data JSON-RPC request or notification data
	 * @param content_type Content-Type header value
	 * @return HTTP Response read 
	 * @exception RpcCallException if HTTP reports a status different from successs
	 */
	protected HttpResponse sendHttp(boolean notification, String data, String content_type) throws RpcCallException, RpcRemoteException {
		return sendHttpClient(notification, data, content_type);
	}

	/**
	 * Send an HTTP request to the server URL.
	 * @param notification true for a request with no response
	 * @param data JSON-RPC request or notification data
	 * @param content_type Content-Type header value
	 * @return HTTP Response read 
	 * @exception RpcCallException if HTTP reports a status different from successs
	 */
	protected HttpResponse sendHttpClient(boolean notification, String data, String content_type) throws RpcCallException, RpcRemoteException {
		if (url == null) { throw new RpcCallException(ERpcCallErrorType.CONFIGURATION_ERROR, "No server URL specified"); }
		HashMap<String,String> request_headers = new HashMap<String,String>();
		request_headers.put("Accept", content_type);
		request_headers.put("Content-Type", content_type);
		// Encoded with the platform default charset, the same one used to decode the response.
		byte[] post_data = data.getBytes();
		try {
			ew_http_client.open(url, post_data, request_headers);
			internalMessage("SOCKET: " + ew_http_client.getSocketInfo());
		} catch(IOException ex) {
			throw new RpcCallException(ERpcCallErrorType.CONNECTION_ERROR, "Communication error with MSP, cannot write data: " + ex.getMessage(), ex);
		}
		try {
			InputStream in = ew_http_client.readResponse(ew_http_response);
			int status = ew_http_response.code;
			if (ew_http_response.isOk()) {
				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int size;
					// Reads until end of stream, when read returns -1.
					while ((size = in.read(buffer)) > 0) {
						baos.write(buffer, 0, size);
					}
					data = new String(baos.toByteArray());
					HttpResponse http_response = new HttpResponse();
					// Notifications expect 204, calls expect 200. Any other success status marks
					// the response as unexpected, and its body is then parsed as an error.
					int expected_status = (notification ? HttpURLConnection.HTTP_NO_CONTENT : HttpURLConnection.HTTP_OK);
					http_response.content = data;
					http_response.as_expected = (status == expected_status);
					http_response.http_status = status;
					http_response.http_message = ew_http_response.message; 
					return http_response;
				} finally {
					in.close();
				}
			}
			else {
				// A non-success status is rethrown as IOException so it is reported as a
				// connection error carrying the status and message.
				throw new IOException(status + " " + ew_http_response.message);
			}
		} catch(IOException ex) {
			throw new RpcCallException(ERpcCallErrorType.CONNECTION_ERROR, "Server response error", ex);
		} 
	}

	// Internal debug
	static void internalMessage(String message) {
		if (debug_internal != null) debug_internal.internalMessage(message);
	}
	private static void internalJsonSend(String content) {
		if (debug_internal != null) debug_internal.internalJsonSend(content);
	}
	private static void internalJsonReceive(String content) {
		if (debug_internal != null) debug_internal.internalJsonReceive(content);
	}

	/**
	 * Send an HTTP message to the server URL.
	 * @param notification true for a request with no response
	 * @param name Method name
	 * @param arguments Method arguments
	 * @return JSON-RPC data sent or corresponding JSON-RPC response received
	 * @exception RpcCallException if a call or IO error occurred
	 * @exception RpcRemoteException if the server has returned an error
	 */
	private Object call(boolean notification, String name, Object... arguments) throws RpcCallException, RpcRemoteException {
		int id = (notification ? ID_NOTIFICATION : createRequestId());
		String data = getCallRequestData(id, name, arguments);
		internalJsonSend(data);
		HttpResponse response = sendHttp(notification, data, CONTENT_TYPE);
		internalJsonReceive(response.content);
		// A notification answered with its expected status has no body to parse.
		if (notification && response.as_expected) return null;
		try {
			return getCallResponseData(id, response.content, !response.as_expected);
		} catch(RpcCallException ex) {
			// A malformed body on an unexpected status is reported with the HTTP status and body.
			// A remote error parsed from the body propagates unchanged.
			if (ex.getErrorType() == ERpcCallErrorType.PROTOCOL_ERROR && !response.as_expected) {
				throw new RpcCallException(ERpcCallErrorType.CONNECTION_ERROR, "Request failed: " + response.getHttpMessage());
			} else {
				throw ex;
			}
		}
	}

	/**
	 * Send a JSON-RPC request to the server URL.
	 * @param name Method name
	 * @param arguments Method arguments
	 * @return JSON value of the response (returned as Map's, arrays, and scalars)
	 * @exception RpcCallException if a call, IO error or protocol error occurred
	 * @exception RpcRemoteException if an error occurred on the remote side
	 */
	public Object call(String name, Object... arguments) throws RpcCallException, RpcRemoteException {
		return call(false, name, arguments);
	}

	/**
	 * Send a JSON-RPC notification to the server URL.
	 * @param name Method name
	 * @param arguments Method arguments
	 * @exception RpcCallException if a call, IO error or protocol error occurred
	 * @exception RpcRemoteException if an error occurred on the remote side
	 */
	public void notify(String name, Object... arguments) throws RpcCallException, RpcRemoteException {
		call(true, name, arguments);
	}

}
