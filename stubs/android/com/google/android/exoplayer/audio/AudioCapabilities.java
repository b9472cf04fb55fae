// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.audio): the device's audio output
// capabilities (plain PCM output).
package com.google.android.exoplayer.audio;

import android.content.Context;

public final class AudioCapabilities {

    private AudioCapabilities() {
    }

    public static AudioCapabilities getCapabilities(Context context) {
        return new AudioCapabilities();
    }
}
