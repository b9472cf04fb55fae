/*
 * Minimal player contract: start, pause, and read position, duration and playing state.
 */
package com.telmetor.bnf.dl.video;

public interface AubeVideoPlayer {

    void startPlay();

    void pausePlay();

    long getCurrentProgress();

    long getDuration();

    boolean isPlaying();

}
