// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.extractor.mp4): reads an MP4 stream's top
// level boxes up to the end of 'moov' and takes the duration from its 'mvhd' box.
package com.google.android.exoplayer.extractor.mp4;

import com.google.android.exoplayer.extractor.Extractor;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Unlike ExoPlayer's Mp4Extractor, which parses the tracks and reads their samples, this stub only
 * walks to 'moov' and returns the movie duration, and it reads through earlier boxes instead of
 * seeking past them.
 */
public final class Mp4Extractor implements Extractor {

    private static final int TYPE_MOOV = 0x6d6f6f76;
    private static final int TYPE_MVHD = 0x6d766864;

    @Override
    public long readHeader(InputStream input) throws IOException {
        DataInputStream in = new DataInputStream(input);
        try {
            while (true) {
                long size = in.readInt() & 0xffffffffL;
                int type = in.readInt();
                long headerSize = 8;
                if (size == 1) {
                    size = in.readLong();
                    headerSize = 16;
                } else if (size == 0) {
                    // The box runs to the end of the stream.
                    break;
                }
                if (type == TYPE_MOOV) {
                    return readMovie(in, size - headerSize);
                }
                skipFully(in, size - headerSize);
            }
        } catch (EOFException e) {
            // no moov box up to the end
        }
        throw new IOException("Not an MP4 stream: no moov box");
    }

    private long readMovie(DataInputStream in, long length) throws IOException {
        long durationUs = -1;
        while (length >= 8) {
            long size = in.readInt() & 0xffffffffL;
            int type = in.readInt();
            length -= size;
            if (type == TYPE_MVHD) {
                int version = in.readUnsignedByte();
                skipFully(in, 3);
                long timescale;
                long duration;
                if (version == 1) {
                    skipFully(in, 16);
                    timescale = in.readInt() & 0xffffffffL;
                    duration = in.readLong();
                    skipFully(in, size - 8 - 32);
                } else {
                    skipFully(in, 8);
                    timescale = in.readInt() & 0xffffffffL;
                    duration = in.readInt() & 0xffffffffL;
                    skipFully(in, size - 8 - 20);
                }
                durationUs = duration * 1000000 / timescale;
            } else {
                skipFully(in, size - 8);
            }
        }
        skipFully(in, length);
        if (durationUs < 0) {
            throw new IOException("Not an MP4 stream: no mvhd box");
        }
        return durationUs;
    }

    private static void skipFully(InputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                throw new EOFException();
            }
            count -= skipped;
        }
    }
}
