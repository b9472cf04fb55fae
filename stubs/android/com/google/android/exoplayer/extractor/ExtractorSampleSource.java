// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.extractor): loads a stream through its
// DataSource on a thread of its own: the header through the first extractor, then the rest of the
// stream to its end in buffers of the allocator's size. Loaded bytes map to time in proportion to
// the stream's length.
package com.google.android.exoplayer.extractor;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.C;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;

import java.io.IOException;
import java.io.InputStream;

public final class ExtractorSampleSource implements SampleSource {

    public interface EventListener {

        void onLoadError(int sourceId, IOException e);
    }

    private final Uri uri;
    private final DataSource dataSource;
    private final int bufferLength;
    private final Handler eventHandler;
    private final EventListener eventListener;
    private final int eventSourceId;
    private final Extractor extractor;
    private Callback callback;
    private Loading loading;
    private volatile long durationUs = C.UNKNOWN_TIME_US;
    private volatile long lengthBytes = C.LENGTH_UNBOUNDED;
    private volatile long loadStartBytes;
    private volatile long loadedBytes;
    private volatile boolean loadedToEnd;

    /**
     * The requestedBufferSize argument is ignored and the allocator only sets the read size here;
     * ExoPlayer's source allocates its sample buffers from the allocator and caps their total at
     * this size.
     */
    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator,
            int requestedBufferSize, Handler eventHandler, EventListener eventListener,
            int eventSourceId, Extractor... extractors) {
        this.uri = uri;
        this.dataSource = dataSource;
        this.bufferLength = allocator.getIndividualAllocationLength();
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        this.eventSourceId = eventSourceId;
        // Only the first extractor is used here; ExoPlayer's source instead tries each extractor
        // on the stream in turn and keeps the first that recognizes it.
        this.extractor = extractors[0];
    }

    @Override
    public void prepare(Callback callback) {
        this.callback = callback;
        load(0);
    }

    @Override
    public long getDurationUs() {
        return durationUs;
    }

    @Override
    public long getLoadStartPositionUs() {
        return toUs(loadStartBytes);
    }

    @Override
    public long getBufferedPositionUs() {
        return loadedToEnd ? durationUs : toUs(loadStartBytes + loadedBytes);
    }

    @Override
    public void seekToUs(long positionUs) {
        if (lengthBytes <= 0 || durationUs <= 0
                || (getLoadStartPositionUs() <= positionUs && positionUs < getBufferedPositionUs())) {
            return;
        }
        load((long) ((double) positionUs / durationUs * lengthBytes));
    }

    @Override
    public void release() {
        cancel();
    }

    private long toUs(long bytes) {
        return lengthBytes <= 0 || durationUs <= 0 ? 0 : (long) ((double) bytes / lengthBytes * durationUs);
    }

    private void load(long offset) {
        cancel();
        loadStartBytes = offset;
        loadedBytes = 0;
        loadedToEnd = false;
        loading = new Loading(offset);
        loading.start();
    }

    /** Breaks off the running load (closing the data source ends a read that waits) and waits for it to end. */
    private void cancel() {
        if (loading != null) {
            loading.canceled = true;
            try {
                dataSource.close();
            } catch (IOException e) {
                // the load ends anyway
            }
            try {
                loading.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            loading = null;
        }
    }

    private final class Loading extends Thread {

        private final long offset;
        private volatile boolean canceled;

        Loading(long offset) {
            super("ExtractorSampleSource");
            this.offset = offset;
        }

        @Override
        public void run() {
            try {
                long length = dataSource.open(new DataSpec(uri, offset, C.LENGTH_UNBOUNDED, null));
                if (length != C.LENGTH_UNBOUNDED) {
                    lengthBytes = offset + length;
                }
                InputStream input = new InputStream() {
                    @Override
                    public int read() throws IOException {
                        byte[] one = new byte[1];
                        return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
                    }

                    @Override
                    public int read(byte[] buffer, int offset, int length) throws IOException {
                        int read = dataSource.read(buffer, offset, length);
                        if (read > 0 && !canceled) {
                            loadedBytes += read;
                            callback.onLoaded();
                        }
                        return read;
                    }
                };
                if (durationUs == C.UNKNOWN_TIME_US) {
                    durationUs = extractor.readHeader(input);
                    callback.onPrepared();
                }
                byte[] buffer = new byte[bufferLength];
                while (!canceled && input.read(buffer, 0, bufferLength) != -1) {
                    // the bytes are counted as they are read
                }
                if (!canceled) {
                    loadedToEnd = true;
                    callback.onLoaded();
                }
            } catch (final IOException e) {
                if (!canceled) {
                    // Neither eventHandler nor eventListener is checked for null in this stub,
                    // unlike ExoPlayer, which skips the event when either is null.
                    eventHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            eventListener.onLoadError(eventSourceId, e);
                        }
                    });
                    callback.onLoadError(e);
                }
            } finally {
                try {
                    dataSource.close();
                } catch (IOException e) {
                    // nothing left to close
                }
            }
        }
    }
}
