// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.upstream): estimates the bandwidth from
// the transfers it hears.
package com.google.android.exoplayer.upstream;

public interface BandwidthMeter extends TransferListener {

    long NO_ESTIMATE = -1;

    /** Bits per second, or NO_ESTIMATE. */
    long getBitrateEstimate();
}
