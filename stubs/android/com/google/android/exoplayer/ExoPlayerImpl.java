// Stand-in for ExoPlayer r1 (com.google.android.exoplayer): a plain player. It decodes and shows
// nothing: its renderers' source loads the media through its DataSource on a thread of its own,
// and the player keeps the clock. It is READY once the header is read and data reach MIN_BUFFER_MS
// past the playing position (or the end); the position then runs with SystemClock while
// playWhenReady is set. At the end of the loaded data it goes back to BUFFERING until enough
// arrive, and at the duration it ENDS. A seek outside the loaded span makes the source load from
// there. Events reach the listeners on the looper of the thread that created it.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.SystemClock;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

final class ExoPlayerImpl implements ExoPlayer {

    private static final long MIN_BUFFER_MS = 1000;

    private final Handler eventHandler = new Handler();
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<Listener>();
    private TrackRenderer[] renderers = new TrackRenderer[0];
    private SampleSource source;
    private volatile int state = STATE_IDLE;
    private boolean playWhenReady;
    /** The position at positionTimeMs (SystemClock.elapsedRealtime). */
    private long positionMs;
    private long positionTimeMs;
    private long durationMs = UNKNOWN_TIME;

    private final Runnable bufferCheck = new Runnable() {
        @Override
        public void run() {
            if (state == STATE_BUFFERING && hasDataAt(positionMs)
                    && bufferedMs() >= Math.min(positionMs + MIN_BUFFER_MS, durationMs)) {
                getCurrentPosition();
                setState(STATE_READY);
            }
        }
    };

    /** Runs when the position may have reached the end of the media or of the loaded data. */
    private final Runnable progressCheck = new Runnable() {
        @Override
        public void run() {
            long position = getCurrentPosition();
            if (position >= durationMs) {
                setState(STATE_ENDED);
            } else if (!hasDataAt(position)) {
                setState(STATE_BUFFERING);
            } else {
                scheduleProgressCheck();
            }
        }
    };

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        if (source != null) {
            source.release();
        }
        this.renderers = renderers;
        source = null;
        for (TrackRenderer renderer : renderers) {
            if (renderer.getSource() != null) {
                source = renderer.getSource();
                break;
            }
        }
        durationMs = UNKNOWN_TIME;
        setState(STATE_PREPARING);
        source.prepare(new SourceListener(source));
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            getCurrentPosition();
            this.playWhenReady = playWhenReady;
            notifyState();
            scheduleProgressCheck();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        this.positionMs = durationMs == UNKNOWN_TIME ? positionMs : Math.min(positionMs, durationMs);
        positionTimeMs = SystemClock.elapsedRealtime();
        if (state == STATE_READY || state == STATE_BUFFERING || state == STATE_ENDED) {
            source.seekToUs(this.positionMs * 1000);
            setState(STATE_BUFFERING);
            eventHandler.post(bufferCheck);
        }
    }

    @Override
    public void stop() {
        getCurrentPosition();
        if (source != null) {
            source.release();
            source = null;
        }
        eventHandler.removeCallbacks(bufferCheck);
        if (state != STATE_IDLE) {
            setState(STATE_IDLE);
        }
    }

    @Override
    public void release() {
        stop();
        listeners.clear();
        eventHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
        target.handleMessage(messageType, message);
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    /**
     * While the clock runs, the position is taken anew on each call; it goes no further than the
     * loaded data. While it stands, the position stands with the time of the call.
     */
    @Override
    public long getCurrentPosition() {
        long now = SystemClock.elapsedRealtime();
        if (state == STATE_READY && playWhenReady) {
            positionMs = Math.min(Math.min(positionMs + now - positionTimeMs, durationMs), bufferedMs());
        }
        positionTimeMs = now;
        return positionMs;
    }

    @Override
    public int getBufferedPercentage() {
        return source == null || durationMs <= 0 ? 0 : (int) Math.min(100, bufferedMs() * 100 / durationMs);
    }

    private long bufferedMs() {
        return source.getBufferedPositionUs() / 1000;
    }

    private boolean hasDataAt(long position) {
        long buffered = bufferedMs();
        return buffered >= durationMs
                || (source.getLoadStartPositionUs() / 1000 <= position && position < buffered);
    }

    private void setState(int state) {
        this.state = state;
        notifyState();
        scheduleProgressCheck();
    }

    private void notifyState() {
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void scheduleProgressCheck() {
        eventHandler.removeCallbacks(progressCheck);
        if (state == STATE_READY && playWhenReady) {
            eventHandler.postDelayed(progressCheck, Math.max(Math.min(durationMs, bufferedMs()) - positionMs, 10));
        }
    }

    /** Hears one source; what it hears after the player has left that source is dropped. */
    private final class SourceListener implements SampleSource.Callback {

        private final SampleSource listened;

        SourceListener(SampleSource listened) {
            this.listened = listened;
        }

        @Override
        public void onPrepared() {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (source == listened && state == STATE_PREPARING) {
                        durationMs = source.getDurationUs() / 1000;
                        for (TrackRenderer renderer : renderers) {
                            renderer.onEnabled();
                        }
                        source.seekToUs(positionMs * 1000);
                        setState(STATE_BUFFERING);
                        bufferCheck.run();
                    }
                }
            });
        }

        @Override
        public void onLoaded() {
            if (state == STATE_BUFFERING) {
                eventHandler.post(bufferCheck);
            }
        }

        @Override
        public void onLoadError(final IOException e) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (source == listened) {
                        stop();
                        for (Listener listener : listeners) {
                            listener.onPlayerError(new ExoPlaybackException(e));
                        }
                    }
                }
            });
        }
    }
}
