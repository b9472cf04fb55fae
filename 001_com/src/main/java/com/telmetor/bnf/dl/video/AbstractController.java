/*
 * Base for controllers that keep a list of timed card data of type T and show the current item
 * inside a host ViewGroup during playback. Subclasses supply locating, setting up, managing and
 * appending cards, while the base holds the context, channel, callback, card root, card list and
 * current item. The channel and callback come from the four-argument constructor, or from init
 * after the two-argument one. end clears the current item, the root's views and the list;
 * onDestroy drops the callback and clears the list but leaves views attached.
 */
package com.telmetor.bnf.dl.video;

import android.content.Context;
import android.view.ViewGroup;

import com.telmetor.bnf.dl.video.model.GoodsItem;
import com.telmetor.bnf.model.ChannelDetail;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractController<T>{

    public final String TAG = this.getClass().getSimpleName();

    /**
     * Lets a controller reach the hosting player UI: pausing players, progress and titles, tips,
     * full screen, goods and cart, and reading playback position, duration and state.
     */
    public interface IControllerCallback {
        void pauseAllPlayers();
        void manageProgress(boolean shouldSyncSeekbarPosition, float progress, boolean show);
        void updateTitle(String title);
        void updateProgressBySubVideo(long currentPosition);
        void videoTipsIn(String tip);
        void videoTipsOut();
        void mainVideoChanged(int time);
        void toFullScreen(String headurl, boolean fullScreen);
        void showTools(int type);
        void setBg(String url);
        void hideFavorCart();
        void cancelGoods(String id);
        void managerTools();
        void onGoodsAdd(List<GoodsItem> shoppings);
        int[] getCartLocation();
        void reserveFullScreen(boolean forbidden);
        void initToolBar();
        void onStartTrackingTouch();
        long getCurrentProgress();
        long getDuration();
        boolean isPlaying();
        void switchGoodsHotpotSize(boolean enlarge);
        void endUpdateProgress();
        void cancelSeek();
    }

    public Context context;
    public ChannelDetail mChannel;
    public IControllerCallback iControllerCallback;
    public ViewGroup mCardRoot;
    /**
     * Starts empty, so it is never null before use.
     */
    public List<T> mCardsList = new ArrayList<>();
    public T mCurrentData = null;

    public AbstractController(Context context, ViewGroup viewGroup) {
        this.context = context;
        this.mCardRoot = viewGroup;
    }

    public AbstractController(Context context, ViewGroup viewGroup, ChannelDetail channelDetail, IControllerCallback callback) {
        this.context = context;
        this.mChannel = channelDetail;
        this.mCardRoot = viewGroup;
        this.iControllerCallback = callback;
    }

    public void init(ChannelDetail channelDetail, IControllerCallback callback) {
        this.mChannel = channelDetail;
        this.iControllerCallback = callback;
    }

    public void start(){}

    public void pause(){}

    public void pauseWhenFreeze(){}

    public void seek(long progress) {}

    public abstract boolean locateCardByTime(long progress);

    public abstract boolean setupCards(long progress, boolean isPlaying, boolean needRefresh);

    public void clearCardsList() {
        // Locks on the list object itself, so the clear cannot interleave with other blocks that
        // lock on the same list.
        synchronized (mCardsList) {
            mCardsList.clear();
        }
    }

    public abstract boolean manageCard(T data);

    public abstract void appendToScreen(T data);

    public void removeFromScreen() {
        mCardRoot.removeAllViews();
    }

    public void end() {
        mCurrentData = null;
        removeFromScreen();
        clearCardsList();
    }

    public void reverseFromFullScreen() {}

    public void onDestroy() {
        // After this, iControllerCallback is null; unlike end, views in mCardRoot stay attached
        // and mCurrentData is kept.
        iControllerCallback = null;
        clearCardsList();
    }

    /**
     * Default is false; subclasses can override.
     */
    public boolean onBack() {
        return false;
    }
}
