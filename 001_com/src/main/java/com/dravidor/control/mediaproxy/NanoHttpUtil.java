/*
 * Opens upstream HTTP GETs for a NanoHTTPD server and wraps each remote body as that server's
 * response. performTask registers a new instance for the server in a weak map while holding a
 * lock. It disconnects the instance it replaces, sets the shared static log tag, and runs
 * performRequest. performRequest copies the request headers and reads the response headers for
 * gzip, length, Content-Range and the status line. It builds a 200 video/mp4 response and then
 * gives it the upstream status line. testDownloadSpeed separately reads a whole URL and counts its
 * bytes.
 */
package com.dravidor.control.mediaproxy;

import android.text.TextUtils;

import com.android.volley.ServerError;
import com.telmetor.bnf.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.zip.GZIPInputStream;

/**
 * Relays one upstream HTTP GET at a time per server: a new request from a server cancels that
 * server's previous one.
 */
public class NanoHttpUtil {

    /**
     * Keys are weak, so a server that is no longer referenced loses its entry. Every access in
     * performTask holds the map's lock.
     */
    private static Map<NanoHTTPD, NanoHttpUtil> mInstances = new WeakHashMap<NanoHTTPD, NanoHttpUtil>();
    private NanoHTTPD           mNanoHttpInstance;
    private boolean             alive = true;
    /**
     * Package-private and set by performRequest. A later performTask for the same server reads it
     * through stop and disconnects it, which ends the stream of the earlier response.
     */
    HttpURLConnection           connection;
    /**
     * Static and shared: every performTask overwrites it, so all instances log under the most
     * recent tag.
     */
    private static String       TAG   = "";

    public static NanoHTTPD.Response performTask(String url, String TAG, HashMap<String, String> header,
            NanoHTTPD instance) {

        NanoHttpUtil util = new NanoHttpUtil();
        util.mNanoHttpInstance = instance;
        NanoHttpUtil previous;
        synchronized (mInstances) {
            // put returns the replaced instance inside the lock, so only one caller receives it
            // and stops it. The stop itself runs outside the lock.
            previous = mInstances.put(instance, util);
        }
        if (previous != null) {
            previous.stop();
        }
        NanoHttpUtil.TAG = TAG;
        return util.performRequest(url, header);
    }

    private void stop() {
        try {
            alive = false;
            if (connection != null) {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the url and wraps the remote stream in a response of the local server.
     */
    public NanoHTTPD.Response performRequest(String url, HashMap<String, String> header) {
        NanoHTTPD.Response response = null;
        try {

            URL mUrl = new URL(url);
            boolean gzip = false;
            long length = 0;

            HttpURLConnection connection = openConnection(mUrl);
            // The field is stored before the request is sent, so a concurrent replacement can
            // disconnect it even while this call waits on the server.
            this.connection = connection;

            if (header != null) {
                Utils.Log(TAG, "++++++++++++++++++request header++++++++++++++++++");
                for (String key : header.keySet()) {
                    Utils.Log(TAG, "header:" + key + ":" + header.get(key));
                    // Typically carries the Range header that MediaServer collected.
                    connection.addRequestProperty(key, header.get(key));
                }
                Utils.Log(TAG, "++++++++++++++++++request header++++++++++++++++++");
            }

            connection.setRequestMethod("GET");
            // This sends the request and reads the status. HTTP error codes are returned here, not
            // thrown.
            int responseCode = connection.getResponseCode();
            Utils.Log(TAG, "--------responsecode--------" + responseCode);
            // Returns null to the caller.
            if (responseCode == -1) {
                // -1 is returned by getResponseCode() if the response code could not be retrieved.
                // Signal to the caller that something was wrong with the connection.
                return response;
            }

            Utils.Log(TAG, "--------response header--------");
            String name = null;
            String val = null;
            String range = null;
            String status = null;

            Set<Entry<String, List<String>>> set = connection.getHeaderFields().entrySet();
            Iterator<Entry<String, List<String>>> it = set.iterator();
            while (it.hasNext()) {
                Entry<String, List<String>> me = it.next();
                name = me.getKey();
                // Only the first value of each header is kept.
                val = me.getValue().get(0);
                Utils.Log(TAG, "header:" + name + ":" + val);
                if (name == null) {
                    // the status line comes with a null key
                    status = val;
                    continue;
                }
                if ("Content-Encoding".equalsIgnoreCase(name)
                        && val.equalsIgnoreCase("gzip")) {
                    gzip = true;
                } else if ("Content-Length".equalsIgnoreCase(name)) {
                    if (!TextUtils.isEmpty(val)) {
                        // A non-numeric length throws, and the outer catch turns that into a null
                        // result.
                        length = Long.parseLong(val);
                    }
                } else if ("Content-Range".equalsIgnoreCase(name)) {
                    if (!TextUtils.isEmpty(val)) {
                        range = val;
                    }
                }
            }

            InputStream is;
            Utils.Log(TAG, "--------response header--------length:" + length);
            // getInputStream throws for error statuses, and then the error body is relayed
            // instead.
            try {
                is = connection.getInputStream();
            } catch (IOException ioe) {
                is = connection.getErrorStream();
            }
            if (gzip) {
                is = new GZIPInputStream(is);
                // Content-Length counts the compressed bytes, so the inflated length is unknown.
                length = 0;
            }

            // The error stream is null when the server sent no body. The ServerError thrown here
            // is caught below, so null is returned.
            if (is == null) {
                throw new ServerError();
            }

            // Status and MIME type are fixed here whatever the upstream sent. The inner Response
            // class needs the server instance as its enclosing object. length is 0 when the size
            // is unknown or the body is gzip.
            response = mNanoHttpInstance.new Response(NanoHTTPD.Status.OK, "video/mp4", is, length);
            if (!TextUtils.isEmpty(range)) {
                // Forwarding Content-Range keeps the byte-range metadata the upstream sent.
                response.addHeader("Content-Range", range);
            }
            // Passes the raw status line, such as "HTTP/1.1 206 Partial Content". It stays null
            // when the header map had no null-key entry.
            response.setResponseStatus(status);
            return response;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;

    }

    /**
     * 测试网络速度
     */
    public static void testDownloadSpeed(String url) {
        // Opens the URL directly, without the 30 s timeouts of openConnection. It reads the whole
        // body, logs the byte count, and always disconnects in finally.
        HttpURLConnection connection = null;
        try {

            URL mUrl = new URL(url);
            boolean gzip = false;
            long length = 0;

            connection = (HttpURLConnection) mUrl.openConnection();
            connection.setRequestMethod("GET");
            int responseCode = connection.getResponseCode();
            if (responseCode == -1) {
                // -1 is returned by getResponseCode() if the response code could not be retrieved.
                return;
            }

            Utils.Log(TAG, "--------response header--------");
            String name = null;
            String val = null;
            String range = null;

            Set<Entry<String, List<String>>> set = connection.getHeaderFields().entrySet();
            Iterator<Entry<String, List<String>>> it = set.iterator();
            while (it.hasNext()) {
                Entry<String, List<String>> me = it.next();
                name = me.getKey();
                val = me.getValue().get(0);
                Utils.Log(TAG, "header:" + name + ":" + val);
                if (name == null) {
                    continue;
                }
                if ("Content-Encoding".equalsIgnoreCase(name)
                        && val.equalsIgnoreCase("gzip")) {
                    gzip = true;
                } else if ("Content-Length".equalsIgnoreCase(name)) {
                    if (!TextUtils.isEmpty(val)) {
                        length = Long.parseLong(val);
                    }
                } else if ("Content-Range".equalsIgnoreCase(name)) {
                    if (!TextUtils.isEmpty(val)) {
                        range = val;
                    }
                }
            }

            InputStream is;
            Utils.Log(TAG, "--------response header--------length:" + length);
            try {
                is = connection.getInputStream();
            } catch (IOException ioe) {
                is = connection.getErrorStream();
            }
            if (gzip) {
                is = new GZIPInputStream(is);
            }

            if (is == null) {
                throw new ServerError();
            }

            // Reads in chunks of 500 * 1024 = 512,000 bytes.
            final long DATA_PIECE = 500 * 1024;
            int dataRead = 0;
            int total = 0;
            byte[] buffer = new byte[(int) DATA_PIECE];
            while ((dataRead = is.read(buffer, 0, (int) DATA_PIECE)) > 0) {
                total += dataRead;
            }
            is.close();
            Utils.Log(TAG, "send data..." + total);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Drains the stream in 512,000-byte chunks and logs the total. It leaves the stream open and
     * prints any exception instead of throwing it.
     */
    private void consumeData(InputStream is) {
        try {
            final long DATA_PIECE = 500 * 1024;
            int dataRead = 0;
            int total = 0;
            byte[] buffer = new byte[(int) DATA_PIECE];
            while ((dataRead = is.read(buffer, 0, (int) DATA_PIECE)) > 0) {
                total += dataRead;
            }
            Utils.Log(TAG, "send data..." + total);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection connection;
        connection = createConnection(url);
        // The connect and read timeouts are 30 s each. With caching off, every range request goes
        // to the upstream.
        int timeoutMs = 30000;
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setUseCaches(false);
        connection.setDoInput(true);

        return connection;
    }

    /**
     * All relay connections are created here, so a subclass can override this to supply its own
     * connection.
     */
    protected HttpURLConnection createConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }

}
