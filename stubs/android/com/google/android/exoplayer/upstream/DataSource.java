// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.upstream): a stream that media are read
// from.
package com.google.android.exoplayer.upstream;

import java.io.IOException;

public interface DataSource {

    /** Opens the span; returns its length in bytes, or C.LENGTH_UNBOUNDED when it is not known. */
    long open(DataSpec dataSpec) throws IOException;

    /** Returns the number of bytes read, or -1 at the end. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close() throws IOException;
}
