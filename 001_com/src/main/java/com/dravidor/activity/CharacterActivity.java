/*
 * Shows an actor's detail page: the Character passed in the intent drives a collapsing parallax
 * header, and modules fetched through PluginLoader are inflated as plugin layouts into a vertical
 * list. onCreate sizes the header, the blur layers and the scroll padding from the screen width,
 * status bar height and action bar height, then requests content. The response fills mLinear2
 * through setupModules, and an "actorHead" category swaps in the real avatar. One scroll listener
 * keeps the top bar title, both BlurringViews and the mask layer in step with the ScrollView
 * offset, and it also feeds the PositionManageUtil that the inflated modules register with.
 */
package com.dravidor.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.android.volley.Response;
import com.dravidor.BaseActivity;
import com.dravidor.R;
import com.dravidor.model.HomeCategoryModel;
import com.dravidor.utils.DataConvertUtil;
import com.dravidor.utils.PositionManageUtil;
import com.dravidor.views.BlurringView;
import com.dravidor.views.ParallaxTopBarLayout;
import com.telmetor.bnf.dl.DLLayout;
import com.telmetor.bnf.model.Category;
import com.telmetor.bnf.model.CategorySimple;
import com.telmetor.bnf.model.ChannelDetail;
import com.telmetor.bnf.model.ThemeModel;
import com.telmetor.bnf.net.BitmapListener;
import com.telmetor.bnf.net.CommonDataLoader;
import com.telmetor.bnf.statesync.ActorStateAsyncHelper;
import com.telmetor.bnf.statesync.INetworkRequestBridge;
import com.telmetor.bnf.utils.SysUtil;

import java.util.HashMap;

/**
 * Passes itself to every inflated module through setOnHostClickListener, so taps inside modules
 * come back to the onClickTo* overrides below.
 */
public class CharacterActivity extends BaseActivity {

    /**
     * Intent extra key for the serializable Character; onCreate finishes the activity when it is
     * absent.
     */
    public static final String ACTOR = "ACTOR";
    private LinearLayout mLinear;
    private LinearLayout mLinear2;
    private ScrollView mScrollview;
    private ParallaxTopBarLayout mTopBar;
    private ImageView mImg;
    private View mBlurTop;
    private ImageView mAvatar;
    private View mBg;
    private View mHeadLayout;
    private ImageView mHeadPlaceHolder;
    private ImageView mHeadImg;
    private BlurringView mBlurview;
    private BlurringView mBlurviewTop;
    private com.telmetor.bnf.model.Character mCharactor;
    private PluginLoader mPluginManager;
    private ActorStateAsyncHelper mStateHelper;
    /**
     * Full header height in pixels, set in onCreate to screen width plus status bar height. The
     * header collapses over targetHeight - topbarheight - statusHeight pixels of scrolling.
     */
    private int targetHeight;
    /**
     * Last offset handled by the scroll listener, so notifications that repeat the same offset do
     * nothing.
     */
    private int mLastScrollY = 0;
    private int statusHeight = 0;
    /**
     * Default of 200 pixels, overwritten in onCreate from the action bar dimension.
     */
    private int topbarheight = 200;

    /**
     * Shared with every inflated module, and told the scroll offset on each scroll change.
     */
    private PositionManageUtil mPositionManager;
    private View mRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_character);
        mRoot = findViewById(R.id.character_root);

        mCharactor = (com.telmetor.bnf.model.Character) getIntent().getSerializableExtra(ACTOR);

        // Without a Character there is nothing to show, so the activity closes before any view is
        // looked up and the fields stay null.
        if (mCharactor == null) {
            finish();
        } else {
            statusHeight = SysUtil.getStatusHeight(this);
            topbarheight = getResources().getDimensionPixelOffset(R.dimen.actionbar_height);

            mBlurTop = findViewById(R.id.blurring_top);
            mLinear = (LinearLayout) findViewById(R.id.linearlayout);
            mLinear2 = (LinearLayout) findViewById(R.id.linearlayout2);
            mScrollview = (ScrollView) findViewById(R.id.scrollview);

            mImg = (ImageView) findViewById(R.id.cover);
            mAvatar = (ImageView) findViewById(R.id.avatar);
            mBg = findViewById(R.id.bg_layout);
            mHeadLayout = findViewById(R.id.avatar_header_layout);
            mHeadPlaceHolder = (ImageView) findViewById(R.id.avatar_header);
            mHeadImg = (ImageView) findViewById(R.id.avatar_header_real);

            mBlurview = (BlurringView) findViewById(R.id.blurring_view);
            // Both blur views sample mBg, the layout behind the header, so they blur the same
            // content.
            mBlurview.setBlurredView(mBg);

            mBlurviewTop = (BlurringView) findViewById(R.id.blurring_view_top);
            mBlurviewTop.setBlurredView(mBg);

            mTopBar = (ParallaxTopBarLayout) findViewById(R.id.topbar);

            mPositionManager = new PositionManageUtil(mScrollview);

            // The listener is registered before targetHeight is assigned further down, but it
            // reads the field only on later scroll events, by which time it is set.
            mScrollview.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

                @Override
                public void onScrollChanged() {
                    int scrollY = mScrollview.getScrollY();
                    if (scrollY != mLastScrollY) {
                        mLastScrollY = scrollY;

                        // Clamps the title offset at the collapse distance. Example: width 1080,
                        // status bar 60 and top bar 168 give targetHeight 1140 and a collapse
                        // distance of 912. A scrollY of 400 passes 400, and a scrollY of 1000
                        // passes 912.
                        if (scrollY >= targetHeight - topbarheight - statusHeight) {
                            mTopBar.updateTitleOffset(targetHeight - topbarheight - statusHeight);
                        } else {
                            mTopBar.updateTitleOffset(scrollY);
                        }
                        // Distance from the header's bottom edge to the top of the viewport. The
                        // blur view follows that edge upward and stops at 0 once scrollY passes
                        // targetHeight (1140 in the example), which pins it to the top.
                        int bluroffset = targetHeight - scrollY;
                        mBlurview.setTranslationY(bluroffset < 0 ? 0 : bluroffset);
                        mBlurview.invalidate();

                        mBlurviewTop.setTranslationY(-scrollY);
                        // The top blur fades in linearly over the collapse distance: scrollY 456
                        // of 912 gives alpha 0.5, and past 912 the alpha stays 1. The mask below
                        // fades out by the complement.
                        float alpha = scrollY > targetHeight - topbarheight- statusHeight ? 1 : scrollY * 1.0f / (targetHeight - topbarheight - statusHeight);
                        mBlurviewTop.setAlpha(alpha);
                        mBlurviewTop.invalidate();
                        // The mask moves with the content until the header has scrolled fully
                        // away, then is parked one full header height above.
                        mBlurTop.setTranslationY(bluroffset < 0 ? -targetHeight : -scrollY);

                        mBlurTop.setAlpha(1 - alpha);

                        if (mPositionManager != null) {
                            mPositionManager.listener(scrollY);
                        }
                    }
                }
            });
            // Header height; the example values above give 1140.
            targetHeight = SysUtil.getAbsoluteScreenWidth(this) + statusHeight;

            // Spacer at the top of the content. Its height plus the padding of topbarheight +
            // statusHeight set below adds up to exactly targetHeight, so the first module starts
            // below the expanded header.
            View view = new View(this);
            mLinear.addView(view, 0, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams
                    .MATCH_PARENT, targetHeight - topbarheight - statusHeight));

            mScrollview.setPadding(0, topbarheight + statusHeight, 0, 0);
            ((RelativeLayout.LayoutParams) mTopBar.getLayoutParams()).height = targetHeight;
            mTopBar.setTopbarHeight(topbarheight);
            // First fill of the top bar from the intent's Character, with no state helper.
            // setupActorHeader refills it with the server's header data and mStateHelper later.
            mTopBar.updateContent(DataConvertUtil.toSimpleCharacter(mCharactor), null, mRoot);

            // Starts the blur view just below the header, which matches what the listener computes
            // for scrollY 0.
            mBlurview.setTranslationY(targetHeight);

            ((RelativeLayout.LayoutParams) mBlurTop.getLayoutParams()).height = targetHeight;
            ((RelativeLayout.LayoutParams) mBlurviewTop.getLayoutParams()).height = targetHeight;
            ((FrameLayout.LayoutParams) mHeadLayout.getLayoutParams()).height = targetHeight;

            mPluginManager = PluginLoader.getmInstance(this);
            // The state helper sends its requests through this activity's exeHttpRequest.
            mStateHelper = ActorStateAsyncHelper.getInstance(this, new INetworkRequestBridge() {

                @Override
                public void executeRequest(HashMap<String, String> params, Class clazz, String methodName, final Response.Listener
                        listener) {
                    exeHttpRequest(params, clazz, methodName, listener);
                }
            });

            loadContent();

            // Reports the TO_CHARACTER event with the actor's name through the base activity.
            reportUmengEvent("TO_CHARACTER", mCharactor.actorName);
        }
    }

    /**
     * Requests the "actor" template for this actor's relatedId. Only a non-null, successful
     * response reaches setupModules; any other outcome leaves the page showing just the header.
     */
    private void loadContent() {
        HashMap<String, String> params = new HashMap<>();
        params.put("templateCode", "actor");
        params.put("relatedId", mCharactor.relatedId);

        PluginLoader.getmInstance(this).getData(params, new PluginLoader.IModuleStateListener() {

            @Override
            public void deliverNoAccessPermissionError() {

            }

            @Override
            public void deliverResponse(HomeCategoryModel response) {
                if (response != null && response.success()) {
                    setupModules(response);
                }
            }
        });
    }

    /**
     * Returns the plugin theme color, or 0 when there is no theme; callers treat 0 as "not set".
     */
    private int getThemeColor() {
        ThemeModel cm = mPluginManager.getTheme();
        if (cm == null) {
            return 0;
        }

        return cm.getThemeColor();
    }

    /**
     * Rebuilds mLinear2 from the response in order. A category with a known plugin module and at
     * least one item becomes an inflated layout, an "actorHead" category updates the header, and
     * any other category is skipped. The position manager is refreshed afterwards even when
     * nothing was added.
     */
    private void setupModules(final HomeCategoryModel response) {
        if (mPluginManager != null) {
            int theme = getThemeColor();
            // Falls back to the app's theme color resource.
            if (theme == 0) {
                theme = getResources().getColor(R.color.theme);
            }
            if (response != null && response.success() && response.size() > 0) {
                // Clearing first stops a repeated response from stacking duplicate modules.
                mLinear2.removeAllViews();
                // count follows the category's position in response.data. A divider follows an
                // added module unless count equals size - 1.
                int count = 0;
                int size = response.data.size();
                for (Category cate : response.data) {
                    if (mPluginManager.hasModule(cate.modelCode) && cate.size() > 0) {
                        // Stamps the category with the actor template and this actor's relatedId
                        // before it reaches fillData.
                        cate.templateType = "actor";
                        cate.relatedId = mCharactor.relatedId;

                        // An exception from one module is printed and skipped, so the remaining
                        // categories still load.
                        try {
                            DLLayout view = mPluginManager.inflatePluginLayout(this, cate.modelCode, cate.launchclass,
                                    true);
                            if (view != null) {
                                mLinear2.addView(view);

                                if (mPositionManager != null) {
                                    // The module registers with the same position manager that the
                                    // scroll listener drives.
                                    view.registToManager(mPositionManager);
                                }

                                view.setOnHostClickListener(this);

                                view.fillData(cate);

                                if(theme != 0) {
                                    view.setTheme(theme);
                                }

                                if (count != size - 1) {
                                    addDivider();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if ("actorHead".equalsIgnoreCase(cate.modelCode)) {
                        // The header category has no plugin. Its dataDetail is parsed into a
                        // SimpleCharacter, and setupActorHeader ignores a null result, leaving the
                        // header unchanged.
                        setupActorHeader(DataConvertUtil.parseActorHeader(cate.dataDetail));
                    }

                    count++;
                }
            }

            if (mPositionManager != null) {
                // Runs after all modules are added, so the reported positions cover the full list.
                mPositionManager.reportItemsPosition();
                mPositionManager.storeListenerPositions(500);
            }
        }
    }

    /**
     * Adds a 1-pixel, full-width line in the divider color, inset by widget_margin on both sides.
     */
    private void addDivider() {
        View line = new View(this);
        line.setBackgroundResource(R.color.divider_color);
        int margin = getResources().getDimensionPixelOffset(R.dimen.widget_margin);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        params.leftMargin = margin;
        params.rightMargin = margin;
        mLinear2.addView(line, params);
    }

    /**
     * Refills the top bar with the server's header data and the state helper, then loads the
     * avatar. When the bitmap arrives it is set on both avatar views, and the placeholder cover
     * and header fade from alpha 1 to 0 over 500 ms. They are then set to GONE so they no longer
     * draw.
     */
    public void setupActorHeader(final DataConvertUtil.SimpleCharacter actor) {
        if (actor != null) {
            mTopBar.updateContent(actor, mStateHelper, mRoot);

            CommonDataLoader.getInstance(this).startImageRequestWithoutSize(actor.picurl, new BitmapListener() {

                @Override
                public void onResponse(Bitmap response) {
                    mAvatar.setImageBitmap(response);
                    mHeadImg.setImageBitmap(response);

                    ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
                    animator.setDuration(500);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float alpha = (Float) animation.getAnimatedValue();
                            mImg.setAlpha(alpha);
                            mHeadPlaceHolder.setAlpha(alpha);
                            // The blur view samples the layout behind it, so it is redrawn on
                            // every frame of the fade.
                            mBlurview.invalidate();
                        }
                    });

                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mImg.setVisibility(View.GONE);
                            mHeadPlaceHolder.setVisibility(View.GONE);
                        }
                    });

                    animator.start();
                }
            });

        }
    }

    @Override
    public void onClickToList(CategorySimple cate) {
        super.onClickToList(cate);
    }

    @Override
    public void onClickToGallery(CategorySimple cate) {
        super.onClickToGallery(cate);
    }

    @Override
    public void onClickToVideo(ChannelDetail detail) {
        // Reports the video id and title before the base class opens the video.
        reportUmengEvent("FROM_CHARACTER_TO_VIDEO", appendLabels(detail.videoid, detail.videoTitle));

        super.onClickToVideo(detail);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the top bar's login UI. The key is consumed only when dismissLogin
        // returns true; otherwise normal back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && mTopBar != null && mTopBar.dismissLogin()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTopBar != null) {
            // Lets the top bar release its own resources. mTopBar is null when the activity
            // finished early for lack of a Character.
            mTopBar.onDestroy();
        }
    }

    @Override
    public View getRootView() {
        return mRoot;
    }
}
