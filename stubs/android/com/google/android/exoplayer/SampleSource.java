// Stand-in for ExoPlayer r1 (com.google.android.exoplayer): the media a renderer reads.
package com.google.android.exoplayer;

import java.io.IOException;

public interface SampleSource {

    /**
     * Starts loading on a thread of the source's own. The callback is called on that thread.
     */
    void prepare(Callback callback);

    /** The media's duration, or C.UNKNOWN_TIME_US before the header is read. */
    long getDurationUs();

    /** The start of the loaded span. */
    long getLoadStartPositionUs();

    /** How far the loaded span reaches; the duration once the end is loaded. */
    long getBufferedPositionUs();

    /** Playback moves to positionUs: loading restarts there when it lies outside the loaded span. */
    void seekToUs(long positionUs);

    void release();

    interface Callback {

        void onPrepared();

        void onLoaded();

        void onLoadError(IOException e);
    }
}
