// Stand-in for ExoPlayer r1 (com.google.android.exoplayer): a renderer the player drives.
package com.google.android.exoplayer;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {

    /** The media this renderer reads, or null when it reads none. */
    SampleSource getSource() {
        return null;
    }

    /** The media are prepared and playback can begin. */
    void onEnabled() {
    }

    @Override
    public void handleMessage(int messageType, Object message) {
    }
}
