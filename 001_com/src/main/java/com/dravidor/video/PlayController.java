/*
 * Drives the on-screen controls of a video player: the play button, seek bar, title bar,
 * resolution picker, the bullet-comment (danmu) entry box, the login prompt, the share panel and
 * the favourite-goods list and cart. The host binds it through init and setVideoHelper, then calls
 * play, pause, updateProgress and the tool-visibility methods. Clicks and gestures are turned into
 * calls on the IPlayController, and the player itself is read for positions. One animation flag is
 * shared by the resolution picker, the login bar and the chat box, so only one of those animations
 * runs at a time. Three pause flags track whether the danmu, login or share flow paused playback,
 * so that only that flow resumes it.
 */
package com.dravidor.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.SuperImageObject;
import com.android.volley.toolbox.SuperImageRequest;
import com.asha.vrlib.MDVRLibrary;
import com.dravidor.R;
import com.dravidor.control.CardsController;
import com.dravidor.control.DataManager;
import com.dravidor.control.GoodsCardController;
import com.dravidor.guide.ViewTarget;
import com.dravidor.model.VideoHighlightData;
import com.dravidor.net.GewaraJSONRequest;
import com.dravidor.share.ShareUtil;
import com.dravidor.share.WeiboUtil;
import com.dravidor.utils.AnimatorUtil;
import com.dravidor.utils.UmengUtils;
import com.dravidor.views.FavorCart;
import com.dravidor.views.FavorList;
import com.dravidor.views.GoodsHotpotLayout;
import com.dravidor.views.HighlightVideoView;
import com.dravidor.views.PlayerSeekBar;
import com.dravidor.views.ResolutionSelector;
import com.dravidor.views.TouchableProgress;
import com.dravidor.views.vote.AnimatorHelper;
import com.telmetor.bnf.dl.video.AbstractController;
import com.telmetor.bnf.dl.video.AubeVideoPlayer;
import com.telmetor.bnf.dl.video.IPlayController;
import com.telmetor.bnf.dl.video.IPlayPresenter;
import com.telmetor.bnf.dl.video.model.GoodsItem;
import com.telmetor.bnf.model.AppShare;
import com.telmetor.bnf.model.ChannelDetail;
import com.telmetor.bnf.net.BitmapListener;
import com.telmetor.bnf.net.CommonDataLoader;
import com.telmetor.bnf.share.ShareModule;
import com.telmetor.bnf.share.ShareType;
import com.telmetor.bnf.utils.Constant;
import com.telmetor.bnf.utils.ImageParamUtils;
import com.telmetor.bnf.utils.PlayerUtil;
import com.telmetor.bnf.utils.SoftInputUtil;
import com.telmetor.bnf.utils.StringUtils;
import com.telmetor.bnf.utils.SysUtil;
import com.telmetor.bnf.utils.UserUtil;
import com.telmetor.bnf.utils.Utils;
import com.sina.weibo.sdk.api.BaseMediaObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as the click listener for most of the controls, and as the IPlayPresenter that the player
 * side calls back into; it keeps no player logic of its own.
 */
public class PlayController implements OnClickListener, IPlayPresenter {

    /**
     * Duration in milliseconds for the tip, resolution-picker and tool-bar animations; other
     * animations use their own literal durations.
     */
    private static final int DURATION = 300;
    private View mRootView;

    private ChannelDetail mChannelInfo;
    private AubeVideoPlayer mVideoHelper;
    private IPlayController iPlayController;

    private Context mContext;
    /**
     * True while a seek-bar drag or a horizontal seek gesture is in progress; while it is set,
     * updateProgress leaves the bar and time labels alone so playback ticks do not fight the
     * finger.
     */
    private AtomicBoolean mIsOnTouchMode = new AtomicBoolean(false);
    /**
     * Set only when opening the chat box paused playback; manageEditContent(false) reads and
     * clears it to decide whether to call play().
     */
    private AtomicBoolean mPauseByDanmu = new AtomicBoolean(false);
    /**
     * Shared lock for the resolution-picker, login-bar and chat-box animations; each of those
     * methods does nothing while it is set, and their end listeners clear it.
     */
    private AtomicBoolean mAnimating = new AtomicBoolean(false);
    /**
     * Gate for the controls: onClick ignores every button except back, and manageProgress and
     * cancelSeek do nothing, until updateState(true) sets it.
     */
    private AtomicBoolean mCanPerformEvent = new AtomicBoolean(false);
    /**
     * Set by pauseWhenLogin only when playback was running, so resumeFromLogin restarts playback
     * only when the login flow stopped it.
     */
    private boolean mPauseByLogin = false;
    private boolean mPauseByShare = false;
    /**
     * Last keyboard height gap seen by the layout listener; the listener acts only when the gap
     * changes, so repeated layout passes at the same height do not re-run the chat animations.
     */
    private int previousHeightDifference;
    /**
     * Snapshot of the video length for the current seek gesture, in the player's units; zero means
     * it has not been captured yet.
     */
    private long duration = 0;
    /**
     * Text waiting to be sent as a danmu; play() sends it with the current position and clears it,
     * and toWriteDammu clears it when a new entry starts.
     */
    private String mDanmuContent;
    /**
     * Snapshot of the playback position at the start of the current seek gesture, passed to the
     * progress indicator with each move.
     */
    private long currentProgress = 0;
    private TextView mVideoTips;
    private TouchableProgress mProgress;
    private ResolutionSelector mResolutionSelector;
    private View mTopController;
    private View mBottomController;
    private FavorCart mFavorCart;
    private GoodsHotpotLayout mGoodsLayout;
    private FavorList mFavorList;

    private View           mBack;
    private View              mSetting;
    private View              mShare;
    private TextView          mTitle;
    private ImageView         mVrGesture;
    private ImageView         mVrGlass;
    private TextView          playDuration;
    private TextView          videoDuration;
    private ImageView         mPlay;
    private View              mTalk;
    private ImageView         mDanmu;
    private View              mZoom;
    private ImageView         mSound;
    private View              mOperationBottom;
    private View              mOperationLogin;
    private View              mLoginCancel;
    private View              mLoginConfirm;
    private View              mLoginTxt;
    private View              mChatLayout;
    private View              mChatSend;
    private EditText          mChatContent;
    private PlayerSeekBar skbProgress;
    private HighlightVideoView mHighlightVideoView;

    public PlayController(View rootView) {
        mContext = rootView.getContext();
        mRootView = rootView;

        // The control layout is inflated and attached inside play_controller_layout, so every
        // later findViewById on rootView also finds the inflated controls.
        LayoutInflater.from(mContext).inflate(R.layout.activity_aube_controller,
                (ViewGroup) rootView.findViewById(R.id.play_controller_layout), true);

        mVideoTips = (TextView) rootView.findViewById(R.id.video_tips);

        mProgress = (TouchableProgress) rootView.findViewById(R.id.progress_indicator);

        mResolutionSelector = (ResolutionSelector) rootView.findViewById(R.id.definition_selector);

        mTopController = rootView.findViewById(R.id.playerTopLayout);
        mBottomController = rootView.findViewById(R.id.playerBottomLayout);

        mFavorCart = (FavorCart) rootView.findViewById(R.id.favor_cart);

        mGoodsLayout = (GoodsHotpotLayout) rootView.findViewById(R.id.goods_root);
        mFavorList = (FavorList) rootView.findViewById(R.id.favor_list);
        mFavorList.setAnchor(mTopController);
        mFavorList.initClickEvent(new FavorList.ICartClickListener() {
            @Override
            public void onClicked() {
                if (iPlayController != null) {
                    iPlayController.rescheduleHideMessage();
                }
                // mChannelInfo is set only in init or updateContent, so this click report assumes
                // init has already run.
                UmengUtils.reportUmengEvent(mContext, "CLICK_CART", UmengUtils.appendLabels(mChannelInfo.videoTitle, mChannelInfo.videoid));
            }

            @Override
            public void hideGoods() {
                if (iPlayController != null) {
                    iPlayController.hideGoods();
                }
            }
        });

        mBack = rootView.findViewById(R.id.playBack);
        mSetting = rootView.findViewById(R.id.playSetting);
        mShare = rootView.findViewById(R.id.playShare);
        mTitle = (TextView) rootView.findViewById(R.id.playTitle);
        mVrGesture = (ImageView) rootView.findViewById(R.id.playGesture);
        mVrGlass = (ImageView) rootView.findViewById(R.id.playGlass);
        playDuration = (TextView) rootView.findViewById(R.id.playDuration);
        videoDuration = (TextView) rootView.findViewById(R.id.videoDuration);
        // Both time labels start at zero so they show a valid time before the first updateProgress
        // call.
        playDuration.setText(PlayerUtil.millsecondsToMinutes(0));
        videoDuration.setText(PlayerUtil.millsecondsToMinutes(0));
        mPlay = (ImageView) rootView.findViewById(R.id.playController);
        // The play_state tag is the button's own record of playing versus paused; isPlaying reads
        // it in low-experience mode and pauseWhenLogin casts it to Boolean, so it must always hold
        // a Boolean.
        mPlay.setTag(R.id.play_state, true);
        mTalk = rootView.findViewById(R.id.playTalk);
        mDanmu = (ImageView) rootView.findViewById(R.id.playDanmu);
        mZoom = rootView.findViewById(R.id.playZoom);
        mSound = (ImageView) rootView.findViewById(R.id.playSound);
        // The sound toggle is shown only in debug builds; its click listener is likewise attached
        // only in debug further down.
        if (Constant.DEBUG) {
            mSound.setVisibility(View.VISIBLE);
        } else {
            mSound.setVisibility(View.GONE);
        }

        mOperationBottom = rootView.findViewById(R.id.operation_bottom);
        mOperationLogin = rootView.findViewById(R.id.operation_login);
        mLoginCancel = rootView.findViewById(R.id.login_cancel);
        mLoginConfirm = rootView.findViewById(R.id.login_confirm);
        mLoginTxt = rootView.findViewById(R.id.login_txt);
        mChatLayout = rootView.findViewById(R.id.chat_layout);
        mChatSend = rootView.findViewById(R.id.chat_send);
        mChatContent = (EditText) rootView.findViewById(R.id.chat_txt);
        mChatSend.setOnClickListener(this);
        mChatLayout.setOnClickListener(this);

        // set height for status bar
        int statusHeight = SysUtil.getStatusBarHeight(mContext);
        // The status-bar placeholder is resized and the chat layout is padded by the same height,
        // so the chat box sits below the system bar; with a zero height both keep their layout
        // defaults.
        if (statusHeight > 0) {
            View statusBar = rootView.findViewById(R.id.status_bar);
            LinearLayout.LayoutParams statusParams = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
            statusParams.height = statusHeight;
            mChatLayout.setPadding(0, statusHeight, 0, 0);
        }
        mChatContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing the keyboard's send action stores the text like the send button;
                // returning false leaves the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendDanmu();
                }
                return false;
            }
        });

        skbProgress = (PlayerSeekBar) rootView.findViewById(R.id.skbProgress);
        // The seek bar listener keeps the touch-mode flag in step with the drag: it is set on
        // touch start and cleared on release or locate, each followed by endUpdateProgress so the
        // highlight view and the auto-hide timer are restored.
        skbProgress.setOnSeekChangeListener(new PlayerSeekBar.OnSeekChangeListener() {

            @Override
            public void onStopTrackingTouch(PlayerSeekBar seekBar) {
                if (iPlayController != null) {
                    // Only the last argument differs from the per-change call below, marking this
                    // as the release of the drag; sendHideMessage then restarts the tool-bar
                    // auto-hide that touch start removed.
                    iPlayController.onProgressChanged(seekBar, seekBar.getProgress(), true, true);
                    iPlayController.sendHideMessage();
                }
                mIsOnTouchMode.set(false);
                endUpdateProgress();
            }

            @Override
            public void onStartTrackingTouch(PlayerSeekBar seekBar) {
                mIsOnTouchMode.set(true);
                if (iPlayController != null) {
                    iPlayController.removeHideMessage();
                }
                PlayController.this.onStartTrackingTouch();
                UmengUtils.reportUmengEvent(mContext, "TO_PROCEED_OR_RECEDE_BY_SEEKBAR",
                        UmengUtils.appendLabels(mChannelInfo.videoid, mChannelInfo.videoTitle));
            }

            @Override
            public void onProgressChanged(PlayerSeekBar seekBar, int progress, boolean fromUser) {
                if (iPlayController != null) {
                    iPlayController.onProgressChanged(seekBar, progress, fromUser, false);
                }
                if (fromUser) {
                    // The label treats progress as a percentage of the channel duration and
                    // multiplies by 1000 for milliseconds; for duration 120 and progress 25 it
                    // shows 120 * 25 * 1000 / 100 = 30000 ms.
                    playDuration.setText(PlayerUtil.millsecondsToMinutes(mChannelInfo.duration * progress * 1000 / 100));
                }
                // Called for both user and programmatic changes, so every progress change also
                // clears the controller's pending handler messages.
                startUpdateProgress(progress);
            }

            @Override
            public void onLocateProgress(int position) {
                if (iPlayController != null) {
                    // A locate jumps directly to a position, so it finishes the gesture the same
                    // way as a drag release.
                    iPlayController.onLocateProgress(position);
                    iPlayController.sendHideMessage();
                }
                mIsOnTouchMode.set(false);
                endUpdateProgress();
            }
        });

        mHighlightVideoView = (HighlightVideoView) rootView.findViewById(R.id.video_highlight_group);

        // The share panel views are looked up here; their fields are declared below the
        // constructor.
        mShareLayout = rootView.findViewById(R.id.share_layout);
        mShareWechat = rootView.findViewById(R.id.share_wechat);
        mShareTimeline = rootView.findViewById(R.id.share_timeline);
        mShareWeibo = rootView.findViewById(R.id.share_weibo);

        // Tapping the dimmed panel background just closes it; each share target starts its share
        // first and then closes the panel.
        mShareLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                manageShareLayout(false);
            }
        });
        mShareWechat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startShare(false);
                manageShareLayout(false);
            }
        });
        mShareTimeline.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startShare(true);
                manageShareLayout(false);
            }
        });
        mShareWeibo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startWeiboShare();
                manageShareLayout(false);
            }
        });

        mBack.setOnClickListener(this);
        mSetting.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mVrGesture.setOnClickListener(this);
        mVrGlass.setOnClickListener(this);
        mZoom.setOnClickListener(this);
        mPlay.setOnClickListener(this);
        mTalk.setOnClickListener(this);
        mDanmu.setOnClickListener(this);
        mLoginConfirm.setOnClickListener(this);
        mLoginTxt.setOnClickListener(this);
        mLoginCancel.setOnClickListener(this);
        // Hides the sound button again outside debug builds and wires its click only in debug
        // builds.
        if (!Constant.DEBUG) {
            mSound.setVisibility(View.GONE);
        } else {
            mSound.setOnClickListener(this);
        }

        // Installed once per controller; it watches every layout pass of rootView for the soft
        // keyboard.
        spyOnKeyboard(rootView);

        // The seek bar stays disabled until enableSeekBar is called, so no seek can be started
        // before the player is ready.
        skbProgress.setEnabled(false);
    }

    private View mShareLayout;
    private View mShareWechat;
    private View mShareTimeline;
    private View mShareWeibo;
    /**
     * Local file path of the downloaded Weibo picture for the current channel; blank means not yet
     * downloaded, and updateContent clears it so the next channel's picture is fetched.
     */
    private String weiboPicPath;

    /**
     * Downloads the channel's Weibo picture in advance so a later Weibo share can use the file at
     * once; it does nothing when the channel has no picture URL or a path is already cached.
     */
    private void loadWeiboPic() {
        if (StringUtils.isNotBlank(mChannelInfo.weiboPic) && StringUtils.isBlank(weiboPicPath)) {
            SuperImageRequest request = new SuperImageRequest(mChannelInfo.weiboPic, new Response.Listener<SuperImageObject>() {
                @Override
                public void onResponse(SuperImageObject response) {
                    // Errors and start events are ignored, so a failed download leaves the path
                    // blank and startWeiboShare then downloads the picture itself.
                    if (response != null && StringUtils.isNotBlank(response.mFilePath)) {
                        weiboPicPath = response.mFilePath;
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }

                @Override
                public void onStart() {
                }
            }, null);
            CommonDataLoader.getInstance(mContext).startSuperImageRequest(request);
        }
    }

    /**
     * Must run before most other methods, since they read mChannelInfo and iPlayController. It
     * sets the title, starts the highlight-point request, shows the share button only when a share
     * URL exists, fills the favourite list from stored goods and preloads the Weibo picture.
     */
    @Override
    public void init(ChannelDetail channelInfo, IPlayController playController) {
        mChannelInfo = channelInfo;
        iPlayController = playController;

        mTitle.setText(mChannelInfo.videoTitle);
        loadHighlightPoint(mChannelInfo.videoid);

        if (StringUtils.isNotBlank(mChannelInfo.shareUrl)) {
            mShare.setVisibility(View.VISIBLE);
        }

        reloadGoods();

        loadWeiboPic();
    }

    /**
     * Builds new card and goods controllers on each call, bound to card_root and goods_root in the
     * inflated layout; calling it twice yields two separate sets.
     */
    @Override
    public List<AbstractController> getControllers() {
        List<AbstractController> controllers = new ArrayList<AbstractController>();
        controllers.add(new CardsController(mContext, (ViewGroup) mRootView.findViewById(R.id.card_root)));
        controllers.add(new GoodsCardController(mContext, (ViewGroup) mRootView.findViewById(R.id.goods_root)));
        return controllers;
    }

    @Override
    public void switchGoodsHotpotSize(boolean anim) {
        // Resizes the goods hotspot panel only while it is visible.
        if (mGoodsLayout != null && mGoodsLayout.getVisibility() == View.VISIBLE) {
            mGoodsLayout.switchSize(anim);
        }
    }

    @Override
    public void removeGoodsFromFavor(String goodsId) {
        mFavorList.remove(goodsId);
    }

    @Override
    public void addGoodsToFavor(List<GoodsItem> items) {
        mFavorList.addItems(items, true);
    }

    /**
     * Answers a back or dismiss request by closing the topmost overlay, in this order: keyboard,
     * resolution picker, a goods view that cannot be removed (consumed with no action), favourite
     * list, favourite cart. It returns true when one of these handled the request, false when
     * nothing was open.
     */
    @Override
    public boolean interceptManageEvent() {
        if (isKeyboardOn()) {
            hideKeyboard();
        } else if (hideResolutionSelector()) {
        } else if (!mGoodsLayout.goodsViewRemoveable()) {
        } else if (mFavorList.isShowing()) {
            mFavorList.hideList();
        } else if (mFavorCart.getVisibility() == View.VISIBLE) {
            mFavorCart.setVisibility(View.GONE);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Type 0 is passed to the goods layout as true and every other type as false.
     */
    @Override
    public void displayHotpot(int type) {
        if (mGoodsLayout != null) {
            mGoodsLayout.diaplayHotpot(type == 0);
        }
    }

    /**
     * Adds each goods item held in the shared data manager to the favourite list, in the
     * iterator's order; with no stored goods the list stays as it was.
     */
    private void reloadGoods() {
        Iterator<Map.Entry<String, GoodsItem>> iterator = DataManager.getInstance(mContext).goodsIterator();
        while (iterator.hasNext()) {
            Map.Entry<String, GoodsItem> entry = iterator.next();
            mFavorList.addItem(entry.getValue(), false);
        }
    }

    /**
     * fill reports whether the cart received anything; only then does the cart fade in over 200
     * ms, becoming visible when the fade starts.
     */
    @Override
    public void showGoodsCart() {
        boolean fill = mFavorCart.fill(DataManager.getInstance(mContext).goodsIterator());
        if (fill) {
            Animation cardInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
            cardInAnimation.setDuration(200);
            cardInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mFavorCart.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mFavorCart.startAnimation(cardInAnimation);
        }
    }

    @Override
    public void hideGoodsLayout() {
        if (mGoodsLayout != null) {
            mGoodsLayout.hideGoods();
        }
    }

    @Override
    public void hideFavorCartIfVisible() {
        if (mFavorList != null && mFavorList.isShowing()) {
            mFavorList.hideList();
        }
    }

    @Override
    public void hideGoodsCart() {
        if (mFavorCart != null && mFavorCart.getVisibility() == View.VISIBLE) {
            mFavorCart.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when a tip is already showing. Otherwise it slides the tip up from one view
     * height below its place to zero, making it visible as the slide starts.
     */
    @Override
    public void videoTxtTipsIn(String text) {
        if (mVideoTips.getVisibility() != View.VISIBLE) {
            mVideoTips.setText(text);
            ObjectAnimator animator = ObjectAnimator.ofFloat(mVideoTips, "translationY", mVideoTips.getHeight(), 0);
            animator.setDuration(DURATION);

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mVideoTips.setVisibility(View.VISIBLE);

                    // A three-second countdown starts with the slide-in and then calls
                    // videoTxtTipsOut, so each tip shows for about three seconds from the start of
                    // its animation.
                    CountDownTimer timer = new CountDownTimer(3000, 1000) {
                        @Override
                        public void onTick(long l) {
                        }

                        @Override
                        public void onFinish() {
                            videoTxtTipsOut();
                        }
                    };
                    timer.start();
                }
            });
            animator.start();
        }
    }

    /**
     * Slides the tip down by its own height and then makes it INVISIBLE; INVISIBLE keeps the view
     * in layout, so its height is still measured for the next slide-in.
     */
    @Override
    public void videoTxtTipsOut() {
        if (mVideoTips.getVisibility() == View.VISIBLE) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mVideoTips, "translationY", 0, mVideoTips.getHeight());
            animator.setDuration(DURATION);

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mVideoTips.setVisibility(View.INVISIBLE);
                }
            });

            animator.start();
        }
    }

    /**
     * Must be set before play, pause or any seek method runs, because those read positions from it
     * or pause it directly.
     */
    @Override
    public void setVideoHelper(AubeVideoPlayer videoHelper) {
        mVideoHelper = videoHelper;
    }

    /**
     * Replaces the channel when the video changes: shows the share button when the new channel has
     * a share URL, updates the title and clears the cached Weibo picture path so the new channel's
     * picture is downloaded.
     */
    @Override
    public void updateContent(ChannelDetail channel) {
        mChannelInfo = channel;
        if (StringUtils.isNotBlank(mChannelInfo.shareUrl)) {
            mShare.setVisibility(View.VISIBLE);
        }
        updateTitle(channel.videoTitle);

        weiboPicPath = null;
        loadWeiboPic();
    }

    /**
     * This does not send the text. It stores it for play(), which sends it with the current
     * position and then clears it. Playback that opening the chat paused resumes through
     * manageEditContent(false) once the chat layout closes.
     */
    private void sendDanmu() {
        String txt = mChatContent.getText().toString();
        mChatContent.clearFocus();
        SoftInputUtil.hideShow(mChatContent);
        if (iPlayController != null) {
            iPlayController.hideToolsBar();
        }
        mDanmuContent = txt;
    }

    /**
     * Fills the picker with the available resolutions and marks curType as current. Choosing one
     * asks the controller to switch definition and disables controls through updateState(false)
     * until the player enables them again; choosing or dismissing both slide the picker out.
     */
    @Override
    public void setupResolutions(Map<Integer, String> map, int curType) {
        mResolutionSelector.fill(map, curType, new ResolutionSelector.ISelectorListener() {
            @Override
            public void onSelect(String definition, int videoType) {
                if (iPlayController != null) {
                    iPlayController.changeDefinition(definition, videoType);
                    updateState(false);
                }
                resolutionSelectorOut();
            }

            @Override
            public void dismiss() {
                resolutionSelectorOut();
            }
        });
    }

    /**
     * Fades the picker from 1 to 0 while sliding it right by (1 - value) times its width, e.g. 150
     * px at value 0.5 for a 300 px picker, then sets it GONE. It is skipped while another shared
     * animation runs.
     */
    private void resolutionSelectorOut() {
        if (!mAnimating.get()) {
            mAnimating.set(true);
            AnimatorUtil.animFloat(DURATION, 1, 0, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float val = (float) valueAnimator.getAnimatedValue();
                    mResolutionSelector.setAlpha(val);
                    mResolutionSelector.setTranslationX((1.0f - val) * mResolutionSelector.getWidth());
                }
            }, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mResolutionSelector.setVisibility(View.GONE);
                    mAnimating.set(false);

                }
            });
        }
    }

    /**
     * Starts the picker transparent and visible, reports the settings event, then runs the reverse
     * of resolutionSelectorOut so the picker slides in from the right while fading in.
     */
    private void resolutionSelectorIn() {
        if (!mAnimating.get()) {
            mAnimating.set(true);
            mResolutionSelector.setAlpha(0.0f);
            mResolutionSelector.setVisibility(View.VISIBLE);
            UmengUtils.reportUmengEvent(mContext, "TO_VIDEO_SETTING", UmengUtils.appendLabels(mChannelInfo.videoid, mChannelInfo.videoTitle));
            AnimatorUtil.animFloat(DURATION, 0, 1, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float val = (float) valueAnimator.getAnimatedValue();
                    mResolutionSelector.setAlpha(val);
                    mResolutionSelector.setTranslationX((1.0f - val) * mResolutionSelector.getWidth());
                }
            }, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mAnimating.set(false);
                }
            });
        }
    }

    /**
     * If any shared animation is running it clears the flag and reports the request as handled; if
     * the picker is visible it slides it out; otherwise it returns false so interceptManageEvent
     * tries the next overlay.
     */
    public boolean hideResolutionSelector() {
        if (mAnimating.get()) {
            mAnimating.set(false);
            return true;
        } else if (mResolutionSelector.getVisibility() == View.VISIBLE) {
            resolutionSelectorOut();
            return true;
        }
        return false;
    }

    /**
     * Sets the button to pause and its tag to playing before asking the controller to start. A
     * pending danmu is sent after the start, with the position read from mVideoHelper cast to int,
     * and then cleared so it is sent only once.
     */
    @Override
    public void play() {

        mPlay.setImageResource(R.drawable.icon_pause);
        mPlay.setTag(R.id.play_state, true);
        if (iPlayController != null) {
            iPlayController.start();
        }

        if (StringUtils.isNotBlank(mDanmuContent)) {
            if (iPlayController!= null) {
                iPlayController.sendDanmu(mDanmuContent, mChannelInfo.videoid, (int) mVideoHelper.getCurrentProgress());
            }
            mDanmuContent = null;
            UmengUtils.reportUmengEvent(mContext, "SEND_DANMU",
                    UmengUtils.appendLabels(mChannelInfo.videoid, mChannelInfo.videoTitle));
        }
        // Hides the soft keyboard every time playback starts.
        SoftInputUtil.hideShow(mChatContent);
    }

    /**
     * Stops playback both through the player and through the controller, and pauses the danmu
     * stream too; mVideoHelper must already be set.
     */
    @Override
    public void pause() {

        mPlay.setImageResource(R.drawable.icon_play);
        mPlay.setTag(R.id.play_state, false);
        mVideoHelper.pausePlay();
        if (iPlayController != null) {
            iPlayController.pause();
            iPlayController.pauseDanmu();
        }
    }

    @Override
    public void pauseWhenFreeze() {

        if (iPlayController != null) {
            iPlayController.pauseWhenFreeze();
        }
    }

    /**
     * Pauses only when the button tag says playing, remembering that the login flow caused it.
     */
    @Override
    public void pauseWhenLogin() {

        if ((Boolean) mPlay.getTag(R.id.play_state)) {
            mPauseByLogin = true;
            pause();
        }
    }

    /**
     * Restarts playback only if pauseWhenLogin paused it, and clears the flag in either case.
     */
    @Override
    public void resumeFromLogin() {

        if (mPauseByLogin) {
            play();
        }
        mPauseByLogin = false;
    }

    /**
     * In normal mode the answer comes from the player; in low-experience mode it comes from the
     * play button's tag. iPlayController is called without a null check, so init must have run
     * first.
     */
    @Override
    public boolean isPlaying() {
        if (!iPlayController.isLowExperience()) {
            if (mVideoHelper != null && mVideoHelper.isPlaying()) {
                return true;
            }
        } else if (mPlay != null) {
            return (boolean) mPlay.getTag(R.id.play_state);
        }
        return false;
    }

    @Override
    public void enableSeekBar() {

        if (!skbProgress.isEnabled()) {
            skbProgress.setEnabled(true);
        }
    }

    /**
     * Login state comes from the shared user utility rather than from the controller.
     */
    private boolean isLogin() {

        return UserUtil.isUserLogin();
    }

    /**
     * Opens the chat box for a new danmu. When called from the danmu button it first swaps the
     * login bar back for the bottom tools. If playback is running, it clears pending hide
     * messages, pauses and marks the pause as danmu-made so closing the chat resumes it.
     */
    @Override
    public void toWriteDammu(boolean isDanmuButton) {

        mDanmuContent = null;
        if (isDanmuButton) {
            hideLoginTools();
        }
        mChatLayout.setVisibility(View.VISIBLE);
        mChatContent.requestFocus();
        SoftInputUtil.showSoftInput(mChatContent);
        if (isPlaying()) {
            if (iPlayController != null) {
                iPlayController.clearHideMsg();
            }
            pause();
            mPauseByDanmu.set(true);
        }
        // The slide-in runs here directly; the keyboard listener may also call it, and the shared
        // flag skips the second call while the first is animating.
        manageEditContent(true);
    }

    /**
     * Swaps the bottom tools and the highlight view out for the login prompt, 300 ms each; the
     * login bar becomes visible when its slide-in starts, and the other two become GONE when the
     * shared out-animation ends.
     */
    private void showLoginTools() {
        if (!mAnimating.get()) {
            mAnimating.set(true);
            Animation cardInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.card_in);
            cardInAnimation.setDuration(300);
            cardInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mOperationLogin.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            Animation cardOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.card_out);
            cardOutAnimation.setDuration(300);
            cardOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mOperationBottom.setVisibility(View.GONE);
                    mHighlightVideoView.setVisibility(View.GONE);
                    mAnimating.set(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // One out-animation instance is started on two views, so its end listener handles both
            // views' hiding and releases the shared flag.
            mOperationBottom.startAnimation(cardOutAnimation);
            mHighlightVideoView.startAnimation(cardOutAnimation);
            mOperationLogin.startAnimation(cardInAnimation);
        }
    }

    /**
     * Reverse of showLoginTools: the bottom tools and highlight view come back as the in-animation
     * starts, and the login bar is set GONE when its out-animation ends.
     */
    private void hideLoginTools() {
        if (!mAnimating.get()) {
            mAnimating.set(true);
            Animation cardInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.card_in);
            cardInAnimation.setDuration(300);
            cardInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mOperationBottom.setVisibility(View.VISIBLE);
                    mHighlightVideoView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            Animation cardOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.card_out);
            cardOutAnimation.setDuration(300);
            cardOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mOperationLogin.setVisibility(View.GONE);
                    mAnimating.set(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mOperationBottom.startAnimation(cardInAnimation);
            mHighlightVideoView.startAnimation(cardInAnimation);
            mOperationLogin.startAnimation(cardOutAnimation);
        }
    }

    /**
     * Detects the soft keyboard by comparing the root view's height with the visible window frame
     * on each global layout pass, and opens or closes the chat box to follow it.
     */
    private void spyOnKeyboard(final View rootView) {

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);

                int[] loc = new int[]{0, 0};
                mChatLayout.getLocationOnScreen(loc);
                int chatBottom = loc[1] + mChatLayout.getHeight();
                // heightDiff is the height hidden below the visible frame, e.g. 1920 root height
                // with a visible bottom of 1100 gives 820, which counts as a keyboard.
                int heightDiff = rootView.getRootView().getHeight() - r.bottom;
                if (heightDiff > 100) {
                    /**
                     * if more than 100 pixels, its probably a keyboard...
                     */
                    if (previousHeightDifference != heightDiff) {
                        previousHeightDifference = heightDiff;
                        // The chat box slides in only when its bottom edge is below the visible
                        // frame, i.e. the keyboard would cover it.
                        if (chatBottom > r.bottom) {
                            manageEditContent(true);
                        }
                    }
                } else {
                    if (previousHeightDifference != heightDiff) {
                        previousHeightDifference = heightDiff;
                        // Any change to a gap of 100 px or less counts as the keyboard closing,
                        // which slides the chat box out and may resume playback.
                        manageEditContent(false);
                    }
                }
            }
        });
    }

    /**
     * Uses the chat box's visibility as the keyboard state, so it stays true until the slide-out
     * animation ends.
     */
    public boolean isKeyboardOn() {

        return mChatLayout.getVisibility() == View.VISIBLE;
    }

    public void hideKeyboard() {

        SoftInputUtil.hideShow(mChatContent);
    }

    /**
     * Slides the chat box in or out. The whole call, including resuming playback, is skipped while
     * another shared animation runs.
     */
    private void manageEditContent(final boolean show) {
        if (!mAnimating.get()) {
            mAnimating.set(true);
            if (iPlayController != null) {
                // Fling gestures are disabled while the chat box is shown and re-enabled when it
                // hides.
                iPlayController.manageFlingEvent(show ? false : true);
            }
            // Playback resumes at the start of the slide-out, and only when opening the chat
            // paused it; play() then also sends any stored danmu.
            if (!show && mPauseByDanmu.get()) {

                mPauseByDanmu.set(false);
                play();
            }
            Animation editViewAnim = AnimationUtils.loadAnimation(mContext, show ? R.anim.push_top_in
                    : R.anim.push_top_out);

            editViewAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The text is cleared only after the slide-out ends, so the box does not go
                    // empty while still on screen.
                    if (!show) {
                        mChatLayout.setVisibility(View.GONE);
                        mChatContent.setText("");
                    }
                    mAnimating.set(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            mChatLayout.startAnimation(editViewAnim);
        }
    }

    /**
     * Short form that also toggles full-screen flags to match.
     */
    @Override
    public void manageToolVisibleState(boolean hide) {

        manageToolVisibleState(hide, true);
    }

    /**
     * Fades the top bar, bottom bar and favourite list together over DURATION. Showing makes the
     * bars visible before the fade; hiding sets them GONE after it. onUpdateToolState receives the
     * final shown state once the fade ends.
     */
    @Override
    public void manageToolVisibleState(final boolean hide, boolean resetFullScreen) {

        // Hiding the tools turns the window full screen and showing them clears it, when
        // resetFullScreen is true.
        if (resetFullScreen) {
            setFullScreenMode(hide);
        }
        ValueAnimator animator;
        if (hide) {
            animator = ValueAnimator.ofFloat(1, 0);
        } else {
            animator = ValueAnimator.ofFloat(0, 1);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                mTopController.setAlpha(value);
                mBottomController.setAlpha(value);
                mFavorList.setAlpha(value);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (!hide) {
                    mTopController.setVisibility(View.VISIBLE);
                    mBottomController.setVisibility(View.VISIBLE);
                    mFavorList.manageVisible(true, true);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (iPlayController != null) {
                    iPlayController.onUpdateToolState(!hide);
                }
                if (hide) {
                    mTopController.setVisibility(View.GONE);
                    mBottomController.setVisibility(View.GONE);
                    mFavorList.manageVisible(true, false);
                }
            }
        });
        animator.setDuration(DURATION);
        animator.start();
    }

    /**
     * Returns the cart icon's window position for other views to aim at: the y of the bottom bar,
     * moved up by its height when the bar is visible, and x moved right by the list's icon width.
     * For a bar at (0, 1000) with height 120 and icon width 80, the result is (80, 880).
     */
    @Override
    public int[] getCartLocation() {
        if (mBottomController != null) {
            int[] loc = new int[2];
            mBottomController.getLocationInWindow(loc);
            int y = loc[1];
            if (mBottomController.getVisibility() == View.VISIBLE) {
                y -= mBottomController.getHeight();
            }
            loc[1] = y;
            loc[0] += mFavorList.getIconWidth();
            return loc;
        }
        return null;
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Without a controller the answer is false, so startWeiboShare goes ahead without a permission
     * request.
     */
    @Override
    public boolean shouldRequestStoragePermission() {
        return iPlayController != null ? iPlayController.shouldRequestStoragePermission() : false;
    }

    /**
     * Called after storage permission is granted; repeats the Weibo share that was held back for
     * the request.
     */
    @Override
    public void continueAfterPermissionGet() {
        startWeiboShare();
    }

    /**
     * Only the share panel is handled here; other overlays go through interceptManageEvent.
     */
    @Override
    public boolean onBackPressed() {
        if (mShareLayout != null && mShareLayout.getVisibility() == View.VISIBLE) {
            manageShareLayout(false);
            return true;
        }
        return false;
    }

    /**
     * Shows both bars without animation and marks the play button as paused.
     */
    @Override
    public void endPlay() {
        mTopController.setVisibility(View.VISIBLE);
        mBottomController.setVisibility(View.VISIBLE);
        mPlay.setImageResource(R.drawable.icon_play);
        mPlay.setTag(R.id.play_state, false);
    }

    /**
     * Moves the seek bar to current / total of its max, e.g. 30000 of 120000 on a 1000 max gives
     * 250; the multiply comes first in long arithmetic so the ratio is not truncated to zero.
     * Skipped during a touch and when the total is zero.
     */
    @Override
    public boolean updateProgress(long currentProgress, long totalProgress) {

        if (!mIsOnTouchMode.get() && totalProgress != 0) {

            skbProgress.setProgress((int) (skbProgress.getMax()
                    * currentProgress / totalProgress));
            playDuration.setText(PlayerUtil.millsecondsToMinutes(currentProgress));
            videoDuration.setText(PlayerUtil.millsecondsToMinutes(totalProgress));
            if (iPlayController != null) {
                iPlayController.manageMessageProgress(currentProgress);
            }
        }
        // Tells the caller whether progress updates were applied, i.e. false while a seek touch is
        // active.
        return !mIsOnTouchMode.get();
    }

    /**
     * Buffer is passed straight to the secondary progress, so it must be in seek-bar units.
     */
    @Override
    public void updateBuffer(int buffer) {

        skbProgress.setSecondaryProgress(buffer);
    }

    /**
     * True shows the title and sets the VR buttons through initToolBar(true); false hides the
     * title and zoom, slides the resolution picker out and updates the VR buttons through
     * initToolBar(false).
     */
    @Override
    public void reserveFullScreen(boolean isReserve) {
        if (isReserve) {
            mTitle.setText(mChannelInfo.videoTitle);
            mTitle.setVisibility(View.VISIBLE);
            mZoom.setVisibility(View.GONE);
            initToolBar(true);
        } else {
            mTitle.setVisibility(View.INVISIBLE);
            mZoom.setVisibility(View.GONE);
            AnimatorHelper.alphaAnim(mTitle, 1, 0, false);
            AnimatorHelper.alphaAnim(mZoom, 1, 0);
            resolutionSelectorOut();
            initToolBar(false);
        }
    }

    /**
     * Shows the title and zoom button with a fade-in, shows the VR buttons only for VR video and
     * asks the controller to show the scale guide; iPlayController is called without a null check.
     */
    @Override
    public void toFullScreen(String title, boolean isVr) {
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
        mZoom.setVisibility(View.VISIBLE);
        if (isVr) {
            mVrGesture.setVisibility(View.VISIBLE);
            mVrGlass.setVisibility(View.VISIBLE);
        } else {
            mVrGesture.setVisibility(View.GONE);
            mVrGlass.setVisibility(View.GONE);
        }
        AnimatorHelper.alphaAnim(mTitle, 0, 1, false);
        AnimatorHelper.alphaAnim(mZoom, 0, 1);
        iPlayController.showScaleGuide();
    }

    /**
     * The VR buttons are shown only when a controller exists and reports VR mode for this reserve
     * state.
     */
    @Override
    public void initToolBar(boolean reserve) {

        if (iPlayController != null && iPlayController.isVrMode(reserve)) {
            mVrGesture.setVisibility(View.VISIBLE);
            mVrGlass.setVisibility(View.VISIBLE);
        } else {
            mVrGesture.setVisibility(View.GONE);
            mVrGlass.setVisibility(View.GONE);
        }
    }

    @Override
    public View getZoomView() {

        return mZoom;
    }

    @Override
    public void updateTitle(String videoTitle) {

        mTitle.setText(videoTitle);
    }

    /**
     * Handles a horizontal seek gesture. Each move shows the target in the progress indicator;
     * when cancelAction is true the gesture ends: it may snap to a highlight, asks the controller
     * to play from the target, hides the indicator and resets the snapshots. Any exception is
     * printed and the gesture step is dropped.
     */
    @Override
    public void manageProgress(boolean left, float ratio, boolean cancelAction) {
        try {
            if (mCanPerformEvent.get()) {
                mIsOnTouchMode.set(!cancelAction);
                // A zero here means the value has not been captured for this gesture yet. Both
                // fields are read once from the player and reset to 0 at commit or cancelSeek, so
                // a position that really is 0 is read again on every move.
                if (duration == 0) {
                    duration = mVideoHelper.getDuration();
                }
                if (currentProgress == 0) {
                    currentProgress = mVideoHelper.getCurrentProgress();
                }
                // Target time from the gesture ratio, e.g. duration 200000 at ratio 0.3 gives
                // 60000.
                int showDuration = (int) (duration * ratio);
                if (iPlayController != null) {
                    iPlayController.hideCart();
                }
                // cancelAction also cleared mIsOnTouchMode above, so playback ticks update the bar
                // again after this step.
                if (cancelAction) {
                    int destination = skbProgress.jumpToNearestHighlight(ratio);
                    if (destination > 0) {
                        showDuration = destination;
                        // On a snap the ratio is recomputed from the highlight time, e.g. 55000 of
                        // 200000 gives 0.275, so the bar and label below show the snapped point.
                        ratio = showDuration * 1.0f / duration;
                    }

                    mProgress.updateProgress(left, ratio, currentProgress, duration);
                    if (iPlayController != null) {
                        iPlayController.updatePlay(showDuration);
                    }

                    mProgress.hide();
                    UmengUtils.reportUmengEvent(mContext, "TO_PROCEED_OR_RECEDE_BY_GESTURE", UmengUtils.appendLabels(mChannelInfo.videoid, mChannelInfo.videoTitle));
                    duration = 0;
                    currentProgress = 0;
                } else {
                    mProgress.updateProgress(left, ratio, currentProgress, duration);
                }

                // The bar and label follow the gesture on every step, not only at its end.
                int progress = (int) (skbProgress.getMax() * ratio);
                skbProgress.setProgress(progress);
                playDuration.setText(PlayerUtil.millsecondsToMinutes(showDuration));
                startUpdateProgress(progress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Abandons an active seek gesture: clears touch mode and the snapshots, hides the indicator
     * and moves the bar and label back to the player's real position.
     */
    @Override
    public void cancelSeek() {
        if (mCanPerformEvent.get()) {
            if (mIsOnTouchMode.get()) {
                mIsOnTouchMode.set(false);
                this.duration = 0;
                currentProgress = 0;
                int position = (int) mVideoHelper.getCurrentProgress();
                float ratio = position * 1.0f / mVideoHelper.getDuration();
                mProgress.hide();
                skbProgress.setProgress((int) (ratio * skbProgress.getMax()));
                playDuration.setText(PlayerUtil.millsecondsToMinutes(position));
            }
        }
    }

    /**
     * Passes the player's position at drag start to the highlight view.
     */
    @Override
    public void onStartTrackingTouch() {
        if (mHighlightVideoView != null) {
            mHighlightVideoView.onStartTrackingTouch(mVideoHelper.getCurrentProgress());
        }
    }

    /**
     * Ends the highlight view's drag state and reschedules the tool-bar auto-hide.
     */
    @Override
    public void endUpdateProgress() {
        if (mHighlightVideoView != null) {
            mHighlightVideoView.endUpdateProgress();
        }
        if (iPlayController != null) {
            iPlayController.rescheduleHideMessage();
        }
    }

    /**
     * Called on each seek-bar change and gesture step; clearing handler messages keeps pending
     * controller messages from acting while progress is moving.
     */
    public void startUpdateProgress(int progress) {
        if (mHighlightVideoView != null) {
            mHighlightVideoView.startUpdateProgress(progress);
        }
        // 开始拖动
        if (iPlayController != null) {
            iPlayController.clearHandlerMsg();
        }
    }

    /**
     * Needs mContext to be an Activity; below KitKat the flags are left unchanged.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setFullScreenMode(final boolean isOpen) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (isOpen) {
                ((Activity) mContext).getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                ((Activity) mContext).getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * Switches interactive controls as a group: the click and gesture gate, seeking on the bar,
     * fling handling in the controller and the highlight view's visibility.
     */
    @Override
    public void updateState(boolean isEnable) {
        mCanPerformEvent.set(isEnable);
        skbProgress.enableSeek(isEnable);
        if (iPlayController != null) {
            iPlayController.manageFlingEvent(isEnable);
        }
        if (mHighlightVideoView != null) {
            mHighlightVideoView.setVisibility(isEnable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Back always works, even while controls are disabled; onBack returning false means the
     * controller did not handle it, so the screen is finished.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.playBack) {
            if (iPlayController != null && !iPlayController.onBack()) {
                iPlayController.finish();
            }
        } else if (mCanPerformEvent.get()) {
            // Each handled click restarts the auto-hide timer before it is dispatched.
            if (iPlayController != null) {
                iPlayController.rescheduleHideMessage();
            }
            clickView(viewId);
        }
    }

    /**
     * Dispatches by view id; both the login button and the login text start login.
     */
    private void clickView(int viewId) {
        if (viewId == mLoginConfirm.getId() || viewId == mLoginTxt.getId()) {
            UmengUtils.reportUmengEvent(mContext, "LOGIN_BEFORE_DANMU",
                    UmengUtils.appendLabels(mChannelInfo.videoid, mChannelInfo.videoTitle));
            if (iPlayController != null) {
                iPlayController.doLogin();
            }
        } else if (viewId == mLoginCancel.getId()) {
            // Dismissing the login prompt only swaps the bottom tools back.
            hideLoginTools();
        } else if (viewId == mSound.getId()) {
            if (iPlayController != null) {
                if (iPlayController.isSoundOn()) {
                    iPlayController.manageSound(false);
                    mSound.setImageResource(R.drawable.icon_voiceon);
                } else {
                    iPlayController.manageSound(true);
                    mSound.setImageResource(R.drawable.icon_voiceoff);
                }
            }
        } else if (viewId == mDanmu.getId()) {
            if (iPlayController != null) {
                if (iPlayController.isDanmuOn()) {
                    iPlayController.hideDanmu();
                    mDanmu.setImageResource(R.drawable.icon_dan);
                } else {
                    iPlayController.showDanmu();
                    mDanmu.setImageResource(R.drawable.icon_closedan);
                }
            }
        } else if (viewId == (mTalk.getId())) {
            // Logged-in users open the chat box; others first get the login prompt.
            if (isLogin()) {
                toWriteDammu(false);
            } else {
                showLoginTools();
            }
        } else if (viewId == mPlay.getId()) {
            // A manual play or pause tap overrides any danmu-made pause, so closing the chat later
            // will not resume on its own.
            mPauseByDanmu.set(false);
            if (isPlaying()) {
                pause();
            } else {
                play();
            }
        } else if (viewId == mZoom.getId()) {
            if (iPlayController != null) {
                iPlayController.reverseFromFullScreen();
            }
        } else if (viewId == mSetting.getId()) {
            // Opening the settings shows the resolution picker, which the shared flag may skip
            // while another animation runs.
            resolutionSelectorIn();
        } else if (viewId == mChatSend.getId()) {
            // The send button and the keyboard send action both store the text the same way.
            sendDanmu();
        } else if (viewId == mChatLayout.getId()) {
            //not send danmu
        } else if (viewId == mVrGesture.getId()) {
            if (iPlayController != null) {
                int interactiveMode = iPlayController.switchInteractiveMode();
                // The icon depends only on whether the returned mode is motion with touch. The
                // glass icon below likewise depends only on whether the result is the glass mode.
                if (interactiveMode == MDVRLibrary.INTERACTIVE_MODE_MOTION_WITH_TOUCH) {
                    mVrGesture.setImageResource(R.drawable.icon_vr_motionlock);
                } else {
                    mVrGesture.setImageResource(R.drawable.icon_vr_motion);
                }
            }
        } else if (viewId == mVrGlass.getId()) {
            if (iPlayController != null) {
                int displayModeIndex = iPlayController.switchDisplayMode();
                if (displayModeIndex == MDVRLibrary.DISPLAY_MODE_GLASS) {
                    mVrGlass.setImageResource(R.drawable.icon_vr_glassoff);
                } else {
                    mVrGlass.setImageResource(R.drawable.icon_vr_glasson);
                }
            }
        } else if (viewId == mShare.getId()) {
            manageShareLayout(true);
        }
    }

    /**
     * Showing fades the buttons in and slides them up by their height, e.g. value 0.5 with height
     * 200 gives 100 px; hiding only fades. Showing pauses playback at the start. Hiding calls
     * play() at the end only when showing paused it.
     */
    private void manageShareLayout(final boolean show) {
        ValueAnimator animator = ValueAnimator.ofFloat((show ? 0.0f : 1.0f), (!show ? 0.0f : 1.0f));
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                mShareLayout.setAlpha(value);
                mShareWechat.setAlpha(value);
                mShareWeibo.setAlpha(value);
                mShareTimeline.setAlpha(value);
                if (show) {
                    value = (1 - value) * mShareWechat.getHeight();
                    mShareWechat.setTranslationY(value);
                    mShareWeibo.setTranslationY(value);
                    mShareTimeline.setTranslationY(value);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (!show) {
                    // The panel is removed only after the fade ends, and playback resumes then,
                    // not during the fade.
                    mShareLayout.setVisibility(View.GONE);
                    if (mPauseByShare) {
                        mPauseByShare = false;
                        play();
                    }
                }
            }

            @Override
            public void onAnimationStart(Animator animator) {
                // All four views start transparent so the panel does not flash at full opacity
                // before the first frame.
                if (show) {
                    mShareLayout.setAlpha(0.0f);
                    mShareWechat.setAlpha(0.0f);
                    mShareWeibo.setAlpha(0.0f);
                    mShareTimeline.setAlpha(0.0f);
                    mShareLayout.setVisibility(View.VISIBLE);
                    if (isPlaying()) {
                        mPauseByShare = true;
                        pause();
                    }
                }
            }
        });
        animator.start();
    }

    /**
     * A Weibo share needs both text and a picture URL, otherwise a toast is shown. When the
     * controller asks for storage permission it stops here, and continueAfterPermissionGet calls
     * it again.
     */
    private void startWeiboShare() {
        if (StringUtils.isNotBlank(mChannelInfo.weiboContent) && StringUtils.isNotBlank(mChannelInfo.weiboPic)) {
            if (!shouldRequestStoragePermission()) {
                if (StringUtils.isNotBlank(weiboPicPath)) {
                    String filePath = Utils.copyToFile(weiboPicPath);
                    // The cached picture is copied to a new file before use; a blank result or the
                    // literal ERROR result skips the share.
                    if (StringUtils.isNotBlank(filePath) && !"ERROR".equalsIgnoreCase(filePath)) {
                        BaseMediaObject obj = WeiboUtil.getImageObj(filePath, mChannelInfo.weiboContent);
                        WeiboUtil.getInstance((Activity) mContext).sendMessage((Activity) mContext, obj, mChannelInfo.weiboContent);
                    }
                } else {
                    // With no preloaded picture it downloads one now and shares from the response;
                    // download errors end the share with no message.
                    SuperImageRequest request = new SuperImageRequest(mChannelInfo.weiboPic, new Response.Listener<SuperImageObject>() {
                        @Override
                        public void onResponse(SuperImageObject imageObject) {
                            if (imageObject != null && StringUtils.isNotBlank(imageObject.mFilePath)) {
                                String filePath = Utils.copyToFile(imageObject.mFilePath);
                                if (StringUtils.isNotBlank(filePath) && !"ERROR".equalsIgnoreCase(filePath)) {
                                    BaseMediaObject obj = WeiboUtil.getImageObj(filePath, mChannelInfo.weiboContent);
                                    WeiboUtil.getInstance((Activity) mContext).sendMessage((Activity) mContext, obj, mChannelInfo.weiboContent);
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }

                        @Override
                        public void onStart() {
                        }
                    }, null);
                    CommonDataLoader.getInstance(mContext).startSuperImageRequest(request);
                }
            }
        } else {
            Utils.showToast(mContext, "分享内容为空");
        }
    }

    /**
     * Returns an empty string when no app share settings are stored.
     */
    private String getShareString() {
        AppShare shareInf = UserUtil.getAppShare();
        return shareInf == null ? "" : shareInf.weiboVideoContent;
    }

    /**
     * Returns null when the channel has no share URL, and uses the bundled icon_rect image when no
     * thumbnail is given.
     */
    private BaseMediaObject getVideoObjectForWeibo(Bitmap thumb, String content) {
        if (StringUtils.isBlank(mChannelInfo.shareUrl)) {
            return null;
        }
        if (thumb == null) {
            thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_rect);
        }
        return WeiboUtil.getVideoObj(content, thumb, mChannelInfo.shareUrl);
    }

    /**
     * When a share picture exists, a 200 by 200 square version is requested and the share starts
     * from the response; otherwise it starts at once with no image.
     */
    private void startShare(final boolean isTimeLine) {
        if (StringUtils.isNotBlank(mChannelInfo.sharePic)) {
            CommonDataLoader.getInstance(mContext).startImageRequest(2000, ImageParamUtils.getSquareUrl(mChannelInfo.sharePic, 200, 200), new BitmapListener() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    startShare(bitmap, isTimeLine);
                }
            });
        } else {
            startShare(null, isTimeLine);
        }
    }

    /**
     * Builds a video-type share for the chosen target (timeline or chat) from the channel's share
     * URL, title and content; a null bitmap leaves the module's default image.
     */
    private void startShare(final Bitmap imgBm, boolean isTimeLine) {

        ShareModule shareModule = new ShareModule();
        shareModule.mShareChannel = isTimeLine ? ShareType.TIMELINE : ShareType.WECHAT;
        shareModule.WeiXinTpye = ShareModule.TYPE_VIDEO;
        shareModule.shareUrl = mChannelInfo.shareUrl;
        shareModule.title = mChannelInfo.shareTitle;
        shareModule.content = mChannelInfo.shareContent;
        if (imgBm != null) {
            shareModule.imgBm = imgBm;
        }
        ShareUtil.startShare(mContext, shareModule);
    }

    /**
     * Requests the video's highlight points; on a successful response they are drawn on the seek
     * bar and set up in the highlight view anchored to the bar, both scaled by the channel
     * duration. Failures are ignored, leaving no highlights.
     */
    public void loadHighlightPoint(String videoId) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("method", "com.dravidor.timeline.highlight.list");
        param.put("videoid", videoId);
        GewaraJSONRequest<VideoHighlightData> request = new GewaraJSONRequest<VideoHighlightData>(VideoHighlightData.class, param, new Response.Listener<VideoHighlightData>() {
            @Override
            public void onResponse(VideoHighlightData response) {
                if (response.success()) {
                    mHighlightVideoView.setupViews(new ViewTarget(skbProgress), response.getData(), mChannelInfo.duration);
                    skbProgress.showHighlightPoints(response.getData(), mChannelInfo.duration);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onStart() {
            }
        });
        // The request is run through the common loader's cache path with an empty first argument.
        CommonDataLoader.getInstance(mContext).startCacheLoader("", request, true);
    }
}
