/*
 * Preview screen for posters. On top of the base preview it lays an overlay with save, share and
 * close buttons, plus a share panel for WeChat friends, WeChat timeline and Weibo. Each show or
 * hide animation of the base class is followed by a 300 ms alpha fade of that overlay in the same
 * direction. Sharing prefers a local file for the current url, found by getLocalPath. Without one,
 * WeChat shares download the bitmap first, while Weibo uses only an already cached bitmap. Long
 * presses are disabled, and Back closes the share panel before leaving the screen.
 */
package com.dravidor.views.preview;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.Scheme;
import com.dravidor.R;
import com.dravidor.share.ShareUtil;
import com.dravidor.share.WeiboUtil;
import com.telmetor.bnf.model.AppShare;
import com.telmetor.bnf.net.BitmapListener;
import com.telmetor.bnf.net.CommonDataLoader;
import com.telmetor.bnf.share.ShareModule;
import com.telmetor.bnf.share.ShareType;
import com.telmetor.bnf.utils.ImageParamUtils;
import com.telmetor.bnf.utils.StringUtils;
import com.telmetor.bnf.utils.SysUtil;
import com.telmetor.bnf.utils.UserUtil;
import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;

import java.io.File;

public class MoviePosterPreviewActivity extends ShowImagePreviewActivity {

    private View frontLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The overlay is inflated without a parent and added with addContentView, so it sits above
        // the content set by the base onCreate and fills the screen.
        frontLayout = LayoutInflater.from(this).inflate(R.layout.image_preview_movieposter, null);
        addContentView(frontLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View bottomFunction = findViewById(R.id.preview_bottom_funtion);
        int statusHeight = SysUtil.getStatusHeight(this);
        // Sets the bar's top margin to the status bar height so the bar clears the status bar. A
        // height of 0 or less leaves the layout's margins unchanged.
        if (statusHeight > 0) {
            ((RelativeLayout.LayoutParams) bottomFunction.getLayoutParams()).setMargins(0, statusHeight, 0, 0);
        }
        initView();
    }

    @Override
    protected void BigOut() {
        super.BigOut();
        ObjectAnimator.ofFloat(frontLayout, "alpha", 1.0f, 0.0f).setDuration(300).start();
    }

    @Override
    protected void BigIn() {
        super.BigIn();
        ObjectAnimator.ofFloat(frontLayout, "alpha", 0.0f, 1.0f).setDuration(300).start();
    }

    @Override
    protected void alphaHide() {
        super.alphaHide();
        ObjectAnimator.ofFloat(frontLayout, "alpha", 1.0f, 0.0f).setDuration(300).start();
    }

    @Override
    protected void alphaShow() {
        super.alphaShow();
        ObjectAnimator.ofFloat(frontLayout, "alpha", 0.0f, 1.0f).setDuration(300).start();
    }

    private void initView() {
        View saveBtn = findViewById(R.id.preview_save);
        View shareBtn = findViewById(R.id.preview_share);
        View closeBtn = findViewById(R.id.preview_close);

        mShareLayout = findViewById(R.id.share_layout);
        mShareWechat = findViewById(R.id.share_wechat);
        mShareTimeline = findViewById(R.id.share_timeline);
        mShareWeibo = findViewById(R.id.share_weibo);
        mShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manageShareLayout(false);
            }
        });
        mShareWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startShare(getCurrentUrl(),  false);
                manageShareLayout(false);
            }
        });
        mShareTimeline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startShare(getCurrentUrl(),  true);
                manageShareLayout(false);
            }
        });
        mShareWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeiboUtil.getInstance(MoviePosterPreviewActivity.this).sendMessage(MoviePosterPreviewActivity.this, getImgObjectForWeibo(), getShareString());
                manageShareLayout(false);
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manageShareLayout(true);
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePic();
            }
        });
    }

    /**
     * Shares the image at url to WeChat friends or the timeline. A local file is shared by path at
     * once. Otherwise the share starts only after getShareBitmapAndShare's download delivers a
     * bitmap.
     */
    private void startShare(String url, boolean isCircle) {
        String localPath = getLocalPath(url);
        final ShareModule shareModule = new ShareModule();
        // 2: timeline, 1: friend
        shareModule.mShareChannel = isCircle ? ShareType.TIMELINE : ShareType.WECHAT;
        shareModule.WeiXinTpye = ShareModule.TYPE_IMG;
        if (StringUtils.isBlank(localPath)) {
            getShareBitmapAndShare(url, shareModule);
        } else {
            shareModule.imagePath = localPath;
            ShareUtil.startShare(this, shareModule);
        }
    }

    /**
     * Returns the Weibo text from AppShare, or an empty string when there is no AppShare.
     */
    private String getShareString() {
        AppShare appShare = UserUtil.getAppShare();
        return appShare == null ? "" : appShare.weiboPicContent;
    }

    /**
     * Returns null when there is no AppShare, or when there is no local file and the loader has no
     * cached bitmap for the url. No network request is made here.
     */
    private BaseMediaObject getImgObjectForWeibo() {
        String url = getCurrentUrl();
        ImageObject imgObj = null;
        String localPath = getLocalPath(url);
        AppShare appShare = UserUtil.getAppShare();
        if (appShare != null) {
            if (StringUtils.isBlank(localPath)) {
                Bitmap bitmap = CommonDataLoader.getInstance(this).getCachedBitmapLoader(ImageParamUtils.getPicList(url));
                if (bitmap != null) {
                    imgObj = WeiboUtil.getImageObj(bitmap, appShare.weiboPicContent);
                }
            } else {
                imgObj = WeiboUtil.getImageObj(localPath, appShare.weiboPicContent);
            }
        }
        return imgObj;
    }

    @Override
    public boolean canLongClick() {
        return false;  //海报禁止长按
    }


    /**
     * Passed as the first argument of startImageRequest in getShareBitmapAndShare.
     */
    private static final int TIME_OUT_SHARE = 2000;

    /**
     * A blank url does nothing. A null bitmap in the response also ends the share silently,
     * because only a non-null bitmap is set on shareModule and shared.
     */
    public void getShareBitmapAndShare(String url, final ShareModule shareModule) {
        if (StringUtils.isNotBlank(url)) {
            CommonDataLoader.getInstance(this).startImageRequest(TIME_OUT_SHARE, ImageParamUtils.getPicList(url), new BitmapListener() {

                @Override
                public void onResponse(Bitmap imgBm) {
                    if (imgBm != null) {
                        shareModule.imgBm = imgBm;
                        ShareUtil.startShare(MoviePosterPreviewActivity.this, shareModule);
                    }
                }
            });
        }
    }

    /**
     * Returns the absolute path of the url's local file, or null if no such file exists. A
     * file-scheme url is used directly as the path. Any other url is mapped through
     * BasicNetwork.newImgFile, so a remote url with no saved file gives null.
     */
    public String getLocalPath(String url) {
        File file;
        String path = null;
        if (Scheme.ofUri(url) == Scheme.FILE) {
            file = new File(url);
        } else {
            file = BasicNetwork.newImgFile(url);
        }
        if (file != null && file.exists()) {
            path = file.getAbsolutePath();
        }
        return path;
    }

    /**
     * While the share panel is visible, Back only hides it. A second Back then leaves through the
     * base class.
     */
    @Override
    public void onBackPressed() {
        if (mShareLayout.getVisibility() == View.VISIBLE) {
            manageShareLayout(false);
        } else {
            super.onBackPressed();
        }
    }
}
