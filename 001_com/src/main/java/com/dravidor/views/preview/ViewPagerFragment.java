package com.dravidor.views.preview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.Scheme;
import com.dravidor.R;
import com.telmetor.bnf.net.BitmapListener;
import com.telmetor.bnf.net.CommonDataLoader;
import com.telmetor.bnf.utils.ImageParamUtils;

/**
 * A zoomable page: the picture is fitted into the view, and once it is in, pinching zooms it (up to
 * four times the fitted size), a double tap zooms in to twice the fitted size or back, and a drag
 * moves a zoomed picture. While it is zoomed in, drags stay with the picture instead of turning
 * the page.
 */
public class ViewPagerFragment extends ViewPagerFragmentBase {

    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private ImageView mImg;
    private final Matrix mMatrix = new Matrix();
    private float mBaseScale = 1f;

    public ViewPagerFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_bigimage_scaleimg;
    }

    @Override
    protected void showImage(View root) {
        mImg = (ImageView) root.findViewById(R.id.scaleimg);
        if (Scheme.ofUri(mUrl) == Scheme.FILE) {
            setBitmap(BitmapFactory.decodeFile(getFilePath()));
        } else {
            // The full-size picture, the one ImgPreviewHelper saves.
            CommonDataLoader.getInstance(getActivity()).startImageRequestWithoutSize(ImageParamUtils.getGalleryPicArg(mUrl), new BitmapListener() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    setBitmap(bitmap);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    onImageLoaded();
                }
            });
        }
    }

    /**
     * Until a bitmap is set, taps reach the page root; afterwards the gestures below handle them.
     */
    private void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            mImg.setImageBitmap(bitmap);
            fitImage();
            // Fits again whenever the view changes size, e.g. at its first layout.
            mImg.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                        fitImage();
                    }
                }
            });
            ZoomListener zoom = new ZoomListener();
            final GestureDetector gestures = new GestureDetector(mImg.getContext(), zoom);
            final ScaleGestureDetector scales = new ScaleGestureDetector(mImg.getContext(), zoom);
            mImg.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.getParent().requestDisallowInterceptTouchEvent(isZoomed());
                    scales.onTouchEvent(event);
                    gestures.onTouchEvent(event);
                    return true;
                }
            });
        }
        onImageLoaded();
    }

    /** Scales the picture to fit the view and centres it. */
    private void fitImage() {
        Drawable d = mImg.getDrawable();
        mBaseScale = Math.min((float) mImg.getWidth() / d.getIntrinsicWidth(),
                (float) mImg.getHeight() / d.getIntrinsicHeight());
        mMatrix.setScale(mBaseScale, mBaseScale);
        applyMatrix();
    }

    private float getScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private boolean isZoomed() {
        return getScale() > mBaseScale * 1.01f;
    }

    /** Zooms about (fx, fy), kept between the fitted size and MAX_ZOOM times it. */
    private void zoomBy(float factor, float fx, float fy) {
        float scale = getScale();
        float target = Math.max(mBaseScale, Math.min(scale * factor, mBaseScale * MAX_ZOOM));
        mMatrix.postScale(target / scale, target / scale, fx, fy);
        applyMatrix();
    }

    /** Keeps the picture on screen: centred along a side where it is smaller than the view. */
    private void applyMatrix() {
        Drawable d = mImg.getDrawable();
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        mMatrix.postTranslate(shift(rect.left, rect.right, mImg.getWidth()),
                shift(rect.top, rect.bottom, mImg.getHeight()));
        mImg.setImageMatrix(mMatrix);
    }

    private static float shift(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    private class ZoomListener extends GestureDetector.SimpleOnGestureListener
            implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            mClick.onClick(mImg);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            mLongClick.onLongClick(mImg);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (isZoomed()) {
                fitImage();
            } else {
                zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (isZoomed()) {
                mMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
            }
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }
}
