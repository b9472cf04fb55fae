// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.upstream): hears a data source's transfers.
package com.google.android.exoplayer.upstream;

public interface TransferListener {

    void onTransferStart();

    void onBytesTransferred(int bytesTransferred);

    void onTransferEnd();
}
