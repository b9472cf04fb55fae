// Stand-in for ExoPlayer r1 (com.google.android.exoplayer): shared constants.
package com.google.android.exoplayer;

public final class C {

    /** A length that reaches to the end of the stream. */
    public static final long LENGTH_UNBOUNDED = -1;

    /** A time that is not known yet. */
    public static final long UNKNOWN_TIME_US = -1;

    private C() {
    }
}
