// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.upstream): reads http(s) URIs with
// HttpURLConnection, asking for a span that does not start at 0 with a Range header.
package com.google.android.exoplayer.upstream;

import android.content.Context;

import com.google.android.exoplayer.C;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultUriDataSource implements DataSource {

    private final TransferListener listener;
    private final String userAgent;
    /** close() may come from another thread to break off a read. */
    private volatile HttpURLConnection connection;
    private InputStream inputStream;

    /**
     * The context is ignored here; ExoPlayer's class uses it to read asset and content URIs, which
     * this stub cannot open.
     */
    public DefaultUriDataSource(Context context, TransferListener listener, String userAgent) {
        this.listener = listener;
        this.userAgent = userAgent;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
        this.connection = connection;
        connection.setRequestProperty("User-Agent", userAgent);
        if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNBOUNDED) {
            String range = "bytes=" + dataSpec.position + "-";
            if (dataSpec.length != C.LENGTH_UNBOUNDED) {
                range += dataSpec.position + dataSpec.length - 1;
            }
            connection.setRequestProperty("Range", range);
        }
        int responseCode = connection.getResponseCode();
        if (responseCode < 200 || responseCode > 299) {
            close();
            throw new IOException("Response code: " + responseCode);
        }
        inputStream = connection.getInputStream();
        // The listener is called without a null check here, whereas ExoPlayer's class accepts a
        // null listener.
        listener.onTransferStart();
        long length = connection.getContentLengthLong();
        // A server that ignores the Range header sends the stream from its start.
        if (responseCode == 200 && dataSpec.position != 0) {
            long skip = dataSpec.position;
            while (skip > 0) {
                long skipped = inputStream.skip(skip);
                if (skipped <= 0) {
                    throw new IOException("Stream ended before " + dataSpec.position);
                }
                skip -= skipped;
            }
            length = length == C.LENGTH_UNBOUNDED ? length : length - dataSpec.position;
        }
        return length;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        int read = inputStream.read(buffer, offset, readLength);
        if (read > 0) {
            listener.onBytesTransferred(read);
        }
        return read;
    }

    @Override
    public void close() throws IOException {
        HttpURLConnection connection = this.connection;
        this.connection = null;
        if (connection != null) {
            connection.disconnect();
            listener.onTransferEnd();
        }
    }
}
