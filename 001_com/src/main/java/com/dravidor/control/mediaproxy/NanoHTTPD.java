package com.dravidor.control.mediaproxy;

import com.dravidor.AubeApplication;
import com.telmetor.bnf.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A small HTTP server on 127.0.0.1 for the local media proxy. Each connection gets its own thread:
 * the request line and headers are read, serve() answers, and the response is streamed before the
 * connection is closed. The port comes from PortManager and goes back to it on stop().
 */
public class NanoHTTPD {

    private static final String HOST = "127.0.0.1";
    private static final int BUFFER_SIZE = 16 * 1024;
    /**
     * Buffering and speed are reported at most once per interval while data flow, and once per
     * wait while the proxy holds the stream.
     */
    private static final long REPORT_INTERVAL_MS = 1000;
    private static final long WAIT_MS = 200;

    private ServerSocket mServerSocket;
    private int mPort = -1;
    private final Set<Socket> mOpenSockets = new CopyOnWriteArraySet<Socket>();

    public enum Status {
        OK(200, "OK"), PARTIAL_CONTENT(206, "Partial Content"), NOT_FOUND(404, "Not Found"),
        RANGE_NOT_SATISFIABLE(416, "Requested Range Not Satisfiable");

        private final int code;
        private final String description;

        Status(int code, String description) {
            this.code = code;
            this.description = description;
        }

        public String getDescription() {
            return code + " " + description;
        }
    }

    public interface IHTTPSession {
        String getUri();

        /**
         * Header names are lower case.
         */
        Map<String, String> getHeaders();

        String getRemoteHostName();
    }

    /**
     * cachedData is the percent of the whole stream that has been relayed (from the range start),
     * downloadedData the bytes this response has relayed. updateSpeed gets the bytes relayed since
     * the last report, and whether the stream is being held. While getProxyState() returns true the
     * response sends nothing.
     */
    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(float cachedData, float downloadedData);

        void updateSpeed(float speed, boolean isProxyWaiting);

        boolean getProxyState();
    }

    public String getTag() {
        return getClass().getSimpleName();
    }

    /**
     * Binds 127.0.0.1 on the next port PortManager hands out; a port another program holds stays
     * reserved and the next one is tried.
     */
    public int start() throws IOException {
        while (true) {
            mPort = PortManager.getPort();
            ServerSocket serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            try {
                serverSocket.bind(new InetSocketAddress(HOST, mPort));
                mServerSocket = serverSocket;
                break;
            } catch (BindException e) {
                serverSocket.close();
                Utils.Log(getTag(), "port " + mPort + " in use");
            }
        }
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket socket = mServerSocket.accept();
                        mOpenSockets.add(socket);
                        Thread connection = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                handle(socket);
                            }
                        }, getTag() + ":" + mPort);
                        connection.setDaemon(true);
                        connection.start();
                    }
                } catch (IOException e) {
                    // the server socket is closed by stop()
                }
            }
        }, getTag() + ":" + mPort);
        acceptThread.setDaemon(true);
        acceptThread.start();
        return mPort;
    }

    /**
     * Closes the server socket and every open connection and gives the port back.
     */
    public void stop() {
        try {
            if (mServerSocket != null) {
                mServerSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (Socket socket : mOpenSockets) {
            closeQuietly(socket);
        }
        mOpenSockets.clear();
        PortManager.releasePort(mPort);
    }

    /**
     * Answers 404 unless a subclass serves the request.
     */
    public Response serve(IHTTPSession session) {
        return newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "Not Found");
    }

    public Response newFixedLengthResponse(Status status, String mimeType, String text) {
        byte[] bytes;
        try {
            bytes = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = new byte[0];
        }
        Response response = new Response(status, mimeType + "; charset=UTF-8", new ByteArrayInputStream(bytes), bytes.length);
        response.addHeader("Content-Length", String.valueOf(bytes.length));
        return response;
    }

    private void handle(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
            String requestLine = reader.readLine();
            if (requestLine == null) {
                return;
            }
            String[] parts = requestLine.split(" ");
            String uri = parts.length > 1 ? parts[1] : null;
            if (uri != null && uri.indexOf('?') >= 0) {
                uri = uri.substring(0, uri.indexOf('?'));
            }
            Map<String, String> headers = new HashMap<String, String>();
            String line;
            while ((line = reader.readLine()) != null && line.length() > 0) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
            }
            Response response = serve(new HTTPSession(uri, headers, socket.getInetAddress()));
            response.send(socket.getOutputStream());
        } catch (IOException e) {
            Utils.Log(getTag(), "connection closed: " + e.getMessage());
        } finally {
            closeQuietly(socket);
            mOpenSockets.remove(socket);
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static class HTTPSession implements IHTTPSession {
        private final String uri;
        private final Map<String, String> headers;
        private final InetAddress remote;

        HTTPSession(String uri, Map<String, String> headers, InetAddress remote) {
            this.uri = uri;
            this.headers = headers;
            this.remote = remote;
        }

        @Override
        public String getUri() {
            return uri;
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        @Override
        public String getRemoteHostName() {
            return remote.getHostName();
        }
    }

    /**
     * One answer. Without an explicit Content-Length header, totalBytes (when above 0) is sent as
     * the length; with neither, the body runs until the data end and the connection closes. At
     * most Content-Length bytes of the data are sent. A held stream waits until it is let go or
     * the server stops. The bytes go into AubeApplication's transfer counters (read: received,
     * written: sent), which the player shows in its proxy log.
     */
    public class Response {
        private Status status;
        private String statusLine;
        private final String mimeType;
        private final InputStream data;
        private final long totalBytes;
        private final Map<String, String> headers = new LinkedHashMap<String, String>();
        private String tag = getTag();
        private long rangeStart = 0;
        private OnBufferingUpdateListener listener;

        public Response(Status status, String mimeType, InputStream data, long totalBytes) {
            this.status = status;
            this.mimeType = mimeType;
            this.data = data;
            this.totalBytes = totalBytes;
        }

        public void addHeader(String name, String value) {
            headers.put(name, value);
        }

        public Response setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * The byte offset the data start at in the whole stream.
         */
        public Response setRange(long startOffset) {
            this.rangeStart = startOffset;
            return this;
        }

        public Response setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Replaces the status line with an upstream one such as "HTTP/1.1 206 Partial Content";
         * null keeps the status.
         */
        public void setResponseStatus(String upstreamStatusLine) {
            if (upstreamStatusLine != null) {
                this.statusLine = upstreamStatusLine;
            }
        }

        void send(OutputStream outputStream) throws IOException {
            long length = totalBytes > 0 ? totalBytes : -1;
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if ("Content-Length".equalsIgnoreCase(header.getKey())) {
                    length = Long.parseLong(header.getValue().trim());
                }
            }
            OutputStream out = new BufferedOutputStream(outputStream, BUFFER_SIZE);
            StringBuilder head = new StringBuilder();
            head.append(statusLine != null ? statusLine : "HTTP/1.1 " + status.getDescription()).append("\r\n");
            head.append("Content-Type: ").append(mimeType).append("\r\n");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (!"Content-Length".equalsIgnoreCase(header.getKey())) {
                    head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
                }
            }
            if (length >= 0) {
                head.append("Content-Length: ").append(length).append("\r\n");
            }
            head.append("Connection: close\r\n\r\n");
            out.write(head.toString().getBytes("ISO-8859-1"));
            out.flush();
            try {
                sendData(out, length);
            } finally {
                data.close();
            }
        }

        private void sendData(OutputStream out, long length) throws IOException {
            byte[] buffer = new byte[BUFFER_SIZE];
            long sent = 0;
            long sinceReport = 0;
            long reportAt = System.currentTimeMillis() + REPORT_INTERVAL_MS;
            while (length < 0 || sent < length) {
                while (listener != null && listener.getProxyState() && !mServerSocket.isClosed()) {
                    listener.updateSpeed(0, true);
                    try {
                        Thread.sleep(WAIT_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                int read = data.read(buffer, 0, length < 0 ? buffer.length : (int) Math.min(buffer.length, length - sent));
                if (read == -1) {
                    break;
                }
                AubeApplication.RECEIVED_DATA_SIZE += read;
                AubeApplication.receivedDataSize += read;
                out.write(buffer, 0, read);
                out.flush();
                AubeApplication.SENDED_DATA_SIZE += read;
                sent += read;
                sinceReport += read;
                long now = System.currentTimeMillis();
                if (listener != null && (now >= reportAt || sent == length)) {
                    listener.updateSpeed(sinceReport, false);
                    float whole = length < 0 ? -1 : rangeStart + length;
                    listener.onBufferingUpdate(whole > 0 ? (rangeStart + sent) * 100f / whole : 0, sent);
                    sinceReport = 0;
                    reportAt = now + REPORT_INTERVAL_MS;
                }
            }
            Utils.Log(tag, "sent " + sent + " bytes from " + rangeStart);
        }
    }
}
