// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.upstream): the span of a stream to read.
package com.google.android.exoplayer.upstream;

import android.net.Uri;

public final class DataSpec {

    public final Uri uri;
    /** The byte offset in the stream. */
    public final long position;
    /** The number of bytes, or C.LENGTH_UNBOUNDED to the end. */
    public final long length;
    public final String key;

    public DataSpec(Uri uri, long position, long length, String key) {
        this.uri = uri;
        this.position = position;
        this.length = length;
        this.key = key;
    }
}
