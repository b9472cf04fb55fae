/*
 * Operations a player exposes to its presenter and tools: playback and definition switching,
 * danmu, sound, scheduling of hide messages for the tool bar, progress handling, display and
 * interaction modes, goods and cart hiding, login and back handling.
 */
package com.telmetor.bnf.dl.video;

public interface IPlayController {

    void changeDefinition(String playurl, int definition);
    void pause();
    void start();
    boolean isLowExperience();
    void hideDanmu();
    void clearHandlerMsg();
    void finish();
    void clearHideMsg();
    void manageMessageProgress(long curPosition);
    void manageFlingEvent(boolean isDown);
    void hideToolsBar();
    void pauseWhenFreeze();
    boolean onBack();
    void rescheduleHideMessage();
    /**
     * Receives the seek control as an ISeekable, so implementations can read its maximum alongside
     * the new progress.
     */
    void onProgressChanged(ISeekable seekBar, int progress, boolean fromUser, boolean hasAd);
    void pauseDanmu();
    void onLocateProgress(int time);

    void hideCart();
    void manageSound(boolean isChecked);
    boolean isSoundOn();
    boolean isDanmuOn();
    void updatePlay(long progress);
    void sendDanmu(String msg, String model, int hasImage);
    void hideGoods();
    boolean isVrMode(boolean bool);
    void showDanmu();
    void sendHideMessage();
    void doLogin();
    void reverseFromFullScreen();
    int switchInteractiveMode();
    void showScaleGuide();
    void onUpdateToolState(boolean displayOrHide);
    int switchDisplayMode();
    void removeHideMessage();
    boolean shouldRequestStoragePermission();
}
