package com.galtenex.msp.rpc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.net.ssl.SSLSocketFactory;

/**
 * Simple HTTP client class. For specific uses only.
 * <b>Not thread safe</b>.
 */
class EwHttpClient
{

    /**
     * -1 means no limit on requests per socket. setKeepAliveMax maps every value below 1 to this.
     */
    private static final int DEFAULT_MAX_REQUESTS = -1;

    /** Server address as an IP address */
    private InetAddress server_address;
    /** Server address as a host name */
    private String server_host;
    /** Server address as a full HTTP host header value */
    private String server_fullhost;
    /** Server port */
    private int server_port;
    /** Use SSL for the connection */
    private boolean ssl = false;
    /** Flag saying we shall close the connection after current request */
    private boolean will_close = false;

    /** Are we currently connected to the HTTP server? */
    public boolean isConnectionOpened() {
        // Returns false as soon as the connection is marked for closing, even while the socket
        // object still exists. The next request will then open a new socket.
        return socket != null && ! will_close;
    }

    /**
     * 0 leaves the socket's own timeout untouched when a socket is opened. A change is applied to
     * the socket already connected too, which Keep-Alive keeps.
     */
    private int read_timeout = 0;

    /** Set read timeout of underlying socket. */
    public void setReadTimeout(int timeout_ms) {
        if (read_timeout != timeout_ms) {
            read_timeout = timeout_ms;
            try {
                if (socket != null) socket.setSoTimeout(timeout_ms);
            } catch (SocketException ex) {
                // The socket is broken: the next request reports it.
            }
        }
    }

    /** Connect timeout in milliseconds, applied when a socket connects; 0 waits without limit. */
    private int connect_timeout = 0;

    /** Set connect timeout of the next socket opened. */
    public void setConnectTimeout(int timeout_ms) {
        connect_timeout = timeout_ms;
    }

    /**
     * remaining_request_count starts at 0, so the first openRequest takes the "Not connected"
     * path. openSocket then reloads it from max_request_per_socket. -1 means unlimited, and it is
     * never decremented below 0.
     */
    private int remaining_request_count, max_request_per_socket = DEFAULT_MAX_REQUESTS;
    private long inter_request_timeout_s = -1;

    /**
     * Set Keep-Alive maximum number of requests per socket.
     * This is the maximum total number of requests, not only the remaining one.
     * @param max Maximum number of requests, or values < 1 for unlimited.
     */
    public void setKeepAliveMax(int max) {
        // Takes effect on the next socket opened, not on the current one.
        max_request_per_socket = (max <= 0) ? DEFAULT_MAX_REQUESTS : max;
    }

    /**
     * Set Keep-Alive period, sent to the server in the Keep-Alive header.
     * @param timeout_ms Timeout value in milliseconds. A value below 1000 ms disables server-requested timeout.
     */
    public void setKeepAliveTimeout(long timeout_ms) {
        // Converted to whole seconds for the header. For example, 2500 ms sends timeout=2 and 999
        // ms sends no timeout.
        inter_request_timeout_s = timeout_ms < 1000 ? -1 : timeout_ms / 1000;
    }

    private static InetAddress[] local_interfaces;

    /**
     * Tells if an address is an address bound to a local interface.
     * Loopback addresses are always considered local.
     * @param address Address to check.
     * @return true if this address is for a local interface.
     * @throws SocketException if the local network interfaces cannot be listed.
     */
    private static boolean isLocalInterface(InetAddress address) throws SocketException {
        // Loopback is accepted without listing interfaces.
        if (address.isLoopbackAddress()) return true;

        // The interface list is read once per class and cached. Addresses added to the host later
        // are not seen.
        if (local_interfaces == null) {
            ArrayList<InetAddress> addresses = new ArrayList<InetAddress>();

            Enumeration<NetworkInterface> netifs = NetworkInterface.getNetworkInterfaces();
            while (netifs.hasMoreElements()) {
                NetworkInterface ni = netifs.nextElement();
                for (Enumeration<InetAddress> addrs = ni.getInetAddresses(); addrs.hasMoreElements(); ) {
                    addresses.add(addrs.nextElement());
                }
            }

            local_interfaces = addresses.toArray(new InetAddress[addresses.size()]);
        }

        for (InetAddress addr : local_interfaces) {
            if (addr.equals(address)) return true;
        }

        return false;
    }

    /** Socket of this connection */
    private Socket socket;
    /** Input stream of the socket */
    private InputStream in;
    /** Output stream of the socket */
    private OutputStream out;
    /** Path of the current request */
    private String path;

    /** Get information on underlying socket */
    public String getSocketInfo() {
        Socket soc = socket;
        return (soc == null) ? "--" :
            (soc.getLocalAddress() + ":" + soc.getLocalPort() + ">>" + soc.getInetAddress() + ":" + soc.getPort());
    }

    /** Default User-Agent header */
    public static final String DEFAULT_USER_AGENT = "Galtenex-HTTP-Java-client/1.0";

    /** Accept header */
    public static final String HEADER_ACCEPT = "Accept";
    /** Content-Type header */
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    /** Content-Length header */
    public static final String HEADER_CONTENT_LENGTH = "Content-Length";
    /** Content-Encoding header */
    public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";

    public static final String HEADER_USER_AGENT = "User-Agent";

    private static final String HEADER_TRANSFER_ENCODING = "Transfer-Encoding";
    private static final String HEADER_CONNECTION = "Connection";
    private static final String HEADER_KEEP_ALIVE = "Keep-Alive";
    private static final String HEADER_HOST = "Host";

    private static final String[] RESERVED_HEADERS = {
        HEADER_CONTENT_LENGTH,
        HEADER_CONNECTION,
        HEADER_KEEP_ALIVE,
        HEADER_HOST
    };

    private static final String[] RESERVED_HEADER_PREFIXES = {
        "Accept-"
    };

    private static final String[][] FIRST_HEADERS = {
        {HEADER_USER_AGENT, DEFAULT_USER_AGENT},
        {HEADER_ACCEPT, "text/html, text/plain, application/octet-stream"}
    };

    public void setServerHost(String server) throws IOException {
        setServerHost(server, false);
    }

    /**
     * Set server address, serving as a base to open relative URLs.
     * @param server Server host name or IP address with optional port. In case of IPv6 address, the server name must be
     *      enclosed in brackets.
     * @throws IllegalArgumentException if the bracketed host is not followed by a port separator,
     *      or if the port part is invalid.
     * @throws IOException if the host name cannot be resolved, or if the socket is already opened and it was
     *      not possible to close it.
     */
    public void setServerHost(String server, boolean https) throws IOException {
        String hname;
        int j;    // Index of ':'
        // Examples: "[::1]:8080" gives host "::1" and port 8080. "[::1]" and "example.org" get the
        // default port 80, or 443 for https.
        if (server.startsWith("[")) {
            // Bracketed IPv6 address, with optional port
            int i = server.lastIndexOf(']');
            if (i >= 0) {
                hname = server.substring(1, i);
                if (i == server.length() - 1) {
                    j = -1;
                } else {
                    if (server.charAt(i + 1) != ':') {
                        throw new IllegalArgumentException("Invalid hostname and port syntax: " + server);
                    }
                    j = i + 1;
                }
            } else {
                j = server.lastIndexOf(':');
                hname = (j < 0) ? server : server.substring(0, j);
            }
        } else {
            j = server.lastIndexOf(':');
            hname = (j < 0) ? server : server.substring(0, j);
        }
        // The name is resolved before the change check, so a resolution failure leaves the
        // previous server settings unchanged.
        InetAddress address = InetAddress.getByName(hname);
        int port;
        if (j < 0) {
            port = https ? 443 : 80;
        } else {
            String hport = server.substring(j + 1);
            try {
                port = Integer.parseInt(hport);
                if (port < 1 || port > 65535) throw new NumberFormatException();
            } catch (NumberFormatException nfx) {
                throw new IllegalArgumentException("Invalid port number: " + hport);
            }
        }

        // Avoiding useless disconnection
        if (address.equals(server_address) && hname.equals(server_host) && port == server_port && https == ssl) {
            return;
        }

        // The raw text, including brackets and port, is sent verbatim as the Host header.
        server_fullhost = server;
        server_address = address;
        server_host = hname;
        server_port = port;
        ssl = https;

        // Closing any previous connection to reopen a new one on the next request
        closeSocket("Server URL modified.");
    }

    /** Assert that the specified string does not contain CR or LF */
    private static void assertNoNewLine(String s) {
        if (s.indexOf('\r') >= 0 || s.indexOf('\n') >= 0) {
            throw new IllegalArgumentException("Special characters need to be escaped");
        }
    }

    /** Get header value in the map if found, otherwise return default value */
    private static String getHeader(Map<String, String> headers, String name, String default_value) {
        // A found entry is removed from the map, so the caller's generic header loop does not send
        // it a second time. A null value suppresses the header.
        if (headers == null) return default_value;
        String v = headers.get(name);
        if (v != null) headers.remove(name);
        return (v == null) ? default_value : v;
    }

    /** Opened stream (chunked or not depending on headers) */
    InputStream response_in;
    /** Status code of response */
    int response_code;
    /** Status message of response */
    String response_message;
    /** Response headers */
    Map<String, String> response_headers;

    private void resetRequestState() {
        response_headers = null;
        request_sent = false;
        response_parsed = false;
    }

    /**
     * These literals are ASCII, so the platform default charset encodes them byte for byte.
     */
    private final static byte[] HTTP_GET = "GET ".getBytes();
    private final static byte[] HTTP_POST = "POST ".getBytes();
    private final static byte[] HTTP_VERSION = " HTTP/1.1\r\n".getBytes();
    private final static byte[] CHUNK_END = "0\r\n\r\n".getBytes();
    private final static byte[] NEW_LINE = "\r\n".getBytes();
    private final static byte[] HEADER_SEP = ": ".getBytes();

    private void writeHeader(String name, String value) throws IOException {
        out.write(name.getBytes());
        out.write(HEADER_SEP);
        out.write(value.getBytes());
        out.write(NEW_LINE);
    }

    private void writeChunk(byte[] b) throws IOException {
        writeChunk(b, 0, b.length);
    }

    /**
     * Zero-length chunks are skipped because a 0 size line marks the end of the body. The size is
     * written in hex, so 8192 bytes gives "2000".
     */
    private void writeChunk(byte[] b, int ofs, int len) throws IOException {
        if (len > 0) {
            out.write(Integer.toHexString(len).getBytes());
            out.write(NEW_LINE);
            out.write(b, ofs, len);
            out.write(NEW_LINE);
        }
    }

    private void writeHeader(Map<String, String> headers, String name, String default_value) throws IOException {
        String v = getHeader(headers, name, default_value);
        if (v != null) writeHeader(name, v);
    }

    boolean request_sent = false;

    /**
     * Open socket and send the HTTP request.
     * <b>No footer</b> is allowed in this implementation.
     * @param send_entity Entity data to be sent. It can be one of the following:
     *      <ul>
     *      <li>A byte[] at it will be sent "as-is". The content length will be retrieved from its length.
     *      <li>An InputStream whose content fits the internal buffer; it will be sent with a content length.
     *      <li>An InputStream that can be larger than the internal buffer; it will then be sent as a chunked stream.
     *      <li>null; the request will then use the <b>GET</b> method.
     *      </ul>
     * @param headers Header fields. Reserved header fields cannot be passed.
     * @throws IOException
     */
    private void openRequest(Object send_entity, Map<String, String> headers) throws IOException {
        // 0 means either no socket yet or the Keep-Alive count is used up, and will_close that the
        // last response closes the connection. Either way a new socket is opened below.
        if (remaining_request_count == 0 || will_close) {
            closeSocket((socket == null) ? "Not connected"
                : (remaining_request_count == 0) ? "Keep-Alive limit reached." : "Connection closed by the server.");
        } else if (request_sent) {
            flushResponse();
        }

        // CR or LF in any name or value is rejected before anything is written, so no header can
        // inject extra lines.
        if (headers != null) {
            // Accept-* headers are collected first and removed after the loop
            Set<String> to_remove = new HashSet<String>();
            for (Map.Entry<String, String> entry: headers.entrySet()) {
                String name = entry.getKey();
                assertNoNewLine(name);
                assertNoNewLine(entry.getValue());
                for (String reserved_prefix: RESERVED_HEADER_PREFIXES) {
                    if (name.startsWith(reserved_prefix)) to_remove.add(name);
                }
            }

            // Reserved headers are stripped from a copy, leaving the caller's map untouched.
            // Matching is by exact name and case.
            headers = new HashMap<String, String>(headers);
            for (String reserved_header: RESERVED_HEADERS) headers.remove(reserved_header);
            for (String reserved_header: to_remove) headers.remove(reserved_header);
        }

        openSocket();

        // The count is decremented before the headers are built, so Keep-Alive max announces the
        // requests left after this one. With max 3: max=2, then max=1, then Connection: close.
        if (remaining_request_count > 0) remaining_request_count --;

        // Preparation for further response parsing
        request_sent = false;
        response_parsed = false;

        try {
            // Requests without an entity use GET, all others use POST, including an empty byte[].
            out.write((send_entity == null) ? HTTP_GET : HTTP_POST);
            out.write(path.getBytes());
            out.write(HTTP_VERSION);
            writeHeader(HEADER_HOST, server_fullhost);
            for (String[] first_header : FIRST_HEADERS) {
                writeHeader(headers,first_header[0], first_header[1]);
            }

            // The last allowed request asks the server to close.
            will_close = (remaining_request_count == 0);
            if (will_close) {
                writeHeader(HEADER_CONNECTION, "close");
            } else {
                writeHeader(HEADER_CONNECTION, "Keep-Alive");
                // With an unlimited count and no timeout, only "Connection: Keep-Alive" is sent.
                if (inter_request_timeout_s > 0) {
                    if (remaining_request_count > 0) {
                        writeHeader(HEADER_KEEP_ALIVE, "max=" + remaining_request_count
                                        + ",timeout=" + inter_request_timeout_s);
                    } else {
                        writeHeader(HEADER_KEEP_ALIVE, "timeout=" + inter_request_timeout_s);
                    }
                } else if (remaining_request_count > 0) {
                    writeHeader(HEADER_KEEP_ALIVE, "max=" + remaining_request_count);
                }
            }

            if (headers != null) {
                for (Map.Entry<String, String> entry: headers.entrySet()) {
                    writeHeader(entry.getKey(), entry.getValue());
                }
            }

            // Content-length detection
            byte[] entity_buffer = null;
            InputStream entity_in = null;
            int buffer_size = -1;
            if (send_entity != null) {
                if (send_entity instanceof byte[]) {
                    entity_buffer = (byte[]) send_entity;
                } else if (send_entity instanceof InputStream) {
                    entity_in = (InputStream) send_entity;
                    entity_buffer = new byte[8192];
                    // Up to 8192 bytes are read ahead to decide the framing. A stream that ends
                    // earlier, for example after 5000 bytes, is sent with Content-Length: 5000.
                    // One that fills the buffer, even at exactly 8192 bytes, is sent chunked.
                    for (int total = 0, len; total < entity_buffer.length; total += len) {
                        len = entity_in.read(entity_buffer, total, entity_buffer.length - total);
                        if (len < 0) {
                            buffer_size = total;
                            entity_in = null;
                            break;
                        }
                    }
                }

                if (entity_in == null) {
                    // buffer_size stays -1 for a byte[] entity, whose whole length is used.
                    writeHeader(HEADER_CONTENT_LENGTH, "" + ((buffer_size < 0) ? entity_buffer.length : buffer_size));
                } else {
                    writeHeader(HEADER_TRANSFER_ENCODING, "chunked");
                }
            }
            out.write(NEW_LINE);
            if (entity_in != null) {
                // The already buffered first 8192 bytes form the first chunk. The same buffer is
                // then reused for the rest.
                if (entity_buffer != null) writeChunk(entity_buffer);
                for (int len; ; ) {
                    len = entity_in.read(entity_buffer);
                    if (len < 0) break;
                    writeChunk(entity_buffer, 0, len);
                }
                // Last chunk followed directly by the empty line, with no trailer fields.
                out.write(CHUNK_END);
            } else if (entity_buffer != null) {
                out.write(entity_buffer, 0, (buffer_size < 0) ? entity_buffer.length : buffer_size);
            }

            // Set only after the whole request is written. On an I/O error the socket is closed
            // and request_sent stays false.
            request_sent = true;
        }
        catch (IOException ioex) {
            closeSocket("Request I/O error: " + ioex.getMessage());
            throw ioex;
        }
    }

    /**
     * Open socket and send an HTTP GET request with no payload body to the specified URL.
     * @param url
     * @throws IllegalArgumentException if the specified host or port is invalid.
     * @throws IOException
     */
    public void open(URL url) throws IOException {
        openInternal(url.toString(), null, null);
    }

    public void open(URL url, String body, Map<String,String> headers) throws IOException {
        openInternal(url.toString(), (body == null) ? null : body.getBytes(), headers);
    }

    public void open(URL url, byte[] data, Map<String,String> headers) throws IOException {
        openInternal(url.toString(), data, headers);
    }

    public void open(URL url, InputStream in, Map<String,String> headers) throws IOException {
        openInternal(url.toString(), in, headers);
    }

    public void open(String url) throws IOException {
        openInternal(url, null, null);
    }

    public void open(String url, String body, Map<String,String> headers) throws IOException {
        openInternal(url, (body == null) ? null : body.getBytes(), headers);
    }

    public void open(String url, byte[] data, Map<String,String> headers) throws IOException {
        openInternal(url, data, headers);
    }

    public void open(String url, InputStream in, Map<String,String> headers) throws IOException {
        openInternal(url, in, headers);
    }

    public void close(String reason) throws IOException {
        will_close = true;
        closeSocket(reason);
    }

    private void openInternal(String url, Object send_entity, Map<String, String> headers) throws IOException {
        assertNoNewLine(url);

        // A scheme counts only if "://" comes before the first '/'. Without one, the previous
        // http/https choice is kept.
        int i = url.indexOf("://");
        int j = url.indexOf('/');
        boolean https = ssl;
        if (i >= 0 && i < j) {
            String protocol = url.substring(0, i);
            if (protocol.equalsIgnoreCase("http")) {
                https = false;
            } else if (protocol.equalsIgnoreCase("https")) {
                https = true;
            } else {
                throw new IllegalArgumentException("Unsupported protocol: " + protocol);
            }
            url = url.substring(i + 1);
        }

        if (url.startsWith("//")) {
            // New host case
            i = url.indexOf('/', 2);
            String server = (i < 0) ? url.substring(2) : url.substring(2, i);

            // This can change server address and port, closing the socket if they change.
            setServerHost(server, https);
            url = (i < 0) ? "" : url.substring(i);
        } else if (server_address == null || server_port < 1) {
            // A relative URL needs an earlier absolute one to supply the server.
            throw new IllegalStateException("No previous HTTP server address to reuse for this relative URL: " + url);
        }

        // Anything after the host, query included, is sent as the request path. An empty path
        // becomes "/".
        if (url.length() == 0) url = "/";
        path = url;

        openRequest(send_entity, headers);
    }

    public void reopen() throws IOException {
        reopenInternal(null, null);
    }

    public void reopen(String body, Map<String,String> headers) throws IOException {
        reopenInternal((body == null) ? null : body.getBytes(), headers);
    }

    public void reopen(byte[] data, Map<String,String> headers) throws IOException {
        reopenInternal(data, headers);
    }

    public void reopen(InputStream in, Map<String,String> headers) throws IOException {
        reopenInternal(in, headers);
    }

    /**
     * Resends to the last server and path with a new entity and headers.
     */
    private void reopenInternal(Object send_entity, Map<String, String> headers) throws IOException {
        if (server_address == null || path == null) throw new IllegalStateException("No previous HTTP request to reopen");
        openRequest(send_entity, headers);
    }

    /** Connect socket and prepare streams */
    private void openSocket()  throws IOException {
        if (socket == null) {
            // When the server is an address of this host, the socket is bound to that same address
            // with an ephemeral port. Otherwise the routing table picks the interface.
            InetAddress local_netif = isLocalInterface(server_address) ? server_address : null;

            // The socket is created unconnected so that the connect timeout applies.
            Socket soc = ssl ? SSLSocketFactory.getDefault().createSocket() : new Socket();
            if (local_netif == null) {
                System.out.println("WARNING: Opening socket using the system routing table...");
            } else {
                soc.bind(new InetSocketAddress(local_netif, 0));
            }
            soc.connect(new InetSocketAddress(server_address, server_port), connect_timeout);
            socket = soc;
            if (local_netif != null) {
                if (! local_netif.equals(socket.getLocalAddress())) {
                    System.out.println("WARNING: The opened socket is not bound to the requested network interface."
                        + " Connection may be unreliable.");
                }
            }

            // We must set it after socket connection, for already connected sockets
            if (read_timeout > 0) socket.setSoTimeout(read_timeout);

            in = socket.getInputStream();
            out = socket.getOutputStream();
            // Each new socket starts a fresh Keep-Alive count.
            remaining_request_count = max_request_per_socket;
            will_close = false;

            resetRequestState();
        }
    }

    private void closeSocket(String reason) throws IOException {
        try {
            // Streams are nulled before flushResponse. After that it cannot read from the socket,
            // and only drops the response stream and request state.
            if (socket != null) {
                socket.close();
                in = null;
                out = null;
                socket = null;
                flushResponse();    // Try to consume the rest of the entity stream
            }
        } catch (IOException ioex) {
            ioex.printStackTrace();
            throw ioex;
        }
    }

    private void flushResponse() {
        if (request_sent) {
            if (! response_parsed) {
                try {
                    parseResponse();
                } catch (IOException ioex) {
                    // Ignored, the connection is being dropped
                }
            }
            if (response_in != null) {
                try {
                    response_in.close();
                } catch (IOException ioex) {
                    // Ignored, the stream is being discarded
                }
                response_in = null;
            }
        }
        resetRequestState();
    }

    private final char[] line_buffer = new char[4096];

    /**
     * Only CRLF ends a line. A bare LF, or a CR not followed by LF, is a protocol error. The
     * buffer is shared, and the returned String is a copy.
     */
    private String readLine() throws IOException {
        char[] buffer = line_buffer;
        int i = 0;
        for(;;) {
            int n = in.read();
            if (n < 0) throw new IOException("HTTP response interrupted");

            if (n == '\r') {
                n = in.read();
                if (n < 0) throw new IOException("HTTP response interrupted");
                else if (n != '\n') {
                    throw new IOException("Protocol error: invalid line separator");
                }
                return new String(buffer, 0, i);
            } else if (n == '\n') {
                throw new IOException("Protocol error: invalid line separator");
            }

            // Lines are limited to 4096 characters.
            if (i >= buffer.length) throw new IOException("Protocol error: line too long");
            // Each byte becomes one char, so non-ASCII bytes are not decoded as UTF-8.
            buffer[i ++] = (char) n;
        }
    }

    private void addResponseHeader(StringBuilder sb) throws IOException {
        String line = sb.toString();
        sb.setLength(0);

        int i = line.indexOf(':');
        if (i < 0) throw new IOException("Protocol error: Header separator not found");

        String name = line.substring(0, i).trim();
        String value = line.substring(i + 1).trim();
        // Repeated header names are joined with ';'. For example, "A: x" and "A: y" give "x;y".
        // Names match whatever their case, and a key keeps the case it first came with.
        String previous = response_headers.get(name);
        response_headers.put(name, (previous == null) ? value : (previous + ';' + value));

        // A server-requested close makes the socket close instead of being reused.
        if (name.equalsIgnoreCase(HEADER_CONNECTION) && value.equalsIgnoreCase("close")) {
            will_close = true;
        }
    }

    /**
     * The socket input is captured when the stream is created. Once closed, the stream reports end
     * of data. Closing it closes the whole connection.
     */
    class EntityInputStream extends InputStream {
        InputStream entity_in;

        EntityInputStream() {
            entity_in = in;
        }

        @Override
        public int read() throws IOException {
            return (entity_in == null) ? -1 : entity_in.read();
        }

        @Override
        public int read(byte[] b) throws IOException {
            return (entity_in == null) ? -1 : entity_in.read(b);
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return (entity_in == null) ? -1 : entity_in.read(b, off, len);
        }

        @Override
        public void close() throws IOException {
            entity_in = null;
            closeSocket("Close entity input caused by I/O error.");
        }
    }

    private boolean response_parsed = false;

    /** Parse header fields line by line until an empty line */
    private void parseResponseHeaders() throws IOException {
        StringBuilder sb = new StringBuilder();
        for(;;) {
            String line = readLine();

            // An empty line ends the block, and any pending header is stored first.
            if (line.length() == 0) {
                if (sb.length() > 0) addResponseHeader(sb);
                break;
            } else if (" \t".indexOf(line.charAt(0)) >= 0) {
                // New continued line
                if (sb.length() == 0) {
                    throw new IOException("Protocol error: continued header line without previous line");
                }
                // Folded continuation lines are joined to the previous header with one space.
                sb.append(' ').append(line.trim());
            } else {
                // New line (no line continuation)
                if (sb.length() > 0) addResponseHeader(sb);
                sb.append(line.trim());
            }
        }
    }

    /** Perform all internal administration actions when the entire entity has been read **/
    void endOfResponse(boolean final_headers) throws IOException {
        // When true, a further header block is read, up to its empty line, after the body.
        if (final_headers) {
            parseResponseHeaders();
        }

        // The connection is dropped once the last allowed request's response has been consumed.
        if (remaining_request_count == 0) closeSocket("Keep-Alive limit exceeded.");
    }

    /**
     * Get the status code and response header fields, without reading the entity body,
     * and prepare the entity input stream.
     * @throws IOException
     */
    private void parseResponse() throws IOException {
        try {
            // Any buffered request bytes must reach the server before its reply is awaited.
            out.flush();
            response_headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

            String line = readLine();
            int i = line.indexOf(' ');
            if (i < 0) throw new IOException("Protocol error: invalid response line: " + line);
            String http_version = line.substring(0, i);
            // Only HTTP/1.1 status lines are accepted.
            if (! http_version.equalsIgnoreCase("HTTP/1.1")) {
                throw new IOException("Protocol error: invalid HTTP protocol version");
            }

            line = line.substring(i + 1).trim();
            i = line.indexOf(' ');
            // A status line without a space after the code is rejected, so "HTTP/1.1 200" fails.
            if (i < 0) {
                throw new IOException("Protocol error: invalid response line");
            }
            int code;
            try {
                code = Integer.parseInt(line.substring(0, i));
                if (code < 100 || code > 599) throw new NumberFormatException();
                // Error responses mark the connection for closing.
                if (code >= 400) will_close = true;
            } catch (NumberFormatException nfx) {
                throw new IOException("Protocol error: invalid response code: " + line.substring(0, i));
            }
            response_code = code;

            // Status message
            response_message = line.substring(i + 1).trim();

            // Read headers
            parseResponseHeaders();

            EntityInputStream ein = new EntityInputStream();
            // Content-Length takes precedence over Transfer-Encoding. With neither header, the
            // body is treated as empty rather than read until close.
            String v = response_headers.get(HEADER_CONTENT_LENGTH);
            if (v != null) {
                try {
                    long size = Long.parseLong(v.trim());
                    if (size < 0) throw new NumberFormatException();
                    response_in = new LimitedInputStream(ein, size);
                } catch (NumberFormatException nfx) {
                    throw new IOException("Protocol error: invalid response content length: " + v);
                }
            } else {
                v = response_headers.get(HEADER_TRANSFER_ENCODING);
                if (v != null && v.equalsIgnoreCase("chunked")) {
                    response_in = new ChunkedInputStream(this, ein);
                } else {
                    response_in = new LimitedInputStream(ein, 0);
                }
            }
            response_parsed = true;
        } catch (IOException ioex) {
            closeSocket("Response I/O error: " + ioex.getMessage());
            throw ioex;
        } catch (Exception ex) {
            closeSocket("Error: " + ex.getMessage());
            throw new IOException("Error: " + ex.getMessage(), ex);
        }
    }

    /**
     * Convenience - just create the EwHttpResponse and pass it in to read.
     * @return EwHttpResponse Response as object, with status code, response message, headers and entity stream.
     * @throws IOException
     */
    public EwHttpResponse readResponse() throws IOException {
        EwHttpResponse response = new EwHttpResponse();
        readResponse(response);
        return response;
    }

    /**
     * Get the response, completing the response with the provided object.
     * The entity input stream is not returned unless the response code
     * means success.
     * The entity of the returned object can be empty or must be fully read before sending the next request.
     * @return InputStream Entity input stream.
     * @throws IOException if no response object is filled and the response code is not a success,
     *      or if any I/O error occurs.
     */
    public InputStream readResponse(EwHttpResponse response) throws IOException {
        if (! request_sent) throw new IllegalStateException("No request opened");

        // The response is parsed once. Later calls reuse the parsed state and stream.
        if (response_in == null) {
            parseResponse();
        }

        // With a response object, a non-success status returns null and does not throw, while the
        // object still carries the stream. Without one, a non-success status throws.
        if (response != null && response_headers != null) {
            response.headers = new HashMap<String, String>(response_headers);
            response.in = response_in;
            response.code = response_code;
            response.message = response_message;
            return response.isOk() ? response_in : null;
        } else {
            // Nothing to fill or we do not have the headers
            if (EwHttpResponse.isOk(response_code)) {
                return response_in;
            } else {
                throw new IOException("HTTP " + response_code + ": " + response_message);
            }
        }
    }
}
