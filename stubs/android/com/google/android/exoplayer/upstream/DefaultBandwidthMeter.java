// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.upstream): the bitrate of the last
// finished transfer, measured in real time.
package com.google.android.exoplayer.upstream;

import android.os.Handler;

/**
 * Unlike ExoPlayer's meter, which takes a weighted median of many samples, this stub keeps only
 * the last transfer's rate, and each new transfer resets the count.
 */
public final class DefaultBandwidthMeter implements BandwidthMeter {

    public interface EventListener {

        void onBandwidthSample(int elapsedMs, long bytes, long bitrate);
    }

    private final Handler eventHandler;
    private final EventListener eventListener;
    private long startNanos;
    private long bytes;
    private long bitrateEstimate = NO_ESTIMATE;

    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public synchronized long getBitrateEstimate() {
        return bitrateEstimate;
    }

    @Override
    public synchronized void onTransferStart() {
        startNanos = System.nanoTime();
        bytes = 0;
    }

    @Override
    public synchronized void onBytesTransferred(int bytesTransferred) {
        bytes += bytesTransferred;
    }

    @Override
    public synchronized void onTransferEnd() {
        final int elapsedMs = (int) ((System.nanoTime() - startNanos) / 1000000);
        if (elapsedMs > 0) {
            bitrateEstimate = bytes * 8000 / elapsedMs;
            if (eventListener != null) {
                final long sampleBytes = bytes;
                final long bitrate = bitrateEstimate;
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        eventListener.onBandwidthSample(elapsedMs, sampleBytes, bitrate);
                    }
                });
            }
        }
    }
}
