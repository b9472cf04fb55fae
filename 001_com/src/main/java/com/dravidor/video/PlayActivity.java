/*
 * Plays one channel's video, read from the launching intent, with a main camera card, a control
 * presenter, story cards, danmaku and messages. start() builds the main card and picks the
 * presenter: a plugin layout when the "cardseq" module is loaded, otherwise the built-in
 * PlayController. initContent() then creates the card dispatcher; most of its callbacks call into
 * mPlayController, so start() must succeed first. Playback progress flows from the main video
 * helper through the presenter to the dispatcher, and seeks flow back the other way. The tool bar
 * is shown and hidden through mHandler messages, gated by mAnimating and mToolVisible, which the
 * presenter resets through onUpdateToolState.
 */
package com.dravidor.video;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravidor.AubeApplication;
import com.dravidor.BaseFragmentActivity;
import com.dravidor.R;
import com.dravidor.activity.DanmukuFlameHelper;
import com.dravidor.activity.PluginLoader;
import com.dravidor.activity.ResolutionHelper;
import com.dravidor.control.CardControllerDispatcher;
import com.dravidor.control.DataManager;
import com.dravidor.control.IMajorVideoHelper;
import com.dravidor.control.MultiVideoBalanceAdapter;
import com.dravidor.guide.GuideConstants;
import com.dravidor.guide.OnGuidePerformedListener;
import com.dravidor.model.ChannelDetailModel;
import com.dravidor.model.MessageModel;
import com.dravidor.model.TimeLineData;
import com.dravidor.multiscreen.AbsPlayCallback;
import com.dravidor.multiscreen.CameraCardView;
import com.dravidor.multiscreen.MultiCameraView;
import com.dravidor.multiscreen.VRCardView;
import com.dravidor.multiscreen.VRMixedCardView;
import com.dravidor.net.GewaraJSONRequest;
import com.dravidor.utils.BlurUtil;
import com.telmetor.bnf.dl.video.AbstractController;
import com.telmetor.bnf.dl.video.DLVideoLayout;
import com.telmetor.bnf.dl.video.IPlayController;
import com.telmetor.bnf.dl.video.IPlayPresenter;
import com.telmetor.bnf.dl.video.ISeekable;
import com.telmetor.bnf.dl.video.model.GoodsItem;
import com.telmetor.bnf.model.ChannelDetail;
import com.telmetor.bnf.net.BitmapListener;
import com.telmetor.bnf.net.CommonDataLoader;
import com.telmetor.bnf.utils.AppUtil;
import com.telmetor.bnf.utils.Constant;
import com.telmetor.bnf.utils.ImageParamUtils;
import com.telmetor.bnf.utils.StorageUtil;
import com.telmetor.bnf.utils.StringUtils;
import com.telmetor.bnf.utils.SysUtil;
import com.telmetor.bnf.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * 视频播放页面。
 */
public class PlayActivity extends BaseFragmentActivity {

    /**
     * Used for log output and also as the Volley request tag in loadChannelDetail.
     */
    public static final String TAG = "PlayActivity";
    /**
     * onCreate reads a Serializable ChannelDetail under this key and finishes at once when it is
     * absent.
     */
    public static final String CHANNEL_ITEM = "CHANNEL_ITEM";

    /**
     * loadChannelDetail replaces this object with the server's copy. Its duration is in seconds;
     * the progress callbacks multiply it by 1000 to compare with millisecond positions.
     */
    private ChannelDetail mChannel;
    /**
     * The main card, tagged as index 0. start() makes it a VRCardView for VR channels and a
     * VRMixedCardView otherwise.
     */
    public CameraCardView mMajorVideo;
    private MultiCameraView mMultiCameraView;
    private FrameLayout mControllerLayout;
    private ImageView mBgImg; // 背景
    private DanmakuView mDanmuView;
    private View mInitLoading;

    private DanmukuFlameHelper mDanmuHelper;
    /**
     * When non-null, initContent loads its background url and the final back press saves its
     * videoid through DataManager.
     */
    private TimeLineData mData;
    private CardControllerDispatcher mDispatcher;
    private View mViewRoot;
    private IMajorVideoHelper mMajorVideoHelper;

    /**
     * Stays null until start() runs; nearly every callback below dereferences it, so none of them
     * may fire before start() has built the video.
     */
    private IPlayPresenter mPlayController;

    private MessageHelper mMessageHelper;
    private BroadcastReceiver brr;
    private TextView mProxyLog;

    /**
     * A blank url does nothing. A url containing "aube-tv" is handed to the image loader as a
     * parameterised url (400 by 400 plus two further 20 values). Any other url is downloaded at
     * 400 by 400 and blurred on the device before it is shown.
     */
    private void loadBgBitmap(String url) {
        if (!StringUtils.isBlank(url)) {
            if (url.contains("aube-tv")) {
                CommonDataLoader.getInstance(getApplicationContext()).startImageLoader(mBgImg, ImageParamUtils.getImgUrl(url, 400, 400, 20, 20));
            } else {
                //网络图片特殊处理,模糊化后显示
                CommonDataLoader.getInstance(getApplicationContext()).startImageRequest(url, 400, 400, new BitmapListener() {
                    @Override
                    public void onResponse(Bitmap response) {
                        try {
                            // If BlurUtil throws, the catch below still shows the unblurred
                            // bitmap, so the background is never left empty after a successful
                            // download.
                            mBgImg.setImageBitmap(BlurUtil.apply(PlayActivity.this,response));
                        } catch (Exception e) {
                            e.printStackTrace();
                            mBgImg.setImageBitmap(response);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen is kept on and the status bar made translucent before any view is inflated.
        super.onCreate(savedInstanceState);
        Utils.keepScreenOn(this);
        AppUtil.setTranslucentStatus(this, true);
        Utils.Log(TAG, "oncreateeeee====================================");
        if (savedInstanceState != null) {
            Utils.Log(TAG, "create====================================" + savedInstanceState.get("hello"));
        }
        // Without a channel the activity finishes before setContentView, so no views are bound;
        // the lifecycle methods below null-check the view fields for this case.
        mChannel = (ChannelDetail) getIntent().getSerializableExtra(CHANNEL_ITEM);
        if (mChannel == null) {
            finish();
        } else {
            setContentView(R.layout.activity_aube_play);
            mBgImg = (ImageView) findViewById(R.id.aube_bg);
            mInitLoading = findViewById(R.id.init_loading);
            mMultiCameraView = (MultiCameraView) findViewById(R.id.transition_video);
            mDanmuView = (DanmakuView) findViewById(R.id.danmu);
            // The status bar is translucent, so the danmaku view is pushed down by its height to
            // keep comments from scrolling under it. A height of zero or less leaves the layout
            // margins untouched.
            int statusBarHeight = SysUtil.getStatusBarHeight(this);
            if (statusBarHeight > 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDanmuView.getLayoutParams();
                params.setMargins(0, statusBarHeight, 0, 0);
            }
            mViewRoot = findViewById(R.id.root);
            mControllerLayout = (FrameLayout) findViewById(R.id.play_controller_layout);
            // A tap anywhere on the root toggles the tool bar, unless the presenter intercepts it
            // inside manageTools().
            mViewRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    manageTools();
                }
            });
            mProxyLog = (TextView) findViewById(R.id.proxy_log);
            // Tapping the proxy log resets both static received-data counters in AubeApplication.
            mProxyLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AubeApplication.RECEIVED_DATA_SIZE = 0;
                    AubeApplication.receivedDataSize = 0;
                }
            });
            // Both counters are also reset on every creation, so any figures shown count only this
            // playback.
            AubeApplication.RECEIVED_DATA_SIZE = 0;
            AubeApplication.receivedDataSize = 0;
            // Order matters here: the receiver is registered first, and initContent's result tells
            // loadChannelDetail whether its response should refresh the presenter or retry
            // initContent.
            registBrr();
            boolean initResult = initContent();
            loadChannelDetail(initResult);
            setVolume();
        }
    }

    // 调整媒体音量
    private void setVolume() {
        // With a maximum of 15, debug builds set 15 / 4 = 3. Release builds raise a volume below
        // 15 / 2 = 7 up to 7 and leave 7 or more alone; the flag value 0 shows no system volume
        // UI.
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int maxValue = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (Constant.DEBUG) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxValue / 4, 0);
        } else {
            int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (volume < maxValue / 2) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxValue / 2, 0);
            }
        }
    }

    /**
     * Returns start()'s result. The dispatcher is built only on success, because most of its
     * callbacks delegate to mPlayController, which only start() creates.
     */
    private boolean initContent() {
        boolean result;
        result = start();
        if (result) {
            mDispatcher = new CardControllerDispatcher(this, findViewById(R.id.root), mChannel, new AbstractController.IControllerCallback() {
                @Override
                public void onGoodsAdd(List<GoodsItem> items) {
                    // An empty or null list does nothing. Otherwise the goods go to the favourites
                    // cart, and every pending message and posted runnable is cleared so that the
                    // tool bar hides TOOL_DURATION after this action.
                    if (items != null && items.size() != 0) {
                        mPlayController.addGoodsToFavor(items);
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.sendEmptyMessageDelayed(CODE_HIDE, TOOL_DURATION);
                    }
                }

                @Override
                public void managerTools() {
                    manageTools();
                }

                @Override
                public void reserveFullScreen(boolean toFull) {
                    mPlayController.reserveFullScreen(toFull);
                }

                @Override
                public void toFullScreen(String url, boolean sticker) {
                    mPlayController.toFullScreen(url,sticker);
                }

                @Override
                public void switchGoodsHotpotSize(boolean toBig) {
                    mPlayController.switchGoodsHotpotSize(toBig);
                }

                @Override
                public void updateTitle(String title) {
                    mPlayController.updateTitle(title);
                }

                @Override
                public void setBg(String url) {
                    loadBgBitmap(url);
                }

                @Override
                public void cancelGoods(String id) {
                    mPlayController.removeGoodsFromFavor(id);
                }

                @Override
                public void manageProgress(boolean isLoading, float speedLeft, boolean endPlay) {
                    mPlayController.manageProgress(isLoading, speedLeft, endPlay);
                }

                @Override
                public long getCurrentProgress() {
                    // In low-experience mode the main helper may not be playing, so the position
                    // last stored in mCurrentProgress is returned. Otherwise the helper is asked
                    // directly, and 0 is returned when it does not exist yet.
                    long lastPosition = 0;
                    if (MultiVideoBalanceAdapter.getInstance().isLowExperience()) {
                        lastPosition = mCurrentProgress;
                    } else if (mMajorVideoHelper != null) {
                        lastPosition = mMajorVideoHelper.getCurrentProgress();
                    }
                    return lastPosition;
                }

                @Override
                public long getDuration() {
                    // Returns 0 until the main video helper exists.
                    return mMajorVideoHelper == null ? 0 : mMajorVideoHelper.getDuration();
                }

                @Override
                public void showTools(int duration) {
                    manageTools(duration);
                }

                @Override
                public int[] getCartLocation() {
                    return mPlayController.getCartLocation();
                }

                @Override
                public void cancelSeek() {
                    mPlayController.cancelSeek();
                }

                @SuppressWarnings("ConstantConditions")
                @Override
                public void hideFavorCart() {
                    mPlayController.hideFavorCartIfVisible();
                }

                @Override
                public void videoTipsIn(String text) {
                    mPlayController.videoTxtTipsIn(text);
                }

                @Override
                public void videoTipsOut() {
                    mPlayController.videoTxtTipsOut();
                }

                @Override
                public void mainVideoChanged(int mainVideoIndex) {
                    mPlayController.displayHotpot(mainVideoIndex);
                }

                @Override
                public void initToolBar() {
                    mPlayController.initToolBar(false);
                }

                @Override
                public void endUpdateProgress() {
                    mPlayController.endUpdateProgress();
                }

                @Override
                public void onStartTrackingTouch() {
                    mPlayController.onStartTrackingTouch();
                }

                @Override
                public void pauseAllPlayers() {
                    // Pauses playback because of a freeze, then shows a text tip telling the user
                    // that only the main view will play for now.
                    mPlayController.pauseWhenFreeze();
                    videoTipsIn("多视角有点卡,暂时只播放主视角视频哟~");
                }

                @Override
                public boolean isPlaying() {
                    return mPlayController.isPlaying();
                }

                @Override
                public void updateProgressBySubVideo(long lastPosition) {
                    // In low-experience mode a sub video reports the position. It is stored for
                    // getCurrentProgress, the multi-camera view is told to stop waiting on the
                    // main helper, and cards load only when the presenter accepts the update.
                    mCurrentProgress = lastPosition;
                    mMultiCameraView.quitWait(mMajorVideoHelper);
                    if (mPlayController.updateProgress(lastPosition, getDuration())) {
                        mDispatcher.loadCard(lastPosition);
                    }
                }
            });
            // The presenter's controllers are handed to the dispatcher before initData(0, ...), so
            // they already receive the initial card data.
            if (mPlayController != null) {
                mDispatcher.addControllers(mPlayController.getControllers());
            }
            mDispatcher.initData(0, true, true);
            if (mData != null) {
                loadBgBitmap(mData.getBgUrl());
            }
            // The first automatic hide is queued TOOL_DURATION after the content is built.
            mHandler.sendEmptyMessageDelayed(CODE_HIDE, TOOL_DURATION);
        }
        return result;
    }

    /**
     * 注册广播，主要接收登录成功通知等
     */
    private void registBrr() {
        // The action is compared ignoring case. After a login the presenter opens danmaku writing
        // 1000 ms later, and the Runnable is posted to mHandler so it runs on the same thread as
        // the tool messages.
        brr = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("LOGIN_SUCCESS".equalsIgnoreCase(action)) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPlayController.toWriteDammu(true);
                        }
                    }, 1000);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("LOGIN_SUCCESS");
        // The receiver registered here is unregistered in onDestroy.
        Utils.registerAppReceiver(this, brr, filter);
    }

    /**
     * Message codes for mHandler: show the tool bar, hide it, and the two-argument hide used by
     * clearHideMsg.
     */
    private static final int CODE_SHOW = 1;
    private static final int CODE_HIDE = 2;
    private static final int CODE_HIDE_TOOLS = 3;
    /**
     * Time in milliseconds that the tool bar stays up before the automatic hide message.
     */
    private static final int TOOL_DURATION = 5000;
    /**
     * Starts true because the tool bar is visible after creation; only onUpdateToolState changes
     * it once the presenter finishes an animation.
     */
    private AtomicBoolean mToolVisible = new AtomicBoolean(true);
    /**
     * While true, mHandler drops every tool message. It is set when an animation starts and
     * cleared in onUpdateToolState.
     */
    private AtomicBoolean mAnimating = new AtomicBoolean(false);

    /**
     * Toggles the tool bar unless there is no controller yet or it claims the tap. Pending show and
     * hide messages are removed first so an old timer cannot undo the toggle. Showing also queues
     * an auto-hide after TOOL_DURATION.
     */
    private void manageTools() {
        if ((mPlayController != null && !mPlayController.interceptManageEvent())) {
            mHandler.removeMessages(CODE_SHOW);
            mHandler.removeMessages(CODE_HIDE);
            if (mToolVisible.get()) {
                mHandler.sendEmptyMessage(CODE_HIDE);
            } else {
                mHandler.sendEmptyMessage(CODE_SHOW);
                mHandler.sendEmptyMessageDelayed(CODE_HIDE, TOOL_DURATION);
            }
        }
    }

    /**
     * Shows the tool bar for a caller-chosen time. It does nothing when the bar is already
     * visible, and it does not clear messages that are already pending.
     */
    private void manageTools(int duration) {
        if (!mToolVisible.get()) {
            mHandler.sendEmptyMessage(CODE_SHOW);
            mHandler.sendEmptyMessageDelayed(CODE_HIDE, duration);
        }
    }

    /**
     * The Handler is built without a Looper, so it binds to the thread that creates the activity.
     * Messages that arrive while mAnimating is true are dropped, not deferred. In
     * manageToolVisibleState the boolean is true for hiding and false for showing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!mAnimating.get()) {
                switch (msg.what) {
                    case CODE_SHOW:
                        // 动画进行中不再处理其他消息，直到工具条状态更新
                        {
                            mAnimating.set(true);
                            mPlayController.manageToolVisibleState(false);
                        }
                        break;
                    case CODE_HIDE:
                        {
                            mAnimating.set(true);
                            mPlayController.manageToolVisibleState(true);
                        }
                        break;
                    case CODE_HIDE_TOOLS:
                        {
                            mAnimating.set(true);
                            mPlayController.manageToolVisibleState(true, false);
                        }
                        break;
                }
            }
        }
    };

    /**
     * Stays false until the main video first reports a position above 100 ms. It gates end-of-play
     * handling and all progress handling in the main video callback.
     */
    private boolean canDrag = false;

    /**
     * Returns false without building anything when the channel has no video. There are three
     * fallbacks to PlayController: the module is missing, inflation returns null, or any exception
     * is thrown. So mPlayController is set before init is called.
     */
    private boolean start() {
        if (mChannel.getVideo() == null) {
            return false;
        } else {
            if (mChannel.isVr()) {
                mMajorVideo = new VRCardView(this);
            } else {
                mMajorVideo = new VRMixedCardView(this);
            }
            mMultiCameraView.addView(mMajorVideo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The card is marked as index 0 both by its plain tag and by the card_index key.
            mMajorVideo.setTag("0");
            mMajorVideo.setTag(R.id.card_index, 0);
            try {
                if (!PluginLoader.getmInstance(this).hasModule("cardseq")) {
                    mPlayController = new PlayController(mViewRoot);
                } else {
                    DLVideoLayout layout = PluginLoader.getmInstance(this).inflateVideoPluginLayout(this, "cardseq", "com.telmetor.pluginvideo.VideoInflate");
                    if (layout != null) {
                        mPlayController = (IPlayPresenter) layout;
                        mControllerLayout.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        layout.setOnHostClickListener(new SimpleHostClickListener(this));
                    } else {
                        mPlayController = new PlayController(mViewRoot);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                mPlayController = new PlayController(mViewRoot);
            }
            mPlayController.init(mChannel, new IPlayController() {
                @Override
                public void onProgressChanged(ISeekable seekBar, int progress, boolean isLocate, boolean onFinished) {
                    if (isLocate) {
                        // Only a locate gesture seeks, and only when it finishes. Example:
                        // duration 120 s, progress 50, max 100 gives 120 * 50 * 1000 / 100 = 60000
                        // ms. Multiplying before dividing keeps integer precision.
                        int time = mChannel.duration * progress * 1000 / seekBar.getMax();
                        if (onFinished) {
                            updatePlay(time);
                        }
                    }
                }

                @Override
                public void onLocateProgress(int progress) {
                    // Accepts positions from 0 up to and including the duration in milliseconds;
                    // anything outside that range is ignored.
                    if (!(progress < 0 || progress > mChannel.duration * 1000)) {
                        updatePlay(progress);
                    }
                }

                @Override
                public void onUpdateToolState(boolean visible) {
                    // Called when the presenter finishes a show or hide animation. It records the
                    // new state and reopens the message gate in mHandler.
                    mToolVisible.set(visible);
                    mAnimating.set(false);
                }

                @Override
                public void finish() {
                    // A synthetic back key event sends the finish request through onKeyDown, so
                    // the same release steps and consumers run as for a real back press.
                    onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                }

                @Override
                public void reverseFromFullScreen() {
                    if (mDispatcher != null) {
                        mDispatcher.reverseFromFullScreen();
                    }
                }

                @Override
                public void pause() {
                    mDispatcher.pause();
                }

                @Override
                public void pauseWhenFreeze() {
                    mDispatcher.pauseWhenFreeze();
                }

                @Override
                public void start() {
                    // The main video is restarted only outside low-experience mode. If onResume
                    // armed the flag, the auto-hide timer is restarted once and the flag is
                    // cleared.
                    mDispatcher.start();
                    mDanmuHelper.onResume();
                    if (!MultiVideoBalanceAdapter.getInstance().isLowExperience()) {
                        mMajorVideoHelper.startPlay();
                    }
                    if (mRestartToolVisibilityLooper.get()) {
                        mHandler.sendEmptyMessageDelayed(CODE_HIDE, TOOL_DURATION);
                        mRestartToolVisibilityLooper.set(false);
                    }
                }

                @Override
                public boolean isSoundOn() {
                    return mMajorVideoHelper.isSoundOn();
                }

                @Override
                public void manageSound(boolean isOn) {
                    mMajorVideoHelper.manageSound(isOn);
                }

                @Override
                public void removeHideMessage() {
                    mHandler.removeMessages(CODE_HIDE);
                }

                @Override
                public void sendHideMessage() {
                    // Restarts the auto-hide countdown from now, dropping any older hide message.
                    mHandler.removeMessages(CODE_HIDE);
                    mHandler.sendEmptyMessageDelayed(CODE_HIDE, TOOL_DURATION);
                }

                @Override
                public void updatePlay(long time) {
                    // Order of a seek: the dispatcher's data is rebuilt for the new time, cards
                    // are loaded, the main video seeks, and then the dispatcher, messages and
                    // danmaku follow. Time is in milliseconds and is cast to int for the video and
                    // the message fetch.
                    mDispatcher.initData(time, true, false);
                    mDispatcher.loadCard(time);
                    mMajorVideo.seekTo((int) time);
                    mDispatcher.seek(time);
                    if (mMessageHelper != null) {
                        mMessageHelper.fetchMessage((int) time);
                    }
                    if (mDanmuHelper != null) {
                        mDanmuHelper.onSeek(time);
                    }
                }

                @Override
                public boolean onBack() {
                    return mDispatcher.onBack();
                }

                @Override
                public void doLogin() {
                    // Shows the base class login layout and pauses playback; dismissLoginHelper
                    // resumes it.
                    showLoginLayout();
                    mPlayController.pauseWhenLogin();
                }

                @Override
                public void hideCart() {
                    mPlayController.hideGoodsCart();
                }

                @Override
                public void clearHandlerMsg() {
                    // Drops all three tool codes but keeps posted runnables, unlike the three
                    // callbacks below, which clear everything.
                    mHandler.removeMessages(CODE_HIDE);
                    mHandler.removeMessages(CODE_SHOW);
                    mHandler.removeMessages(CODE_HIDE_TOOLS);
                }

                @Override
                public boolean isDanmuOn() {
                    return mDanmuHelper.isOn();
                }

                @Override
                public void hideDanmu() {
                    mDanmuHelper.hide();
                }

                @Override
                public void showDanmu() {
                    mDanmuHelper.show();
                }

                @Override
                public void pauseDanmu() {
                    mDanmuHelper.onPause();
                }

                @Override
                public void sendDanmu(String danmu, String channelId, int lastPosition) {
                    // The comment appears on screen at once and is also sent through the message
                    // helper together with the channel id and position.
                    mDanmuHelper.addDanmaku(danmu);
                    mMessageHelper.sendMessage(danmu, channelId, lastPosition);
                }

                @Override
                public void manageMessageProgress(long progress) {
                    mMessageHelper.manageProgress(progress);
                }

                @Override
                public boolean isLowExperience() {
                    return MultiVideoBalanceAdapter.getInstance().isLowExperience();
                }

                @Override
                public boolean shouldRequestStoragePermission() {
                    return shouldRequestPermission();
                }

                @Override
                public void rescheduleHideMessage() {
                    // Each of these three clears every pending message and runnable first, then
                    // queues a delayed hide, an immediate hide, or an immediate CODE_HIDE_TOOLS.
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.sendEmptyMessageDelayed(CODE_HIDE, TOOL_DURATION);
                }

                @Override
                public void hideToolsBar() {
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.sendEmptyMessage(CODE_HIDE);
                }

                @Override
                public void clearHideMsg() {
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.sendEmptyMessage(CODE_HIDE_TOOLS);
                }

                @Override
                public void hideGoods() {
                    mPlayController.hideGoodsLayout();
                }

                @Override
                public void manageFlingEvent(boolean isLocating) {
                    if (mMultiCameraView != null) {
                        mMultiCameraView.manageFlingEvent(isLocating);
                    }
                }

                @Override
                public void changeDefinition(String url, int definition) {
                    // Both the main helper and the multi-camera view switch to the new url and
                    // definition, and the main card shows loading until new frames arrive.
                    mMajorVideoHelper.changeDefinition(url, definition);
                    mMultiCameraView.changeDefinition(url, definition);
                    mMajorVideo.showLoading();
                }

                @Override
                public void showScaleGuide() {
                    // Runs at most once, as tracked by GuideConstants. It forces the tool bar
                    // visible so the zoom view can be pointed at, and the guide is marked as
                    // performed right after it is shown.
                    if (!GuideConstants.isScaleGuideShowed(PlayActivity.this)) {
                        mHandler.removeMessages(CODE_HIDE);
                        mHandler.removeMessages(CODE_SHOW);
                        if (!mToolVisible.get()) {
                            mAnimating.set(true);
                            mPlayController.manageToolVisibleState(false);
                        }
                        GuideConstants.showScaleGuide(PlayActivity.this, mPlayController.getZoomView(), new OnGuidePerformedListener() {
                            @Override
                            public void onPerformed(String key) {
                                // When the user performs the guide, the normal auto-hide countdown
                                // starts again.
                                mHandler.removeMessages(CODE_HIDE);
                                mHandler.sendEmptyMessageDelayed(CODE_HIDE, TOOL_DURATION);
                            }
                        });
                        GuideConstants.scaleGuidePerformed(PlayActivity.this);
                    }
                }

                @Override
                public boolean isVrMode(boolean setDefaultOrVR) {
                    // Each of these three falls back to false or 0 when the multi-camera view is
                    // missing.
                    return mMultiCameraView != null && mMultiCameraView.isVrMode(setDefaultOrVR);
                }

                @Override
                public int switchInteractiveMode() {
                    return mMultiCameraView != null ? mMultiCameraView.switchInteractiveMode() : 0;
                }

                @Override
                public int switchDisplayMode() {
                    return mMultiCameraView != null ? mMultiCameraView.switchDisplayMode() : 0;
                }
            });
            // The danmaku helper must exist before the message helper, because message responses
            // are imported into it.
            mDanmuHelper = new DanmukuFlameHelper();
            mDanmuHelper.init(mDanmuView);
            // Messages are fetched from position 0 for this video id, and every response fills the
            // danmaku map.
            mMessageHelper = MessageHelper.getInstance(this, mChannel.videoid, new MessageHelper.IMessageDispatcher() {
                @Override
                public void dispatchResponse(MessageModel model) {
                    mDanmuHelper.importDanmuMap(model);
                }
            });
            mMessageHelper.fetchMessage(0);
            // The main video helper's callbacks drive the presenter's state, progress, buffer and
            // resolution list.
            mMajorVideoHelper = mMajorVideo.getVideoHelper(mChannel.getVideo(), mChannel.leftRightAngle, mChannel.updownAngle, new AbsPlayCallback() {
                @Override
                public void startPlay() {
                    mMajorVideo.onVideoPrepared();
                    mPlayController.updateState(true);
                }

                @Override
                public void endPlay() {
                    // An end signal that arrives before the first real progress is ignored,
                    // because canDrag is still false then.
                    if (canDrag) {
                        hideLoading();
                        mDispatcher.endPlay();
                        mPlayController.endPlay();
                        mPlayController.showGoodsCart();
                    }
                }

                @Override
                public void updatePlay(long lastPosition, long duration) {
                    // The position is stored first so getCurrentProgress can return it in
                    // low-experience mode.
                    mCurrentProgress = lastPosition;
                    // The first position above 100 ms counts as real playback. It enables seeking,
                    // starts danmaku, fades the loading overlay, removes the card mask and, on VR
                    // cards, shows the VR guide.
                    if (!canDrag && lastPosition > 100) {
                        canDrag = true;
                        mPlayController.enableSeekBar();
                        mDanmuHelper.startDanmaku(PlayActivity.this);
                        removeLoadint();
                        mMajorVideo.removeMask();
                        if (mMajorVideo.isVr()) {
                            GuideConstants.showVrGuide(PlayActivity.this, mMajorVideo, mMajorVideo.supportVRMotionMode(), null);
                        }
                    }
                    if (canDrag) {
                        if (mPlayController.updateProgress(lastPosition, duration)) {
                            if (IMajorVideoHelper.ENABLE_SOCKET_PROXY) {
                                mMultiCameraView.balanceVideoProgress(mMajorVideoHelper, mProxyLog);
                            }
                            if (mPlayController.updateProgress(lastPosition, duration)) {
                                mDispatcher.loadCard(lastPosition);
                                // Stall check: if a report repeats the last position the spinner
                                // is shown; any new position hides it and is remembered. Example:
                                // 5300 followed by 5300 shows loading, and a later 5340 hides it.
                                if (PlayActivity.this.lastPosition == lastPosition) {
                                    showLoading();
                                } else {
                                    hideLoading();
                                    PlayActivity.this.lastPosition = lastPosition;
                                }
                            }
                        }
                    }
                }

                @Override
                public void updateBuffer(int percent) {
                    mPlayController.updateBuffer(percent);
                }

                @Override
                public boolean hasFocused() {
                    // Returns false until the first window focus event has created mFocusState.
                    return mFocusState == null ? false : mFocusState.get();
                }

                @Override
                public void onReceiveDefinition(Map<Integer, String> map, int defaultDefinition) {
                    mPlayController.setupResolutions(map, defaultDefinition);
                }

                @Override
                public void onError() {

                }

                @Override
                public void clearLoading() {
                    mMajorVideo.hideLoading();
                }
            });
            // The card is resumed and given the helper and parent connector before the presenter's
            // tool bar is set up and given the same helper.
            mMajorVideo.onResume();
            mMajorVideo.setHelper(mMajorVideoHelper);
            mMajorVideo.setIVideoParentConnector(mMultiCameraView);
            mPlayController.initToolBar(true);
            mPlayController.setVideoHelper(mMajorVideoHelper);
            return true;
        }
    }

    /**
     * The last main-video position seen by the stall check. The callback parameter has the same
     * name, so the code uses PlayActivity.this to reach this field.
     */
    private long lastPosition = 0;

    public void showLoading() {
        mMajorVideo.showLoading();
    }

    public void hideLoading() {
        mMajorVideo.hideLoading();
    }

    /**
     * The flag blocks a second fade while one runs. Only the animation's end clears it, so if the
     * overlay was already not visible the flag stays set and later calls do nothing.
     */
    private void removeLoadint() {
        if (!mLoadintAnimating.get()) {
            mLoadintAnimating.set(true);
            if (mInitLoading.getVisibility() == View.VISIBLE) {
                // A 150 ms fade from opaque to transparent; the overlay is set to GONE only when
                // the fade ends.
                ObjectAnimator alpaAnimator = ObjectAnimator.ofFloat(mInitLoading, "alpha", 1.0f, 0.0f);
                alpaAnimator.setDuration(150);
                alpaAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mLoadintAnimating.set(false);
                        mInitLoading.setVisibility(View.GONE);
                    }
                });
                alpaAnimator.start();
            }
        }
    }

    /**
     * Armed by onResume when playback is stopped, and consumed by the first start() callback,
     * which restarts the auto-hide timer.
     */
    private AtomicBoolean mRestartToolVisibilityLooper = new AtomicBoolean(false);
    private AtomicBoolean mLoadintAnimating = new AtomicBoolean(false);

    /**
     * Last known playback position in milliseconds. It is written by both the main video and sub
     * videos.
     */
    private long mCurrentProgress = 0;

    @Override
    public void onResume() {
        super.onResume();
        Utils.Log(TAG, "onresume==============================");
        if (mMultiCameraView != null) {
            mMultiCameraView.onResume();
        }
        // Clearing this makes the next real focus gain call play() and then hand over to the focus
        // gate in onWindowFocusChanged.
        mInvokeWindowFocusChanged.set(false);
        // When playback is stopped, the tool bar is shown (false means show) with the gate closed,
        // and start() is armed to restart the hide timer.
        if (mPlayController != null && !mPlayController.isPlaying()) {
            mAnimating.set(true);
            mPlayController.manageToolVisibleState(false);
            mRestartToolVisibilityLooper.set(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Utils.Log(TAG, "onpause==============================");
        if (mMultiCameraView != null) {
            mMultiCameraView.onPause();
        }
        mInvokeWindowFocusChanged.set(false);
        // Only a playing presenter is paused. Pending show and hide messages are dropped so none
        // fires while the activity is in the background.
        if (mPlayController != null && mPlayController.isPlaying()) {
            mPlayController.pause();
        }
        mHandler.removeMessages(CODE_HIDE);
        mHandler.removeMessages(CODE_SHOW);
    }

    @Override
    protected void onDestroy() {
        // The multi-camera view and receiver are released first. The handler is cleared last so
        // that no tool message or login runnable runs after destruction.
        super.onDestroy();
        Utils.Log(TAG, "ondestroy==============================");
        if (mMultiCameraView != null) {
            mMultiCameraView.onDestroy();
        }
        if (brr != null) {
            unregisterReceiver(brr);
        }
        // Back may have released these already; releasing them again is harmless.
        if (mDanmuHelper != null) {
            mDanmuHelper.onDestroy();
        }
        if (mMessageHelper != null) {
            mMessageHelper.onDestroy();
        }
        if (mMajorVideoHelper != null) {
            mMajorVideoHelper.onDestroy();
        }
        if (mDispatcher != null) {
            mDispatcher.onDestroy();
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public View getBaseRootView() {
        return mViewRoot;
    }

    @Override
    public boolean dismissLoginHelper() {
        // The presenter resumes from a login pause before the base class reports whether it
        // dismissed anything.
        if (mPlayController != null) {
            mPlayController.resumeFromLogin();
        }
        return super.dismissLoginHelper();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Utils.Log(TAG, "onkeydown==============================");
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (!dismissLoginHelper() && !keyCodeBackPressed(keyCode, event) && !(mPlayController != null && mPlayController.onBackPressed())) {
                    if (mMultiCameraView == null || !mMultiCameraView.onBackPressed()) {
                        if (mData != null) {
                            DataManager.getInstance(this).save(mData.videoid);
                        }
                        if (mPlayController != null) {
                            mPlayController.onDestroy();
                        }
                        if (mDanmuHelper != null) {
                            mDanmuHelper.onDestroy();
                        }
                        if (mMessageHelper != null) {
                            mMessageHelper.onDestroy();
                        }
                        if (mMajorVideoHelper != null) {
                            mMajorVideoHelper.onDestroy();
                        }
                        if (mDispatcher != null) {
                            mDispatcher.onDestroy();
                        }
                        ResolutionHelper.getInstance().updateCode(0);
                        CommonDataLoader.getInstance(this).cancelAllHttpRequest();
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = super.onKeyDown(keyCode, event);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Utils.Log(TAG, "restore==============================");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Utils.Log(TAG, "save==============================");
    }

    /**
     * Set false by onResume and onPause. The next real focus event calls play on a gain and sets
     * this back to true; after that, events go through the focus gate in onWindowFocusChanged.
     */
    private AtomicBoolean mInvokeWindowFocusChanged = new AtomicBoolean(true);

    /**
     * Null until the first focus event, which lets that event through even before any earlier
     * value exists.
     */
    private AtomicBoolean mFocusState = null;

    /**
     * Repeated events with the same focus value are ignored. Each real gain of focus reloads videos
     * if needed; the first one after onResume also resumes the controller. Later events go through
     * the gate below, which resumes only a video that the last loss of focus paused.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mFocusState == null) {
            mFocusState = new AtomicBoolean(hasFocus);
        } else {
            if (hasFocus == mFocusState.get()) {
                return;
            }
        }
        mFocusState.set(hasFocus);
        if (hasFocus && mPlayController != null) {
            if (!mInvokeWindowFocusChanged.get()) {
                mPlayController.play();
            }
            // This is reached only when mPlayController exists, which means start() ran after the
            // views were bound.
            mMultiCameraView.reloadVideoIfNeed();
        }

        Utils.Log(TAG, "window focus changed==============================" + (hasFocus ? "focus" : "not focus") + "___invoke:" + (mInvokeWindowFocusChanged.get() ? "yes" : "no"));
        // 真实有触发过一次焦点事件后才作为逻辑判断筛选
        if (!mInvokeWindowFocusChanged.get()) {// 第一次有效的焦点事件触发后进入此
            mInvokeWindowFocusChanged.set(true);
        } else if (mMajorVideoHelper != null) {
            if (hasFocus && !mMajorVideoHelper.isPlaying()) {// 触发获取焦点时
                if (mFocusSwitchEnable.get()) {
                    mPlayController.play();
                    Utils.Log(TAG, "----start play");
                }
            } else if (!hasFocus) {// 触发失去焦点时
                if (mMajorVideoHelper.isPlaying()) {
                    Utils.Log(TAG, "----start stop");
                    mPlayController.pause();
                    mFocusSwitchEnable.set(true);
                } else {
                    mFocusSwitchEnable.set(false);// 上一次失去焦点时未执行pause的情况下，此后的获取焦点策略失效
                }
            }
        }
    }

    /**
     * True only when the last loss of focus paused a playing video. A later gain resumes playback
     * only in that case, so a video the user paused stays paused.
     */
    private AtomicBoolean mFocusSwitchEnable = new AtomicBoolean(false);

    /**
     * The argument records whether the intent's channel already had a video. On success the
     * server's copy replaces mChannel; with a video, the presenter is refreshed, and without one
     * initContent is retried and the activity finishes if that fails too. Errors and unsuccessful
     * responses leave the state as it was.
     */
    public void loadChannelDetail(final boolean videoIsNotNull) {
        String url = "";
        HashMap params = new HashMap();
        params.put("method", "com.dravidor.video.info");
        params.put("videoid", mChannel.videoid);
        GewaraJSONRequest<ChannelDetailModel> request = new GewaraJSONRequest<>(ChannelDetailModel.class,
                params, new Response.Listener<ChannelDetailModel>() {
            @Override
            public void onResponse(ChannelDetailModel response) {
                if (response.success() && response.data != null) {
                    mChannel = response.data;
                    if (videoIsNotNull) {
                        if (mPlayController != null) {
                            mPlayController.updateContent(mChannel);
                        }
                    } else {
                        if (!initContent()) {
                            finish();
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onStart() {

            }
        });
        // The TAG tag groups this request with this activity's other requests; the boolean passed
        // to startCacheLoader is true.
        request.setTag(TAG);
        CommonDataLoader.getInstance(this).startCacheLoader(url, request, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mPlayController.continueAfterPermissionGet();
        }
    }

    /**
     * Requests the storage read permission if it has not been granted yet.
     *
     * @return Returns true if a request for the permission is made,
     * otherwise returns false.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean shouldRequestPermission() {
        // The request uses code 0, and its result arrives in onRequestPermissionsResult.
        boolean whetherNeedRquest;

        if (requiresPermission()) {
            whetherNeedRquest = true;
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        } else {
            whetherNeedRquest = false;
        }
        return whetherNeedRquest;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean requiresPermission() {
        return StorageUtil.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }
}
