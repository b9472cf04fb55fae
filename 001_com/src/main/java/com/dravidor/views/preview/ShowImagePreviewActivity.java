package com.dravidor.views.preview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravidor.BaseActivity;
import com.dravidor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over the pictures that ImagePreviewActivityHelper sends. When the tapped
 * picture's bounds and bitmap are known, the screen opens by zooming that bitmap from the bounds to
 * full screen (BigIn) and closes the reverse way (BigOut) if the user is still on that picture;
 * otherwise it fades in and out (alphaShow, alphaHide). A tap on a picture closes the screen; a long
 * press offers to save it.
 */
public class ShowImagePreviewActivity extends BaseActivity implements ImgPreviewVPAdapter.IPreviewPresenter {

    private static final int ANIM_DURATION = 300;

    private MyViewPager mPager;
    private ImageView mBigImg;
    private View mMask;
    private TextView mTip;
    private ImgPreviewVPAdapter mAdapter;
    private List<ViewPicture> mPictures;
    private int mOriginIndex;
    private Bitmap mOriginBitmap;
    private SavePicDialog mSaveDialog;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        mPager = (MyViewPager) findViewById(R.id.big_image_viewpager);
        mBigImg = (ImageView) findViewById(R.id.big_image_img);
        mMask = findViewById(R.id.big_iamge_mask);
        mTip = (TextView) findViewById(R.id.preview_tip);

        mPictures = (List<ViewPicture>) getIntent().getSerializableExtra("intent_picture_list");
        mOriginIndex = getIntent().getIntExtra("intent_index_origin", 0);
        mOriginBitmap = OriginBitmapHelper.getInstance().getOriginBitmap();
        List<String> urls = new ArrayList<>();
        if (mPictures != null) {
            for (ViewPicture picture : mPictures) {
                urls.add(picture.getPictureUrl());
            }
        }
        mAdapter = new ImgPreviewVPAdapter(getSupportFragmentManager(), this, mPager, urls, mOriginBitmap);
        mAdapter.setOriginItem(mOriginIndex);
        mAdapter.setiPreviewPresenter(this);
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(mOriginIndex);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTip(position);
            }
        });
        updateTip(mOriginIndex);

        // The zoom needs the laid-out size of the screen, so it starts just before the first draw.
        mMask.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mMask.getViewTreeObserver().removeOnPreDrawListener(this);
                if (canZoom()) {
                    BigIn();
                } else {
                    alphaShow();
                }
                return true;
            }
        });
    }

    /** "3/8": the page shown and the number of pictures. */
    private void updateTip(int position) {
        mTip.setText((position + 1) + "/" + mAdapter.getCount());
    }

    /** The zoom runs for the tapped picture only, and only when its bitmap and bounds came along. */
    private boolean canZoom() {
        return mOriginBitmap != null && mPictures != null && mPictures.get(mOriginIndex).viewWidth > 0;
    }

    /**
     * The translation and scale (pivot at the top left) that put the bitmap, fitted into the
     * full-screen big_image_img, onto the tapped picture's bounds.
     */
    private float[] originTransform() {
        ViewPicture picture = mPictures.get(mOriginIndex);
        float fit = Math.min((float) mBigImg.getWidth() / mOriginBitmap.getWidth(),
                (float) mBigImg.getHeight() / mOriginBitmap.getHeight());
        float fitWidth = mOriginBitmap.getWidth() * fit;
        float fitHeight = mOriginBitmap.getHeight() * fit;
        float fitLeft = (mBigImg.getWidth() - fitWidth) / 2;
        float fitTop = (mBigImg.getHeight() - fitHeight) / 2;
        float scaleX = picture.viewWidth / fitWidth;
        float scaleY = picture.viewHeight / fitHeight;
        return new float[] { picture.viewLeft - fitLeft * scaleX, picture.viewTop - fitTop * scaleY, scaleX, scaleY };
    }

    /**
     * Animates big_image_img between the tapped picture's bounds (at 0) and full screen (at 1),
     * with the black mask fading the same way; the pager is hidden meanwhile and shown at the end
     * of a zoom in. big_image_img stays laid out (INVISIBLE, not GONE) so its size is known.
     */
    private void zoom(final boolean in) {
        float[] t = originTransform();
        float from = in ? 0 : 1;
        float to = in ? 1 : 0;
        mBigImg.setImageBitmap(mOriginBitmap);
        mBigImg.setPivotX(0);
        mBigImg.setPivotY(0);
        mBigImg.setVisibility(View.VISIBLE);
        mPager.setVisibility(View.INVISIBLE);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(mBigImg, "translationX", t[0] * (1 - from), t[0] * (1 - to)),
                ObjectAnimator.ofFloat(mBigImg, "translationY", t[1] * (1 - from), t[1] * (1 - to)),
                ObjectAnimator.ofFloat(mBigImg, "scaleX", t[2] + (1 - t[2]) * from, t[2] + (1 - t[2]) * to),
                ObjectAnimator.ofFloat(mBigImg, "scaleY", t[3] + (1 - t[3]) * from, t[3] + (1 - t[3]) * to),
                ObjectAnimator.ofFloat(mMask, "alpha", from, to));
        set.setDuration(ANIM_DURATION);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (in) {
                    mPager.setVisibility(View.VISIBLE);
                    mBigImg.setVisibility(View.INVISIBLE);
                }
            }
        });
        set.start();
    }

    protected void BigIn() {
        zoom(true);
    }

    protected void BigOut() {
        zoom(false);
    }

    protected void alphaShow() {
        ObjectAnimator.ofFloat(mMask, "alpha", 0f, 1f).setDuration(ANIM_DURATION).start();
        ObjectAnimator.ofFloat(mPager, "alpha", 0f, 1f).setDuration(ANIM_DURATION).start();
    }

    protected void alphaHide() {
        ObjectAnimator.ofFloat(mMask, "alpha", 1f, 0f).setDuration(ANIM_DURATION).start();
        ObjectAnimator.ofFloat(mPager, "alpha", 1f, 0f).setDuration(ANIM_DURATION).start();
    }

    public String getCurrentUrl() {
        return mAdapter.getCurrentUrl();
    }

    /** Saves the picture on the current page. */
    public void savePic() {
        mAdapter.savePicture();
    }

    @Override
    public void savePic(String picUrl) {
        ImgPreviewHelper.savePic(this, picUrl);
    }

    @Override
    public void showSavePicDialog() {
        if (mSaveDialog == null) {
            mSaveDialog = new SavePicDialog(this, R.style.CustomDialog);
            mSaveDialog.setCallback(new SavePicDialog.SaveClick() {
                @Override
                public void onSavePicClick() {
                    mAdapter.savePicture();
                    mSaveDialog.dismiss();
                }
            });
        }
        mSaveDialog.show();
    }

    @Override
    public boolean canLongClick() {
        return true;
    }

    /**
     * Zooms back onto the tapped picture when the user never left it, else fades out; the screen
     * finishes when the animation is over.
     */
    @Override
    public void animOut() {
        if (!mAdapter.isPagerChanged() && canZoom()) {
            BigOut();
        } else {
            alphaHide();
        }
        mMask.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(0, 0);
            }
        }, ANIM_DURATION);
    }

    @Override
    public void onBackPressed() {
        animOut();
    }

    /** Edge swipes turn the pages here, so swipe-back is off. */
    @Override
    public boolean enableSwipeAction() {
        return false;
    }
}
