// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.upstream): hands out the buffers media are
// loaded into.
package com.google.android.exoplayer.upstream;

public interface Allocator {

    int getIndividualAllocationLength();
}
