// Stand-in for ExoPlayer r1 (com.google.android.exoplayer): the error a player reports.
package com.google.android.exoplayer;

public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
