/*
 * Builds a user-centre panel that shows the member's avatar and nickname and slides one of three
 * overlay panels in over it: settings, app sharing, or a favourites list. Every tap passes through
 * onClick into clickView, which picks an action by view id. Opening pages, sharing, login and HTTP
 * requests are handed to mHostClickListener from the DLLayout base. Each transition slides
 * mUserLayout and the attached mIcon out while the target panel slides in, and the matching exit
 * method reverses this; onBackPressed uses panel visibility to choose which one to close. The
 * favourites list pages through the server by last id, and the scroll listener, showCollections,
 * getData and setupData share the paging fields. initViews binds every view field, so it must run
 * before the other methods touch them.
 */
package com.telmetor.pluginuser;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravidor.baseapplib.views.CircleImageView;
import com.telmetor.bnf.dl.DLLayout;
import com.telmetor.bnf.dl.IPositionManager;
import com.telmetor.bnf.dl.video.model.GoodsFavorListModel;
import com.telmetor.bnf.dl.video.model.GoodsItem;
import com.telmetor.bnf.model.AppShare;
import com.telmetor.bnf.model.MemberModel;
import com.telmetor.bnf.net.BitmapListener;
import com.telmetor.bnf.net.CommonDataLoader;
import com.telmetor.bnf.share.ShareModule;
import com.telmetor.bnf.share.ShareType;
import com.telmetor.bnf.utils.StringUtils;
import com.telmetor.bnf.utils.SysUtil;
import com.telmetor.bnf.utils.UserUtil;
import com.telmetor.bnf.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WidgetUserCenter extends DLLayout implements View.OnClickListener {

    /**
     * Method name sent as the "method" parameter of each favourites request built in getData.
     */
    public static final String FAVOR_LIST = "com.dravidor.goods.favoritesGoodsList";

    /**
     * Length in milliseconds of every panel slide, shared by all enter and exit transitions.
     */
    private static final int DURATION = 300;

    /**
     * View supplied by the host through attachViews. It slides with mUserLayout, so it leaves and
     * returns with the main panel, and it stays null until attachViews receives at least one view.
     */
    private View mIcon;
    private LinearLayout mUserLayout;
    /**
     * Round avatar created in code rather than inflated; initViews inserts it as the first child
     * of mUserLayout.
     */
    private ImageView mImg;
    private TextView mName;
    private View mCollection, mAbout, mApp, mFeedback, mSetting;
    private View mSettingLayout;
    private View mShareLayout;
    private ImageView mShareBack;

    private ImageView mSettingBack;
    private TextView mSettingTitle;

    /**
     * Shows the formatted size of the volley cache folder, and is hidden when measuring fails.
     */
    private TextView mCacheSize;
    private View mPraise, mClearCache, mExit;
    private ImageView mPraiseImg;

    private ImageView mShareImg;
    private ImageView mShareWechatImg;
    private ImageView mShareTimelineImg;

    private View mShareWechat;
    private View mShareTimeline;

    private View mCollectionsLayout;

    private TextView mTitle;
    private ImageView mBack;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;

    /**
     * Created lazily when the first successful page arrives, so null means no page has loaded
     * since the view was built.
     */
    private CollectionAdapter mAdapter;

    /**
     * Backing list for the adapter. On the first page it is the very list returned by the model,
     * and later pages are appended to it.
     */
    private List<GoodsItem> goodsItems;
    /**
     * Cursor returned by the server for the last loaded favourite; empty means the next request
     * asks for the first page.
     */
    private String mLastId = "";
    /**
     * Running count of favourites loaded so far, shown in the list title.
     */
    private int from = 0;

    /**
     * Page size requested from the server; a page shorter than this marks the end of the list.
     */
    private static final int MAX_NUM = 10;

    /**
     * Set once the server returns no data or a short page, which stops the scroll listener from
     * asking for more.
     */
    private boolean mDataLoadFinished = false;
    /**
     * True while a favourites request is outstanding. It prevents overlapping requests and stops
     * showCollections from resetting the list mid-load.
     */
    private boolean mDataLoading = false;

    public WidgetUserCenter(Context context) {
        this(context, null);
    }

    public WidgetUserCenter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors chain here; view setup is left to initViews.
     */
    public WidgetUserCenter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Inflates the layout, binds every view and wires a shared click listener, then ends by
     * refreshing the header from the current login state.
     */
    @Override
    public void initViews() {
        inflate(LayoutInflater.from(context), R.layout.layout_usercenter, this, true);
        mUserLayout = (LinearLayout) findViewById(R.id.user_layout);
        mSettingLayout = findViewById(R.id.user_setting_layout);
        mShareLayout = findViewById(R.id.user_share_layout);

        mShareBack = (ImageView) findViewById(R.id.share_back);

        mCollectionsLayout = findViewById(R.id.user_collecion_layout);

        // The head_size dimension gives both the width and the height of the avatar.
        int size = getResources().getDimensionPixelSize(R.dimen.head_size);
        mImg = new CircleImageView(context);
        LinearLayout.LayoutParams prams = new LinearLayout.LayoutParams(size, size);
        mUserLayout.addView(mImg, 0, prams);

        mName = (TextView) findViewById(R.id.user_name);
        mCollection = findViewById(R.id.user_collecion);
        mAbout = findViewById(R.id.user_about);
        mApp = findViewById(R.id.user_recommend);
        mFeedback = findViewById(R.id.user_feedback);
        mSetting = findViewById(R.id.user_setting);

        mSettingBack = (ImageView) findViewById(R.id.setting_topbar_back);
        mSettingTitle = (TextView) findViewById(R.id.setting_topbar_title);

        mCacheSize = (TextView) findViewById(R.id.cache_size);
        mPraise = findViewById(R.id.to_praiseus);
        mPraiseImg = (ImageView) findViewById(R.id.to_praiseus_img);
        mClearCache = findViewById(R.id.to_managecache);
        mExit = findViewById(R.id.to_exit);

        mShareWechat = findViewById(R.id.share_wechat);
        mShareTimeline = findViewById(R.id.share_timeline);
        mShareImg = (ImageView) findViewById(R.id.share_img);
        mShareWechatImg = (ImageView) findViewById(R.id.share_wechat_img);
        mShareTimelineImg = (ImageView) findViewById(R.id.share_timeline_img);

        mTitle = (TextView) findViewById(R.id.collection_topbar_title);
        mBack = (ImageView) findViewById(R.id.collection_topbar_back);
        mRecyclerView = (RecyclerView) findViewById(R.id.collections_list);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mTitle.setText("收藏夹");

        // These views all route through onClick to clickView; mBack is the exception and gets its
        // own listener below.
        mShareBack.setOnClickListener(this);
        mImg.setOnClickListener(this);
        mName.setOnClickListener(this);
        mCollection.setOnClickListener(this);
        mAbout.setOnClickListener(this);
        mApp.setOnClickListener(this);
        mSetting.setOnClickListener(this);
        mSettingBack.setOnClickListener(this);
        mPraise.setOnClickListener(this);
        mFeedback.setOnClickListener(this);
        mClearCache.setOnClickListener(this);
        mExit.setOnClickListener(this);
        mShareWechat.setOnClickListener(this);
        mShareTimeline.setOnClickListener(this);

        mSettingTitle.setText("设置");
        mSettingTitle.setTextColor(Color.WHITE);

        // One back-arrow drawable instance is shared by three ImageViews.
        Drawable backDrawable = getResources().getDrawable(R.drawable.icon_new_back);
        mShareBack.setImageDrawable(backDrawable);
        mBack.setImageDrawable(backDrawable);
        mSettingBack.setImageDrawable(backDrawable);
        mShareImg.setImageDrawable(getResources().getDrawable(R.drawable.img_taste));
        mShareWechatImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_wechat));
        mShareTimelineImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_pyq));
        mPraiseImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_rightarrow));

        // When the status bar height is known, the settings panel, the share back arrow and the
        // favourites panel get that much top padding so their top bars sit below the status bar. A
        // zero or negative value leaves the padding unchanged.
        int statusHeight = SysUtil.getStatusHeight(getContext());

        if (statusHeight > 0) {
            mSettingLayout.setPadding(0, statusHeight, 0, 0);
            mShareBack.setPadding(0, statusHeight, 0, 0);
            mCollectionsLayout.setPadding(0, statusHeight, 0, 0);
        }

        mBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                exitCollections();
            }
        });

        // With no adapter yet, scrolling never loads anything; the first page is started by
        // showCollections, and onLoadMore drops the call while a request is still running.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // load the next page once scrolling stops on the last item
                if (!mDataLoadFinished) {
                    if (mAdapter != null) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE
                            && mLayoutManager.findLastVisibleItemPosition() == mAdapter.getItemCount() - 1) {
                            onLoadMore();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Sets the avatar, the name and the exit button's visibility for the current login state.
        update();
    }

    @Override
    public void fillData(Object o) {
    }

    @Override
    public void notifyAnim(int animType) {
    }

    @Override
    public void registToManager(IPositionManager iPositionManager) {
    }

    @Override
    public void unreistFromManager(IPositionManager iPositionManager) {
    }

    /**
     * Returns an empty array, so no positions are reported.
     */
    @Override
    public int[] getLocations() {
        return new int[0];
    }

    /**
     * Gives only the exit button a rounded background, with a 10 pixel corner radius, filled with
     * the theme colour.
     */
    @Override
    public void setTheme(int themeColor) {
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(10);
        gd.setColor(themeColor);
        mExit.setBackgroundDrawable(gd);
    }

    /**
     * Only the first view is kept, as mIcon; a null or empty argument leaves mIcon as it was.
     */
    @Override
    public void attachViews(View... view) {
        if (view != null && view.length >= 1) {
            mIcon = view[0];
        }
    }

    /**
     * When logged in with a member record, the avatar loads asynchronously at 400 by 400 pixels
     * while the nickname and exit button show at once. When logged out, a default avatar, a login
     * prompt and a hidden exit button appear. If the user is logged in but getMember returns null,
     * nothing on screen changes.
     */
    public void update() {
        if (UserUtil.isUserLogin()) {
            MemberModel memberModel = UserUtil.getMember();
            if (memberModel != null) {
                CommonDataLoader.getInstance(context).startImageRequest(memberModel.headPic, 400, 400, new BitmapListener() {

                    @Override
                    public void onResponse(Bitmap bitmap) {
                        mImg.setImageBitmap(bitmap);
                    }
                });

                mName.setText(memberModel.nickname);
                mExit.setVisibility(VISIBLE);
            }
        } else {
            mImg.setImageDrawable(getResources().getDrawable(R.drawable.loginmr));
            mName.setText("点击登录");
            mExit.setVisibility(GONE);

        }
    }

    @Override
    public void onClick(View v) {
        clickView(v.getId());
    }

    /**
     * Compares the id with each known view in turn and runs the first match; ids of other views do
     * nothing. The no-argument toShare only slides in the share panel, while the boolean overload
     * performs the share. The about page passes false as the third argument of onClickToWap,
     * whereas feedback and goods links pass true.
     */
    private void clickView(int viewId) {
        if (viewId == mAbout.getId()) {
            if (mHostClickListener != null) {
                mHostClickListener.onClickToWap(null, UserUtil.getAboutMeUrl(), false);
            }
        } else if (viewId == mApp.getId()) {
            toShare();
        } else if (viewId == mSetting.getId()) {
            toSetting();
        } else if (viewId == mFeedback.getId()) {
            sendFeedback();
        } else if (viewId == mSettingBack.getId()) {
            exitSetting();
        } else if (viewId == mPraise.getId()) {

            toPraiseUs();

        } else if (viewId == mClearCache.getId()) {
            clearCache();
        } else if (viewId == mExit.getId()) {
            logout();
        } else if (viewId == mShareWechat.getId()) {
            // 分享到微信
            toShare(false);
        } else if (viewId == mShareTimeline.getId()) {
            // 分享到朋友圈
            toShare(true);
        } else if (viewId == mImg.getId() || viewId == mName.getId()) {
            if (mHostClickListener != null) {
                mHostClickListener.isUserLogin();
            }
        } else if (viewId == mShareBack.getId()) {
            exitShare();
        } else if (viewId == mCollection.getId()) {
            showCollections();
        }
    }

    /**
     * Opens the store listing for this app's own package through a market: URI. If no activity
     * handles that URI, startActivity throws and a toast tells the user that no app market is
     * installed.
     */
    public void toPraiseUs() {
        try {
            Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            getContext().startActivity(it);
        } catch (Exception e) {
            Utils.showToast(getContext(), "手机没有安装应用市场，暂时无法评分");
        }
    }

    public void sendFeedback() {
        if (mHostClickListener != null) {
            mHostClickListener.onClickToWap(null, UserUtil.getFeedBackUrl(), true);
        }
    }

    /**
     * Deletes the files under the volley folder in the app cache directory, shows a completion
     * toast, then measures again so the size label shows what is left. Any exception skips the
     * remaining steps and is only printed.
     */
    public void clearCache() {
        try {
            File cacheDir = new File(getContext().getCacheDir(), "volley");
            deleteFile(cacheDir);
            Utils.showToast(getContext(), "缓存清理完成");
            getCacheSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Measures the same volley folder and shows the size in a readable unit such as KB or MB. If
     * measuring throws, for example because the folder is absent and listFiles returns null, the
     * label is hidden instead.
     */
    private void getCacheSize() {
        try {
            File cacheDir = new File(getContext().getCacheDir(), "volley");
            long size = getFileSize(cacheDir);
            mCacheSize.setText(Formatter.formatFileSize(getContext(), size));
            mCacheSize.setVisibility(VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            mCacheSize.setVisibility(GONE);
        }
    }

    /**
     * Sums file lengths recursively, and directories add only the sizes of their contents. A
     * folder holding a 100-byte file and a subfolder with a 50-byte file gives 150.
     */
    private long getFileSize(File f) throws Exception {
        long size = 0;
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFileSize(flist[i]);
            } else {
                size = size + flist[i].length();
            }
        }
        return size;
    }

    /**
     * A file is deleted directly. For a directory, the files inside are deleted at every depth
     * while the directories themselves stay in place. The results of delete are ignored.
     */
    private void deleteFile(File f) throws Exception {
        if (f.isFile()) {
            f.delete();
        } else {
            File flist[] = f.listFiles();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    deleteFile(flist[i]);
                } else {
                    flist[i].delete();
                }
            }
        }
    }

    /**
     * Slides the main panel and mIcon left by the panel width while the favourites panel enters
     * from the right, all over DURATION. The width is read at call time, so the panel must already
     * be laid out.
     */
    private void showCollections() {
        ObjectAnimator animExit = ObjectAnimator.ofFloat(mUserLayout, "translationX", new float[] { 0, -mUserLayout.getWidth() });
        animExit.setDuration(DURATION);
        ObjectAnimator iconExit = ObjectAnimator.ofFloat(mIcon, "translationX", new float[] { 0, -mUserLayout.getWidth() });
        iconExit.setDuration(DURATION);

        ObjectAnimator animIn = ObjectAnimator.ofFloat(mCollectionsLayout, "translationX", new float[] { mUserLayout.getWidth(), 0 });
        animIn.setDuration(DURATION);
        animIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mCollectionsLayout.setVisibility(VISIBLE);
                // Each opening lists the logged-in member's favourites afresh from the first page.
                if (!mDataLoading) {
                    // Resetting the cursor, count and end flag before onLoadMore makes getData
                    // leave out lastId and ask for the first page. The whole reset is skipped
                    // while a request is in flight, so a quick close and reopen keeps the current
                    // list.
                    mLastId = "";
                    from = 0;
                    mDataLoadFinished = false;
                    mTitle.setText("收藏夹");
                    if (mAdapter != null) {
                        goodsItems.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    onLoadMore();
                }
            }
        });

        // playTogether starts all three animators at once, so the panel enters as the main view
        // leaves.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animExit, animIn, iconExit);
        set.start();
    }

    /**
     * Reverses showCollections. The favourites panel slides right off screen while the main panel
     * and mIcon return from the left, and the panel is set to GONE only when its slide ends. That
     * keeps it visible during the slide, and onBackPressed relies on the GONE state afterwards.
     */
    private void exitCollections() {
        ObjectAnimator animExit = ObjectAnimator.ofFloat(mCollectionsLayout, "translationX", new float[] { 0, mUserLayout.getWidth() });
        animExit.setDuration(DURATION);
        animExit.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCollectionsLayout.setVisibility(GONE);
            }
        });
        ObjectAnimator animIn = ObjectAnimator.ofFloat(mUserLayout, "translationX", new float[] { -mUserLayout.getWidth(), 0 });
        animIn.setDuration(DURATION);

        ObjectAnimator iconIn = ObjectAnimator.ofFloat(mIcon, "translationX", new float[] { -mUserLayout.getWidth(), 0 });
        iconIn.setDuration(DURATION);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animExit, animIn, iconIn);
        set.start();
    }

    /**
     * Same reverse slide for the settings panel; logout and onBackPressed call it too.
     */
    public void exitSetting() {
        ObjectAnimator animExit = ObjectAnimator.ofFloat(mSettingLayout, "translationX", new float[] { 0, mUserLayout.getWidth() });
        animExit.setDuration(DURATION);
        animExit.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mSettingLayout.setVisibility(GONE);
            }
        });
        ObjectAnimator animIn = ObjectAnimator.ofFloat(mUserLayout, "translationX", new float[] { -mUserLayout.getWidth(), 0 });
        animIn.setDuration(DURATION);

        ObjectAnimator iconIn = ObjectAnimator.ofFloat(mIcon, "translationX", new float[] { -mUserLayout.getWidth(), 0 });
        iconIn.setDuration(DURATION);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animExit, animIn, iconIn);
        set.start();
    }

    /**
     * Refreshes the cache size label before the settings panel slides in, so current figures show
     * as it appears. The panel becomes visible when its animation starts, which is the state
     * onBackPressed checks.
     */
    public void toSetting() {

        getCacheSize();

        ObjectAnimator animExit = ObjectAnimator.ofFloat(mUserLayout, "translationX", new float[] { 0, -mUserLayout.getWidth() });
        animExit.setDuration(DURATION);

        ObjectAnimator iconExit = ObjectAnimator.ofFloat(mIcon, "translationX", new float[] { 0, -mUserLayout.getWidth() });
        iconExit.setDuration(DURATION);

        ObjectAnimator animIn = ObjectAnimator.ofFloat(mSettingLayout, "translationX", new float[] { mUserLayout.getWidth(), 0 });
        animIn.setDuration(DURATION);
        animIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mSettingLayout.setVisibility(VISIBLE);
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animExit, animIn, iconExit);
        set.start();
    }

    /**
     * Reverse slide for the share panel, which is hidden once the animation ends.
     */
    public void exitShare() {
        ObjectAnimator animExit = ObjectAnimator.ofFloat(mShareLayout, "translationX", new float[] { 0, mUserLayout.getWidth() });
        animExit.setDuration(DURATION);
        animExit.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mShareLayout.setVisibility(GONE);
            }
        });
        ObjectAnimator animIn = ObjectAnimator.ofFloat(mUserLayout, "translationX", new float[] { -mUserLayout.getWidth(), 0 });
        animIn.setDuration(DURATION);

        ObjectAnimator iconIn = ObjectAnimator.ofFloat(mIcon, "translationX", new float[] { -mUserLayout.getWidth(), 0 });
        iconIn.setDuration(DURATION);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animExit, animIn, iconIn);
        set.start();
    }

    /**
     * Opens the share panel; the actual share happens in the boolean overload when a channel is
     * tapped.
     */
    public void toShare() {
        ObjectAnimator animExit = ObjectAnimator.ofFloat(mUserLayout, "translationX", new float[] { 0, -mUserLayout.getWidth() });
        animExit.setDuration(DURATION);

        ObjectAnimator iconExit = ObjectAnimator.ofFloat(mIcon, "translationX", new float[] { 0, -mUserLayout.getWidth() });
        iconExit.setDuration(DURATION);

        ObjectAnimator animIn = ObjectAnimator.ofFloat(mShareLayout, "translationX", new float[] { mUserLayout.getWidth(), 0 });
        animIn.setDuration(DURATION);
        animIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mShareLayout.setVisibility(VISIBLE);
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animExit, animIn, iconExit);
        set.start();
    }

    /**
     * Clears the session, closes settings and refreshes the header, which now shows the logged-out
     * state and hides the exit button. update must follow UserUtil.logout so that it sees the new
     * state.
     */
    public void logout() {
        UserUtil.logout(getContext());
        exitSetting();
        update();
    }

    /**
     * Sharing waits for the share picture to download. Nothing happens when no AppShare is
     * available.
     */
    public void toShare(final boolean isTimeline) {
        final AppShare appShare = UserUtil.getAppShare();
        if (appShare != null) {
            CommonDataLoader.getInstance(getContext()).startImageRequestWithoutSize(appShare.picurl, new BitmapListener() {

                @Override
                public void onResponse(Bitmap response) {
                    // The share is assembled only inside the callback, once the picture bitmap
                    // exists. isTimeline picks ShareType.TIMELINE and otherwise ShareType.WECHAT,
                    // and without a host listener the downloaded picture is simply dropped.
                    ShareModule shareModule = new ShareModule(appShare.title, appShare.content, appShare.url);
                    shareModule.imgBm = response;
                    shareModule.mShareChannel = isTimeline ? ShareType.TIMELINE : ShareType.WECHAT;
                    if (mHostClickListener != null) {
                        mHostClickListener.doShare(shareModule);
                    }
                }
            });

        }
    }

    /**
     * Closes the first visible overlay in the order settings, share, favourites and returns true.
     * When none is visible it returns false, so the caller handles back itself. Each press closes
     * only one overlay.
     */
    public boolean onBackPressed() {
        boolean result = false;
        if (mSettingLayout.getVisibility() == VISIBLE) {
            result = true;
            exitSetting();
        } else if (mShareLayout.getVisibility() == VISIBLE) {
            result = true;
            exitShare();
        } else if (mCollectionsLayout.getVisibility() == VISIBLE) {
            result = true;
            exitCollections();
        }
        return result;

    }

    /**
     * Single entry point for paging. Setting mDataLoading before getData makes any second trigger
     * during the request do nothing.
     */
    private void onLoadMore() {
        if (!mDataLoading) {
            mDataLoading = true;
            getData();
        }
    }

    /**
     * The request carries the method name, lastId only when a cursor is set, and maxnum of 10. The
     * response callback clears mDataLoading before anything else, so a server error reply, shown
     * as a toast, still allows another attempt.
     */
    public void getData() {
        HashMap<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("method", FAVOR_LIST);
        if (StringUtils.isNotBlank(mLastId)) {
            parameterMap.put("lastId", mLastId);
        }
        parameterMap.put("maxnum", "" + MAX_NUM);

        if (mHostClickListener != null) {
            mHostClickListener.exeHttpRequest(parameterMap, GoodsFavorListModel.class, null, new Response.Listener<GoodsFavorListModel>() {

                public void onStart() {
                }

                public void onErrorResponse(VolleyError error) {
                    mDataLoading = false;
                }

                @Override
                public void onResponse(GoodsFavorListModel response) {
                    mDataLoading = false;
                    if (response.success()) {
                        setupData(response);
                    } else {
                        Utils.showToast(getContext(), response.errormsg);
                    }
                }
            });
        }
    }

    /**
     * Null data marks the end of the list without touching the view. Otherwise the count and
     * cursor advance: a first page of 10 items sets from to 10 and shows 10 in the title, leaving
     * more to load. A following page of 4 makes from 14 and, being under MAX_NUM, sets
     * mDataLoadFinished.
     */
    public void setupData(GoodsFavorListModel model) {
        if (model.data == null) {
            mDataLoadFinished = true;
            return;
        }
        List<GoodsItem> contents = model.getGoodsList();
        from = from + contents.size();
        mTitle.setText("收藏夹 (" + from + ")");
        mLastId = model.getLastId();
        if (contents.size() < MAX_NUM) {
            mDataLoadFinished = true;
        }
        // The first page creates the adapter over goodsItems; later pages are appended and the
        // whole list is redrawn.
        if (mAdapter == null) {
            if (contents != null) {
                goodsItems = contents;
            }

            mAdapter = new CollectionAdapter();
            mRecyclerView.setAdapter(mAdapter);
        } else {
            if (goodsItems == null) {
                goodsItems = new ArrayList<GoodsItem>();
            }
            if (contents != null) {
                goodsItems.addAll(contents);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reads goodsItems from the outer widget on each call, so changes there show after
     * notifyDataSetChanged; a null list counts as zero items.
     */
    private class CollectionAdapter extends RecyclerView.Adapter<CollectionHolder> {

        @Override
        public CollectionHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflated with attachToRoot false, because RecyclerView adds the item view itself.
            View view = inflate(LayoutInflater.from(context), R.layout.item_collection, viewGroup, false);
            return new CollectionHolder(view);
        }

        @Override
        public void onBindViewHolder(CollectionHolder viewHolder, int position) {
            viewHolder.init(getItem(position));
        }

        private GoodsItem getItem(int pos) {
            return goodsItems.get(pos);
        }

        @Override
        public int getItemCount() {
            return goodsItems == null ? 0 : goodsItems.size();
        }
    }

    /**
     * Holds the views of one favourite row; they are looked up once per holder and reused when the
     * holder is rebound.
     */
    private class CollectionHolder extends RecyclerView.ViewHolder {

        private ImageView mLogo;
        private TextView mDes;
        private TextView mTitle;
        private TextView mOperator;

        public CollectionHolder(View itemView) {
            super(itemView);
            mLogo = (ImageView) itemView.findViewById(R.id.goods_logo);
            mDes = (TextView) itemView.findViewById(R.id.goods_des);
            mOperator = (TextView) itemView.findViewById(R.id.goods_operator);
            mTitle = (TextView) itemView.findViewById(R.id.goods_title);
        }

        /**
         * Sets every field on each bind, because holders are recycled across positions, and a new
         * listener replaces the old one so a tap opens the item now shown. The picture loads
         * asynchronously at 200 by 200. The operator label opens the item's goods URL through the
         * host with the same true flag that feedback uses.
         */
        public void init(final GoodsItem item) {
            CommonDataLoader.getInstance(context).startImageLoader(mLogo, item.picurl, 200, 200);
            mTitle.setText(item.tlTitle);
            mDes.setText(item.tlDesc);
            mOperator.setText(item.goodstypedesc);
            mOperator.setBackgroundDrawable(getResources().getDrawable(R.drawable.bk_card_operator));

            mOperator.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mHostClickListener != null) {
                        mHostClickListener.onClickToWap(null, item.goodsURL, true);
                    }
                }
            });
        }
    }

}
