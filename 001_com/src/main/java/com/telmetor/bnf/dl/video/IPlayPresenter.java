/*
 * Presenter contract for the play screen's UI state. It is given an AubeVideoPlayer through
 * setVideoHelper and the channel plus an IPlayController through init. It exposes progress,
 * buffer, state, title, tips, tool bar visibility, full screen, resolutions, goods hotspot and
 * cart, danmu writing, login pause and resume, back, permission and lifecycle calls, and hands out
 * its list of AbstractController instances.
 */
package com.telmetor.bnf.dl.video;

import android.view.View;

import com.telmetor.bnf.dl.video.model.GoodsItem;
import com.telmetor.bnf.model.ChannelDetail;

import java.util.List;
import java.util.Map;

public interface IPlayPresenter {

    /**
     * Supplies the player from which progress, duration and playing state can be read.
     */
    void setVideoHelper(AubeVideoPlayer videoHelper);

    /**
     * Takes definition ids mapped to descriptions, the same shape that
     * VideoPlayModel.getDefinitions returns, plus the default definition id.
     */
    void setupResolutions(Map<Integer, String> descriptionMap, int defaultDefinition);

    boolean interceptManageEvent();

    void reserveFullScreen(boolean bool);

    void manageProgress(boolean progress, float ratio, boolean smoothScroll);

    void manageToolVisibleState(boolean shouldShow);

    void manageToolVisibleState(boolean shouldShow, boolean animate);

    void displayHotpot(int type);

    void switchGoodsHotpotSize(boolean isLarge);

    void hideFavorCartIfVisible();

    void removeGoodsFromFavor(String id);

    void onStartTrackingTouch();

    void endUpdateProgress();

    boolean isPlaying();

    void updateContent(ChannelDetail detail);

    void updateTitle(String title);

    boolean updateProgress(long currentPosition, long duration);

    void updateBuffer(int percent);

    void updateState(boolean isPlaying);

    void videoTxtTipsIn(String msg);

    void videoTxtTipsOut();

    void enableSeekBar();

    void cancelSeek();

    void toFullScreen(String videoBg, boolean vr);

    void init(ChannelDetail channel, IPlayController itself);

    List<AbstractController> getControllers();

    void showGoodsCart();

    void hideGoodsLayout();

    void hideGoodsCart();

    void toWriteDammu(boolean b);

    void addGoodsToFavor(List<GoodsItem> shoppings);

    int[] getCartLocation();

    void pause();

    void play();

    boolean onBackPressed();

    void pauseWhenLogin();

    void resumeFromLogin();

    View getZoomView();

    void initToolBar(boolean show);

    void endPlay();

    void onDestroy();

    void pauseWhenFreeze();

    boolean shouldRequestStoragePermission();

    void continueAfterPermissionGet();
}
