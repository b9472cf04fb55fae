/*
 * Runs the home screen: it shows a splash image, asks a PluginLoader for the home modules,
 * inflates each available one as a DLLayout stacked in a scroll view, and then animates from
 * splash to content. Startup is a two-party handshake on mThemeLoadLock between setupModules and a
 * three-second TimerTask. Whichever of the two finishes second calls springOut, which cancels the
 * timers and then either performs a pending push jump or fades into the guide or straight into
 * springImg's reveal. A broadcast receiver keeps the module layouts and the user center in step
 * with login, logout and push registration. The user-center button swaps the module list for the
 * user-center plugin and back.
 */
package com.dravidor.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravidor.BaseActivity;
import com.dravidor.R;
import com.dravidor.model.HomeCategoryModel;
import com.dravidor.push.PushModelBuilder;
import com.dravidor.utils.DataConvertUtil;
import com.dravidor.utils.PositionManageUtil;
import com.dravidor.utils.UpgradeUtil;
import com.dravidor.utils.WxUtil;
import com.dravidor.views.BlurringView;
import com.dravidor.views.ScrollHeader;
import com.telmetor.bnf.OnShareChannelSelected;
import com.telmetor.bnf.dl.DLLayout;
import com.telmetor.bnf.model.Category;
import com.telmetor.bnf.model.CategorySimple;
import com.telmetor.bnf.model.ChannelDetail;
import com.telmetor.bnf.model.ThemeModel;
import com.telmetor.bnf.model.WXLoginModel;
import com.telmetor.bnf.net.BitmapListener;
import com.telmetor.bnf.net.CommonDataLoader;
import com.telmetor.bnf.share.ShareType;
import com.telmetor.bnf.utils.AppUtil;
import com.telmetor.bnf.utils.Constant;
import com.telmetor.bnf.utils.SharedPrefUtil;
import com.telmetor.bnf.utils.StringUtils;
import com.telmetor.bnf.utils.SysUtil;
import com.telmetor.bnf.utils.UserUtil;
import com.telmetor.bnf.utils.Utils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Each inflated plugin layout gets this activity as its host click listener, and is keyed by model
 * code so that later data refreshes can reach the matching layout.
 */
public class PluginMainActivity extends BaseActivity {
    private static final String TYPE_LIST = "moreList";
    private static final String TYPE_HOME = "index";
    private static final String TYPE_VIDEO = "playVideo";
    private static final String TYPE_ACTOR = "actor";
    private static final int ANI_DURATION = 500;
    private static final int USERLAYOUT_DURATION = 300;
    /**
     * Both values are milliseconds for the TimerTasks in splashCountDown; the 20 s error toast
     * fires only if hideWaitingProgress has not cancelled the timer by then.
     */
    private static final int ERROR_TIME = 20 * 1000;
    private static final int SPLASH_TIME = 3 * 1000;
    private static final int SPLASH_ALPHA_ANIM_TIME = 500;
    /**
     * Set once the ScrollHeader is inserted, so a repeated setupIndexHeader call reconfigures
     * sizes without adding a second header.
     */
    private boolean viewAdded = false;
    private DLLayout mUserLayout;
    private ScrollHeader mScrollHeader;
    private LinearLayout mLinear;
    private LinearLayout mLinear2;
    private ScrollView mScrollview;
    private View mUsercenterGroup;
    private ImageView mUsercenter;
    private ImageView mSplash;
    /**
     * Last scroll offset seen by the scroll listener; manageUserLayout also reads it to decide
     * where the blur view returns when the user center closes.
     */
    private int mLastScrollY = 0;
    private ImageView mImg;
    private BlurringView mBlurview;
    private View mBlurTop;

    private ViewGroup mRoot;
    private int screenHeight;
    /**
     * Height of the header area above the modules: first 3/5 of the screen plus the status bar,
     * then replaced in springImg. The blur view's resting translation and blurTop's height follow
     * it.
     */
    private int targetHeight;
    private PositionManageUtil mPositionManager;
    private Timer mTimer;
    private View mLogo;
    private View mPluginLoading;
    /**
     * Downward offset of 10% of screen height, applied to the cover and splash in onCreate and
     * animated back to zero in springImg.
     */
    private float mTranslateY = 0;
    private static final float SCALE_INT = 1.2f;
    /**
     * Stays false until the first of module setup and the splash timer completes; the second to
     * arrive sees true and calls springOut. The timer runs off the UI thread, so both sides also
     * synchronize on this object.
     */
    private AtomicBoolean mThemeLoadLock = new AtomicBoolean(false);
    private LinearLayout mGuideLayout;
    private PluginLoader mPluginManager;
    /**
     * Module layouts keyed by category model code; refreshDataAfterLogin and theme updates only
     * reach layouts present here.
     */
    private HashMap<String, DLLayout> mDLLayouts = new HashMap<>();
    /**
     * mDataInit records that the normal startup (upgrade check plus reveal) has been started;
     * mFromPush records that this launch is deferring to a push jump instead.
     */
    private boolean mDataInit = false;
    private boolean mFromPush = false;
    private String mPushParams;
    /**
     * Set by hideWaitingProgress so that a late showWaitingProgress call cannot show the spinner
     * again.
     */
    private AtomicBoolean mModuleLoaded = new AtomicBoolean(false);
    private BroadcastReceiver mBrr;
    private View mPoweredByAube;
    private TextView mPoweredVersion;
    private FrameLayout mUsercenterLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_main);
        mRoot = (ViewGroup) findViewById(R.id.main_root);
        mUsercenter = (ImageView) findViewById(R.id.usercenter);
        mUsercenterGroup = findViewById(R.id.usercenter_img);
        mUsercenterGroup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                manageUserCenter();
            }
        });
        mUsercenterLayout=(FrameLayout)findViewById(R.id.usercenter_layout);
        mGuideLayout = (LinearLayout) findViewById(R.id.guide_layout);
        mBlurTop = findViewById(R.id.blurring_top);
        mSplash = (ImageView) findViewById(R.id.splash_img);
        mPoweredByAube=findViewById(R.id.powered_by_aube);
        mLogo=findViewById(R.id.aube_logo);
        mPluginLoading=findViewById(R.id.plugin_loading);
        mPoweredVersion=(TextView)findViewById(R.id.powered_version);
        mPoweredVersion.setText("v"+Constant.APP_VERSION);
        mLinear = (LinearLayout) findViewById(R.id.linearlayout);
        mLinear2 = (LinearLayout) findViewById(R.id.linearlayout2);
        mScrollview = (ScrollView) findViewById(R.id.scrollview);
        mImg = (ImageView) findViewById(R.id.cover);
        // Cover and splash start enlarged by SCALE_INT and shifted down; springImg later animates
        // both back to scale 1 and offset 0.
        mTranslateY = SysUtil.getScreenHeight(this) * 0.1f;
        mImg.setScaleX(SCALE_INT);
        mImg.setScaleY(SCALE_INT);
        mImg.setTranslationY(mTranslateY);
        mSplash.setScaleY(SCALE_INT);
        mSplash.setScaleX(SCALE_INT);
        mSplash.setTranslationY(mTranslateY);
        View mBackground = findViewById(R.id.bg_layout);
        mBlurview = (BlurringView) findViewById(R.id.blurring_view);
        // The blur view renders a blurred copy of bg_layout. It has to be invalidated whenever
        // that background or its own position changes, which is why many animations below call
        // invalidate.
        mBlurview.setBlurredView(mBackground);
        // In debug builds the proxy view opens the preference screen.
        if (Constant.DEBUG)
            findViewById(R.id.proxy_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(PluginMainActivity.this, PreferenceActivity.class));
                }
            });

        mPositionManager = new PositionManageUtil(mScrollview);
        mScrollview.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Acts only on real changes. The blur view tracks the bottom of the header and
                // stops at 0, while blurTop moves up with the content and stops at -targetHeight.
                // With targetHeight 1200 and scrollY 300, the blur sits at 900 and blurTop at
                // -300; with scrollY 1500, the blur sits at 0 and blurTop at -1200.
                int mScrollY = mScrollview.getScrollY();
                if (mScrollY != mLastScrollY) {
                    mLastScrollY = mScrollY;
                    if (mPositionManager != null) {
                        mPositionManager.listener(mScrollY);
                    }
                    int needTranslationY=targetHeight - mScrollY;
                    mBlurview.setTranslationY(needTranslationY < 0 ? 0 : needTranslationY);
                    mBlurview.invalidate();
                    mBlurTop.setTranslationY(needTranslationY < 0 ? -targetHeight : -mScrollY);
                }
            }
        });
        // Action names are compared case-insensitively, and only the six actions added to the
        // filter below reach here.
        mBrr = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("APP_CLOSE".equalsIgnoreCase(intent.getAction())) {
                    onExit();
                } else if ("AUTH_SUCCESS_FROM_WX".equalsIgnoreCase(intent.getAction())) {
                    String code = intent.getStringExtra("AUTH_CODE");
                    // Exchanges the auth code for user data. On success the user is saved and
                    // LOGIN_SUCCESS is broadcast, which this same receiver then handles; failures
                    // are ignored.
                    WxUtil.doWechatLogin(PluginMainActivity.this, code, new Response.Listener<WXLoginModel>() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onResponse(WXLoginModel response) {
                            if (response != null && response.success()) {
                                UserUtil.saveInstance(PluginMainActivity.this, response.data);
                                sendBroadcast(new Intent("LOGIN_SUCCESS"));
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
                } else if ("MEMBERENCODE_ILLEGAL".equalsIgnoreCase(intent.getAction())) {
                    // The stored login is no longer accepted, so the user is logged out and told
                    // to log in again.
                    UserUtil.logout(PluginMainActivity.this);
                    Utils.showToast(PluginMainActivity.this, "您的登陆信息已失效,请重新登陆");
                } else if ("PUSH_REGIST_SUCCESS".equalsIgnoreCase(intent.getAction())) {
                    if (mUserLayout != null)
                        mUserLayout.update();
                } else if ("LOGOUT".equalsIgnoreCase(intent.getAction())) {
                    // After logout every module layout reloads its own data without a new home
                    // request.
                    updatePluginData();
                } else if ("LOGIN_SUCCESS".equalsIgnoreCase(intent.getAction())) {
                    if (mUserLayout != null)
                        mUserLayout.update();
                    // The user center refreshes, and module data is fetched again so that
                    // login-dependent content appears.
                    refreshDataAfterLogin();
                    Toast.makeText(context, "登陆成功", Toast.LENGTH_SHORT).show();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("APP_CLOSE");
        filter.addAction("AUTH_SUCCESS_FROM_WX");
        filter.addAction("MEMBERENCODE_ILLEGAL");
        filter.addAction("PUSH_REGIST_SUCCESS");
        filter.addAction("LOGOUT");
        filter.addAction("LOGIN_SUCCESS");
        Utils.registerAppReceiver(this, mBrr, filter);
        mPluginManager = PluginLoader.getmInstance(this);
        reportUmengEvent("OPEN_APP", "");
        mPushParams = getIntent().getStringExtra("PUSH_PARAM");
        // A launch with a recognised push type defers to the push jump and leaves mDataInit false.
        // Any other launch runs the upgrade check now and marks startup as done, so onResume will
        // not repeat it.
        if (isValidPush())
            mFromPush = true;
        else {
            new UpgradeUtil().upGrade(this, false);
            mDataInit = true;
        }
        // fadeIn begins loading and the splash countdown together; springOut waits for both.
        fadeIn();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only reached after a push launch. Once springOut has done the jump it clears mFromPush,
        // so the next resume (for example, returning from the pushed screen) runs the upgrade
        // check and the normal reveal exactly once.
        if (!mDataInit && !mFromPush) {
            mDataInit = true;
            new UpgradeUtil().upGrade(this, false);
            springOut();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current. A push arriving at a running instance jumps straight
        // away, without the isValidPush type check applied at launch.
        setIntent(intent);
        mPushParams = intent.getStringExtra("PUSH_PARAM");
        if (StringUtils.isNotBlank(mPushParams))
            doPushJump();
    }

    private void refreshDataAfterLogin(){
        HashMap<String, String> mHomeParams = new HashMap<String, String>();
        mHomeParams.put("templateCode", TYPE_HOME);
        // Requests the index template again. Success updates only the layouts already inflated,
        // and a permission error is ignored here.
        PluginLoader.getmInstance(this).getData(mHomeParams, new PluginLoader.IModuleStateListener() {
            @Override
            public void deliverResponse(HomeCategoryModel response) {
                if (response!=null&&response.success())
                    updatePluginData(response);
            }

            @Override
            public void deliverNoAccessPermissionError() {

            }
        });
    }

    private void updatePluginTheme(int color) {
        for (DLLayout layout : mDLLayouts.values())
            layout.setTheme(color);
    }

    private void updatePluginData() {
        if (mDLLayouts != null) {
            for (DLLayout layout : mDLLayouts.values()) {
                layout.update();
            }
        }
    }

    private void updatePluginData(HomeCategoryModel response) {
        // Categories whose model code has no inflated layout are skipped, so this never adds
        // modules, only refreshes existing ones.
        if (mDLLayouts != null && response != null && response.data != null)
            for (Category category : response.data)
                if (mDLLayouts.containsKey(category.getModelCode()))
                    mDLLayouts.get(category.getModelCode()).update(category);
    }

    private boolean isValidPush() {
        boolean validPush = false;
        if (StringUtils.isNotBlank(mPushParams)) {
            try {
                // The extra is URL-decoded before JSON parsing. Only actor, moreList and playVideo
                // count as valid; a parse or decode failure is printed and yields false.
                JSONObject jo = new JSONObject(URLDecoder.decode(mPushParams, "utf-8"));
                String type = jo.optString("type");
                if (TYPE_ACTOR.equalsIgnoreCase(type)
                        || TYPE_LIST.equalsIgnoreCase(type)
                        || TYPE_VIDEO.equalsIgnoreCase(type))
                    validPush = true;
                else
                    validPush = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return validPush;
    }

    /**
     * Decodes mPushParams in place, so executePushJump parses the decoded JSON afterwards.
     */
    private void doPushJump() {
        try {
            mPushParams = URLDecoder.decode(mPushParams, "utf-8");
            String pluginVersion = AppUtil.getAPPVersion(this);
            // When the app version is at least 1.0.3 and the user-center plugin exists, the
            // decoded params go to that plugin's update. Otherwise, or when any step throws, the
            // activity opens the target itself.
            if (StringUtils.isNotBlank(pluginVersion) && UpgradeUtil.compareVersion(pluginVersion, "1.0.3") >= 0) {
                if (mUserLayout != null)
                    mUserLayout.update(mPushParams);
                else {
                    executePushJump();
                }
            } else
                executePushJump();
        } catch (Exception e) {
            e.printStackTrace();
            executePushJump();
        }
    }

    private void executePushJump() {
        try {
            JSONObject jo = new JSONObject(mPushParams);
            String type = jo.optString("type");
            // The type picks the destination. A moreList whose modelCode is stagephoto opens the
            // gallery rather than the list, and unknown types do nothing.
            if (TYPE_ACTOR.equalsIgnoreCase(type)) {
                onClickToCharacter(PushModelBuilder.buildCharacter(jo));
            } else if (TYPE_LIST.equalsIgnoreCase(type)) {
                CategorySimple moreList = PushModelBuilder.buildCategory(jo);
                if (moreList != null) {
                    if ("stagephoto".equalsIgnoreCase(moreList.modelCode))
                        onClickToGallery(moreList);
                    else
                        onClickToList(moreList);
                }
            } else if (TYPE_VIDEO.equalsIgnoreCase(type)) {
                onClickToVideo(PushModelBuilder.buildVideo(jo));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fadeIn() {
        // The splash request, module request and countdown start together; springOut is reached
        // only after both the modules and the three-second timer have reported in.
        mPluginManager.getSplashScreen(this,null);
        startModules();
        splashCountDown();
    }

    private void startModules() {
        // A module response feeds setupModules; a permission error instead shows a blocking dialog
        // that ends the app.
        mPluginManager.getHomeModules(new PluginLoader.IModuleStateListener() {
            @Override
            public void deliverResponse(HomeCategoryModel response) {
                setupModules(response);
            }

            @Override
            public void deliverNoAccessPermissionError() {
                showAccessErrorDialog();
            }
        });
    }

    private void startAppInfoSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI opens this app's page in system settings.
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    public void showAccessErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
        builder.setTitle("为了更好的体验, 请打开本应用<存储>权限");
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //引导用户打开存储权限设置界面
                startAppInfoSetting();
                dialogInterface.dismiss();
                onExit();
            }
        });
        Dialog dialog = builder.create();
        // Not cancelable, so the only way out is the confirm button, which opens settings and then
        // exits the app.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void setupModules(HomeCategoryModel response) {
        // An unsuccessful or empty response does nothing at all, including not setting
        // mThemeLoadLock. In that case springOut never runs from here and the timer path shows the
        // spinner and, later, the error toast.
        if (mPluginManager != null && response != null && response.success() && response.size() > 0) {
            mLinear2.removeAllViews();
            if (mDLLayouts == null)
                mDLLayouts = new HashMap<>();
            int i = 0;
            int size=response.data.size();
            for (Category category : response.data) {
                // Only categories that the loader has a module for and that carry data get a
                // layout; indexHead is handled separately as header data.
                if (mPluginManager.hasModule(category.modelCode) && category.size() > 0) {
                    category.templateType = TYPE_HOME;
                    // Inflation errors are caught per category, so one failing plugin does not
                    // stop the remaining modules.
                    try {
                        DLLayout pluginLayout = mPluginManager.inflatePluginLayout(this, category.modelCode, category.launchclass, true);
                        if (pluginLayout != null) {
                            mLinear2.addView(pluginLayout);
                            if (mPositionManager != null)
                                pluginLayout.registToManager(mPositionManager);
                            pluginLayout.setOnHostClickListener(this);
                            pluginLayout.fillData(category);
                            mDLLayouts.put(category.getModelCode(), pluginLayout);
                            // i counts every category in the response, not only inflated ones, so
                            // no divider follows a layout whose category is last in the list.
                            if(i!=size-1)
                                addDivider();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("indexHead".equalsIgnoreCase(category.modelCode)) {
                    setupIndexHeader(DataConvertUtil.parseIndexHeader(category.dataDetail));
                }
                i++;
            }
            initGuideLayout();
            fillUserCenter();
            // Second half of the handshake with splashCountDown: if the timer already fired,
            // reveal now; otherwise leave the flag set for the timer to reveal.
            synchronized (mThemeLoadLock) {
                if (mThemeLoadLock.get()) {
                    springOut();
                } else {
                    mThemeLoadLock.set(true);
                }
            }
        }
    }

    private void fillUserCenter(){
        if(mPluginManager!=null&&mPluginManager.hasModule("ucenter")){
            // The user-center plugin fills the hidden usercenter_layout and is given the header
            // button group via attachViews.
            mUserLayout=mPluginManager.inflatePluginLayout(this,"ucenter","com.telmetor.pluginuser.UserCenterInflate",true);
            if(mUserLayout!=null){
                mUsercenterLayout.addView(mUserLayout,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                if (mPositionManager != null)
                    mUserLayout.registToManager(mPositionManager);
                mUserLayout.setOnHostClickListener(this);
                mUserLayout.attachViews(mUsercenterGroup);
            }
        }
    }

    private void initGuideLayout() {
        // The guide is added only when checkIfNeedShowGuide allows it and the loader has the
        // android-guide module; springOut uses the guide layout's child count to choose between
        // guide and reveal.
        if (mPluginManager != null && checkIfNeedShowGuide() && mPluginManager.hasModule("android-guide")) {
            DLLayout mGuide = mPluginManager.inflatePluginLayout(this, "android-guide", "com.telmetor.pluginguide.GuideInflate", true);
            if (mGuide != null) {
                mGuideLayout.addView(mGuide, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (mPositionManager != null)
                    mGuide.registToManager(mPositionManager);
                mGuide.setOnHostClickListener(this);
            }
        }
    }

    private boolean checkIfNeedShowGuide() {
        boolean showGuide = true;
        // While the loader reports updatable, the guide is always shown. Otherwise it is shown
        // only when the stored GUIDE_VERSION differs from the loader's. The new version is stored
        // at once, so the same version shows the guide just once.
        if (!mPluginManager.isUpdatable()) {
            String latestGuideVersion = mPluginManager.getGuideVersion();
            String lastGuideVersion = SharedPrefUtil.getInstance(this).getString("GUIDE_VERSION", null);
            if (StringUtils.isNotBlank(lastGuideVersion) && lastGuideVersion.equalsIgnoreCase(latestGuideVersion))
                showGuide = false;
            if (showGuide) {
                SharedPrefUtil.getInstance(this).putString("GUIDE_VERSION", latestGuideVersion);
            }
        }

        return showGuide;
    }

    public void setupIndexHeader(DataConvertUtil.SimpleIndexHeader header) {
        // Integer math. For example, a 1920 px screen with a 60 px status bar gives 1920 * 3 / 5 +
        // 60 = 1212.
        screenHeight = SysUtil.getAbsoluteScreenHeight(this);
        targetHeight = screenHeight * 3 / 5 + SysUtil.getStatusHeight(this);
        if (!viewAdded) {
            mScrollHeader = new ScrollHeader(this);
            if (header != null)
                mScrollHeader.fillData(header, PluginMainActivity.this);
            mLinear.addView(mScrollHeader, 0, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, targetHeight));

            viewAdded = true;
        }

        ((RelativeLayout.LayoutParams) mBlurTop.getLayoutParams()).height = targetHeight;
        mBlurTop.setAlpha(0f);
        mScrollview.setVisibility(View.VISIBLE);
        // The scroll view and the user-center button are made visible but pushed down by their own
        // heights, so springImg can slide them into place.
        mScrollview.setTranslationY(mScrollview.getHeight());
        mUsercenterGroup.setVisibility(View.VISIBLE);
        mUsercenterGroup.setTranslationY(mUsercenterGroup.getHeight() + getResources().getDimensionPixelOffset(R.dimen.scroll_item_bottom_margin));
        if (header != null)
            CommonDataLoader.getInstance(PluginMainActivity.this).startImageRequestWithoutSize(header.picurl, new BitmapListener() {
                @Override
                public void onResponse(Bitmap response) {
                    mImg.setImageBitmap(response);
                    ObjectAnimator oa = ObjectAnimator.ofFloat(mSplash, "alpha", 1.0f, 0f);
                    oa.setDuration(SPLASH_ALPHA_ANIM_TIME);
                    oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // The blur view mirrors the background, so it is redrawn on every
                            // frame of the fade.
                            mBlurview.invalidate();
                        }
                    });
                    oa.addListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mSplash.setVisibility(View.GONE);
                        }

                    });
                    oa.start();
                }
            });
    }

    /**
     * Schedules two one-shot tasks on a shared Timer: the three-second handshake with setupModules
     * and the 20-second error toast. Cancelling the timer drops both.
     */
    private void splashCountDown() {
        if (mTimer == null)
            mTimer = new Timer();
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                synchronized (mThemeLoadLock) {
                    // If modules are already set up, reveal now; otherwise claim the flag and show
                    // the waiting spinner so that setupModules performs the reveal.
                    if (mThemeLoadLock.get()) {
                        PluginMainActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                springOut();
                            }
                        });
                    } else {
                        mThemeLoadLock.set(true);
                        PluginMainActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showWaitingProgress();
                            }
                        });
                    }
                }
            }
        };
        mTimer.schedule(tt, SPLASH_TIME);
        TimerTask tt2 = new TimerTask() {
            @Override
            public void run() {
                PluginMainActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showNetworkError();
                    }
                });
            }
        };
        mTimer.schedule(tt2, ERROR_TIME);
    }

    private void showWaitingProgress(){
        // The spinner stays hidden once modules have loaded or while the guide is on screen.
        if(!mModuleLoaded.get()&&mGuideLayout.getVisibility()!=View.VISIBLE){
            mPluginLoading.setVisibility(View.VISIBLE);
        }
    }

    private void hideWaitingProgress(){
        // Marks loading as finished and cancels both pending timer tasks, which suppresses the 20
        // s error toast.
        mModuleLoaded.set(true);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mPluginLoading.setVisibility(View.GONE);
    }

    private void showNetworkError(){
        Utils.showToast(this, "启动失败,请重新打开!");
    }

    private void updateTheme() {
        if (mDLLayouts != null) {
            int defaultColor = getResources().getColor(R.color.theme);
            ThemeModel themeModel = mPluginManager.getTheme();
            int themeColor;
            // A missing theme or a theme color of 0 falls back to the theme resource color. The
            // chosen color goes to every module layout and to the user center.
            if (themeModel != null && (themeColor = themeModel.getThemeColor()) != 0) {

            } else
                themeColor = defaultColor;
            updatePluginTheme(themeColor);
            if (mUserLayout != null) {
                mUserLayout.setTheme(themeColor);
            }
        }
    }

    private void springOut() {
        // Always stops the timers and spinner first, whichever branch follows.
        hideWaitingProgress();
        // A push launch skips the reveal entirely. Clearing mFromPush lets onResume run the normal
        // startup later.
        if (mFromPush) {
            doPushJump();
            mFromPush = false;
        } else {
            // The guide is shown when initGuideLayout added a plugin to it. In that case the
            // guide's end, endGuide, later finishes the reveal instead of this animator.
            boolean showGuide = mGuideLayout.getChildCount() > 0;
            if (showGuide){
                mGuideLayout.setAlpha(0);
                mGuideLayout.setVisibility(View.VISIBLE);
            }
            // Over one second the logo and the powered-by label fade out, while either the guide
            // fades in or the blur view fades out.
            ValueAnimator vam = ValueAnimator.ofFloat(1.0f,0f);
            vam.setDuration(1000);
            vam.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    mLogo.setAlpha(alpha);
                    mPoweredByAube.setAlpha(alpha);
                    if(showGuide)
                        mGuideLayout.setAlpha(1-alpha);
                    else
                        mBlurview.setAlpha(alpha);
                }

            });

            vam.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Without a guide the reveal continues here: the blur overlay color is set,
                    // the theme is applied and springImg runs.
                    if(!showGuide){
                        mBlurview.setOverlayColor(getResources().getColor(R.color.blur_color));
                        updateTheme();
                        springImg();
                    }
                }
            });
            vam.start();
        }
    }

    private void addDivider(){
        View divider=new View(this);
        divider.setBackgroundResource(R.color.divider_color);
        int margin=getResources().getDimensionPixelOffset(R.dimen.widget_margin);
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
        lp.leftMargin=margin;
        lp.rightMargin=margin;
        mLinear2.addView(divider,lp);
    }

    private void springImg() {
        // Resizes the header so that the first module fits exactly below it. For example, a 1900
        // px root and a 500 px first child give targetHeight 1400 for both the header and blurTop.
        if (mLinear2 != null && mLinear2.getChildCount() > 0) {
            int firstChildHeight = mLinear2.getChildAt(0).getHeight();
            if (firstChildHeight > 0) { // 更新ScrollViewHeader和blurTop的高度;
                targetHeight = mRoot.getHeight() - firstChildHeight;
                if (mScrollHeader != null) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mScrollHeader.getLayoutParams();
                    lp.height = targetHeight;
                    mScrollHeader.setLayoutParams(lp);
                }
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mBlurTop.getLayoutParams();
                rlp.height = targetHeight;
                mBlurTop.setLayoutParams(rlp);
            }
        }


        // Scales the cover and splash from 1.2 to 1.0 over 1500 ms, undoing the enlargement set in
        // onCreate.
        ValueAnimator vam = ValueAnimator.ofFloat(1.2f, 1.0f);
        vam.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                mImg.setScaleX(scale);
                mImg.setScaleY(scale);
                mSplash.setScaleY(scale);
                mSplash.setScaleX(scale);
            }

        });
        vam.setDuration(500 * 3);

        // Moves the cover and splash from mTranslateY back to 0 over 500 ms.
        ValueAnimator sva = ValueAnimator.ofFloat(mTranslateY, 0f);
        sva.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translationY = (float) animation.getAnimatedValue();
                mImg.setTranslationY(translationY);
                mSplash.setTranslationY(translationY);
            }

        });
        sva.setDuration(ANI_DURATION);

        // The blur view starts fully opaque just below the screen, then the main animator lifts it
        // to targetHeight.
        mBlurview.setTranslationY(screenHeight);
        mBlurview.setAlpha(1f);


        //用来做 usercenter按钮的动画 出现的动画时间也就稍微晚一点。
        ObjectAnimator ekeAnimator = ObjectAnimator.ofFloat(mUsercenterGroup,"translationY", mUsercenterGroup.getHeight(),0f );
        ekeAnimator.setDuration(ANI_DURATION);
        ekeAnimator.setStartDelay(250 * 3);
        ekeAnimator.setInterpolator(new OvershootInterpolator());

        // The scroll view height is read once, before the animation starts, so every frame uses
        // the same value.
        final int mScrollLayoutHeight = mScrollview.getHeight();
        ValueAnimator anim = ValueAnimator.ofFloat(1.0f, 0.0f);
        anim.setDuration(ANI_DURATION);
        anim.setStartDelay(250);
        // The overshoot interpolator can push the fraction past 1, so the value briefly drops
        // below 0 and the blur and scroll view travel slightly past their targets before settling.
        anim.setInterpolator(new OvershootInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                // At value 1 the blur sits at screenHeight and the scroll view is offset by its
                // height minus targetHeight; at 0 they sit at targetHeight and 0. With
                // screenHeight 1920, targetHeight 1400 and value 0.5, the blur sits at 1660.
                float translateY = targetHeight + (screenHeight - targetHeight) * alpha;
                float usercenterTranslateY = alpha * (mScrollLayoutHeight - targetHeight);
                mBlurview.setTranslationY(translateY);
                mBlurview.invalidate();
                mScrollview.setTranslationY(usercenterTranslateY);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // After the content settles, module positions are reported and the scroll baseline
                // is stored as 0, then the header plays its intro and the top mask fades in.
                if (mPositionManager != null) {
                    mPositionManager.reportItemsPosition();
                    mPositionManager.storeListenerPositions(0);
                }
                if (mScrollHeader != null)
                    mScrollHeader.startAnimIn();
                topMaskIn();

            }

        });

        AnimatorSet mAnimatorSet = new AnimatorSet();
        // All four animators start together; only their delays (250 ms and 750 ms) stagger them.
        mAnimatorSet.playTogether(vam, sva, anim,ekeAnimator);
        mAnimatorSet.start();
    }

    private void topMaskIn() {
        ObjectAnimator oa = ObjectAnimator.ofFloat(mBlurTop, "alpha", 0f, 1f);
        oa.setDuration(ANI_DURATION);
        oa.start();
    }

    private void manageUserCenter() {
        // A visible module list means the user center is closed, so the button toggles the state
        // and its icon.
        if (mScrollview.getVisibility() == View.VISIBLE) {
            mUsercenter.setImageResource(R.drawable.icon_mainclose);
            manageUserLayout(true);
        } else {
            mUsercenter.setImageResource(R.drawable.icon_grzx);
            manageUserLayout(false);
        }
    }

    private void manageUserLayout(final boolean showLayout) {
        // The list fades over 300 ms. The user center fades and slides 200 px over 150 ms, delayed
        // by 150 ms when opening so that it follows the list fading out.
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(mScrollview, "alpha", showLayout ? 1f : 0f, showLayout ? 0f : 1f);
        oa1.setDuration(USERLAYOUT_DURATION);
        ObjectAnimator oa = ObjectAnimator.ofFloat(mUsercenterLayout, "alpha", showLayout ? 0f : 1f, showLayout ? 1f : 0f);
        oa.setDuration(USERLAYOUT_DURATION / 2);
        if (showLayout)
            oa.setStartDelay(USERLAYOUT_DURATION / 2);
        ObjectAnimator tra = ObjectAnimator.ofFloat(mUsercenterLayout, "translationY", showLayout ? 200f : 0f,
                showLayout ? 0f : 200f);
        tra.setDuration(USERLAYOUT_DURATION / 2);
        if (showLayout)
            tra.setStartDelay(USERLAYOUT_DURATION / 2);

        ObjectAnimator oa2 = null;
        float blurTranslationY = mBlurview.getTranslationY();
        // When closing, the blur returns to where the scroll listener would put it: targetHeight
        // minus the last scroll offset, clamped at 0.
        float targetTranslationY = targetHeight - mLastScrollY;
        if (targetTranslationY < 0)
            targetTranslationY = 0;

        // When opening, the blur is raised to 0 to cover the whole screen. No blur animator is
        // added if it is already at 0 (opening) or if it should rest at 0 (closing).
        if (showLayout && blurTranslationY > 0f) {
            oa2 = ObjectAnimator.ofFloat(mBlurview, "translationY", blurTranslationY, 0f);
        } else if (!showLayout && targetTranslationY > 0f) {
            oa2 = ObjectAnimator.ofFloat(mBlurview, "translationY", 0f, targetTranslationY);
        }

        AnimatorSet set = new AnimatorSet();
        if (oa2 == null) {
            set.playTogether(oa1, oa, tra);
        } else {
            oa2.setDuration(USERLAYOUT_DURATION);
            oa2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mBlurview.invalidate();
                }
            });
            set.playTogether(oa1, oa, tra, oa2);
        }

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (showLayout) {
                    mUsercenterLayout.setAlpha(0f);
                    mUsercenterLayout.setVisibility(View.VISIBLE);
                    rotateIcon();
                } else {
                    mScrollview.setAlpha(0f);
                    mScrollview.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (showLayout) {
                    mScrollview.setVisibility(View.GONE);
                    mUsercenter.setRotation(0f);
                } else {
                    mUsercenterLayout.setVisibility(View.GONE);
                }
            }

        });
        set.start();
    }

    private void rotateIcon() {
        ObjectAnimator oa = ObjectAnimator.ofFloat(mUsercenter, "rotation", 0f, 180f);
        oa.setDuration(USERLAYOUT_DURATION / 2);
        oa.start();
    }

    @Override
    public View getRootView() {
        return mRoot;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for the back key, so the key counts as handled after any of the steps
        // below.
        boolean needSuperHandle = true;
        // Back first closes the share layout, then the login helper, then the user center (unless
        // its plugin handles back itself), then the base class handling. Only when all of these
        // decline does it cancel the timers and exit the app.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(dismissShareLayout())
                return needSuperHandle;
            if(dismissLoginHelper())
                return needSuperHandle;
            if (mUsercenterLayout.getVisibility() == View.VISIBLE) {
                if(mUserLayout==null||!mUserLayout.onBackPressed()){
                    mUsercenter.setImageResource(R.drawable.icon_grzx);
                    manageUserLayout(false);
                }
            } else if(!keyCodeBackPressed(keyCode,event)){
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                onExit();
            }
        } else {
            needSuperHandle = super.onKeyDown(keyCode, event);
        }
        return needSuperHandle;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops pending timer tasks from posting splash or error work after
        // destruction.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mBrr != null)
            unregisterReceiver(mBrr);
    }

    public void onExit() {
        AppUtil.exitApp(this, false);
    }

    @Override
    protected boolean enableSwipeAction() {
        return false;
    }

    @Override
    public void showShareLayout(final OnShareChannelSelected selector) {
        // The share layout is built and added to the root only on first use; listeners are set on
        // every call so that the latest selector receives the choice.
        if(mShareLayout==null){
            generatorShareLayout();
            mRoot.addView(mShareLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        manageShareLayout(true);
        mShareLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                manageShareLayout(false);
            }
        });
        mShareWeibo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each channel hides the layout before passing its ShareType to the selector, if
                // one was given.
                manageShareLayout(false);
                if (selector != null)
                    selector.onSelected(ShareType.WEIBO);
            }
        });
        mShareWechat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                manageShareLayout(false);
                if (selector != null)
                    selector.onSelected(ShareType.WECHAT);
            }
        });
        mShareTimeline.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                manageShareLayout(false);
                if (selector != null)
                    selector.onSelected(ShareType.TIMELINE);
            }
        });

    }

    @Override
    public void onClickToVideo(ChannelDetail channelDetail) {
        // Reports the video id and title from the home screen, then defers to the base navigation.
        reportUmengEvent("FROM_HOME_TO_VIDEO", appendLabels(channelDetail.videoid, channelDetail.videoTitle));
        super.onClickToVideo(channelDetail);
    }

    @Override
    public void endGuide() {
        // Fades the blur view and guide out together over one second, then applies the blur color
        // and theme and runs springImg, completing the reveal that springOut deferred when a guide
        // was shown.
        ValueAnimator vam = ValueAnimator.ofFloat(1.0f,0f);
        vam.setDuration(1000);
        vam.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                mBlurview.setAlpha(alpha);
                mGuideLayout.setAlpha(alpha);
            }

        });

        vam.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mBlurview.setOverlayColor(getResources().getColor(R.color.blur_color));
                mGuideLayout.setVisibility(View.GONE);
                updateTheme();
                springImg();
            }
        });
        vam.start();
    }
}
