/*
 * A NanoHTTPD subclass that answers each local request in one of two ways. When url is set, it
 * relays the request upstream through NanoHttpUtil, forwarding any Range header and its parsed
 * start offset. When url is null, it serves a fixed MP4 file from external storage as a full 200
 * or a partial 206 response. videoid is both the log tag and the tag put on relayed responses, and
 * a setVideoId call applies to later requests. Any exception, or a missing URI or file, falls back
 * to the superclass's serve.
 */
package com.dravidor.control.mediaproxy;

import android.util.Log;

import com.telmetor.bnf.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class MediaServer extends NanoHTTPD {

    public static final String TAG = "MediaServer";

    /**
     * Stays TAG until setVideoId is called.
     */
    public String                           videoid = TAG;
    public  String                          url;

    private OnBufferingUpdateListener       onBufferingUpdateListener;

    public MediaServer(String url) {
        this.url = url;
    }

    @Override
    public String getTag() {
        return videoid;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        // A null listener is ignored, so only stop can clear the stored one.
        if (listener != null) {
            onBufferingUpdateListener = listener;
        }
    }

    public void setVideoId(String videoid) {
        this.videoid = videoid;
    }

    @Override
    public Response serve(IHTTPSession session) {
        Response response = null;
        try {
            String uri = session.getUri();
            Utils.Log(videoid, "get uri..." + session.getRemoteHostName() + uri);
            if (uri == null) {
                Utils.Log(videoid, "url is null");
                return super.serve(session);
            }

            String rangeString = null;
            long rangeStart = 0;
            HashMap<String, String> requestHeaders = new HashMap<String, String>();
            Map<String, String> httpHeaders = session.getHeaders();
            Set<String> keys = httpHeaders.keySet();
            String key;
            for (Object object : keys) {
                key = (String) object;
                Utils.Log(videoid,
                        key + ":" + httpHeaders.get(key) + ", val:"
                                + httpHeaders.get(key));
                if ("range".equalsIgnoreCase(key)) {
                    rangeString = httpHeaders.get(key);
                    try {
                        // Index 6 skips "bytes=". For "bytes=1024-2047" this parses 1024. For the
                        // suffix form "bytes=-500" the substring is empty, so the parse throws,
                        // the stack trace is printed and rangeStart stays 0.
                        String rangeNumString = rangeString.substring(6, rangeString.indexOf("-"));
                        rangeStart = Long.parseLong(rangeNumString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The header is re-keyed as "Range" whatever case the client used, and the raw
                    // value is forwarded unchanged.
                    requestHeaders.put("Range", rangeString);
                }
            }

            if (url != null) {
                // If the relay returns null, the chained setTag call throws, and the outer catch
                // falls back to super.serve.
                return NanoHttpUtil.performTask(url, videoid, requestHeaders, this)
                                   .setTag(videoid).setRange(rangeStart)
                                   .setOnBufferingUpdateListener(onBufferingUpdateListener);
            } else {
                Utils.Log(videoid, "---perform request");
                // Without an upstream url, the content comes from this fixed path on external
                // storage.
                File localFile = new File("/sdcard/" + "prd-06182.mp4");
                if (localFile == null || !localFile.exists()) {
                    Log.e(TAG, "file is null");
                    return super.serve(session);
                }

                // Always "video/mp4", whatever the path.
                String mimeType = getMimeType("/sdcard/" + "prd-06182.mp4");

                // Without a Range header the whole file is sent with status 200.
                if (rangeString == null) {
                    InputStream fis = new FileInputStream(localFile);
                    response = new Response(Status.OK, mimeType, fis, localFile.length());
                    response.addHeader("Content-Length", String.valueOf(localFile.length()));
                } else {
                    response = getPartialResponse(localFile, rangeString, mimeType);
                }

                Calendar c = Calendar.getInstance();
                c.setTimeZone(TimeZone.getTimeZone("GMT"));
                c.setTimeInMillis(localFile.lastModified());
                // The Last-Modified header is built from the file's modification time, formatted
                // in GMT by getGMTTimeFormat.
                response.addHeader("Last-Modified", getGMTTimeFormat(localFile));
                return response;
            }
        } catch (Exception e) {
            Log.e(TAG, "HttpServer serve:", e);
        } finally {
            // Runs on every exit path, including the early returns.
            Log.e(TAG, "before return in serve");
        }

        return super.serve(session);
    }

    /**
     * Ignores its argument and reports MP4 for any file.
     */
    private String getMimeType(String file) {

        return "video/mp4";
    }

    /**
     * 取文件GMT时间
     *
     * @param file 文件
     */
    private String getGMTTimeFormat(File file) {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT"));
        c.setTimeInMillis(file.lastModified());
        // Locale.US keeps English day and month names whatever the device locale is.
        SimpleDateFormat GMTFormat = new SimpleDateFormat(
                                                          "EEE, d MMM yyyy HH:mm:ss 'GMT'",
                                                          Locale.US);
        GMTFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return GMTFormat.format(c.getTime());
    }

    /**
     * Handles "bytes=a-b", "bytes=a-" and "bytes=-n". A malformed number throws
     * NumberFormatException up to serve, which then falls back.
     */
    private Response getPartialResponse(File localFile, String rangeHeader, String mime)
            throws IOException {
        Response res = null;
        String rangeValue = rangeHeader.trim().substring("bytes=".length());
        long fileLength = localFile.length();
        long start = 0;
        long end = 0;

        // 根据Range获得跳过已经下载过的字节大小.

        if (rangeValue.startsWith("-")) {
            // Suffix form: for "bytes=-500" on a 2000-byte file, start = 1500 and end = 1999.
            // Math.max keeps start at 0 when the suffix is longer than the file.
            end = fileLength - 1;
            start = Math.max(0, fileLength - Long.parseLong(rangeValue.substring("-".length())));
        } else {
            // For "bytes=100-" split drops the trailing empty string and returns one element, so
            // end becomes fileLength - 1. For "bytes=100-199" end is 199.
            String[] range = rangeValue.split("-");
            start = Long.parseLong(range[0]);
            if (range.length > 1) {
                end = Long.parseLong(range[1]);
            } else {
                end = fileLength - 1;
            }
        }

        if (end > fileLength - 1) {
            end = fileLength - 1;
        }
        // 根据range跳过已经下载的字节。
        if (start <= end) {
            InputStream fis = new FileInputStream(localFile);
            // The stream is moved to start, and the headers describe the slice. For bytes=100-199
            // of a 2000-byte file they are "bytes 100-199/2000" with Content-Length 100.
            fis.skip(start);

            res = new Response(Status.PARTIAL_CONTENT, mime, fis, fileLength);
            res.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + fileLength);
            res.addHeader("Content-Length", "" + (end - start + 1));
        } else {
            // Reached when start is past the clamped end. For example, "bytes=3000-" on a
            // 2000-byte file gives start 3000 and end 1999, so the answer is 416 and the body
            // echoes the header.
            res = newFixedLengthResponse(Status.RANGE_NOT_SATISFIABLE, "text/html", rangeHeader);
        }
        return res;
    }

    @Override
    public void stop() {
        super.stop();
        // The listener is dropped after the server stops, so later relayed responses get none.
        onBufferingUpdateListener = null;
    }

}
