// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.drm): the DRM session manager type; only
// clear media are played.
package com.google.android.exoplayer.drm;

public interface DrmSessionManager {
}
