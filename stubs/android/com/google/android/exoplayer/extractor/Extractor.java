// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.extractor): reads a container format.
package com.google.android.exoplayer.extractor;

import java.io.IOException;
import java.io.InputStream;

public interface Extractor {

    /**
     * Reads the container's header from the start of the stream, leaving the stream after it, and
     * returns the media's duration in microseconds. Throws when the stream is not of this format.
     */
    long readHeader(InputStream input) throws IOException;
}
