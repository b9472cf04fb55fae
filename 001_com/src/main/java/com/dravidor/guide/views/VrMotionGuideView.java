/*
 * Shows a guide overlay over an activity: it is added to the decor view, fades in after a delay,
 * frames a target view with a RectBorder and places a MotionGuideView over the framed rect. Unlike
 * an image-driven guide, the motion view is placed by default, created on first placement. The
 * Builder fills the private setters and build() creates the border from the target and padding set
 * so far. A global layout listener places the motion view once the border's point has a non-zero
 * y. dismiss() cancels pending posts, records the usage id, fades out, detaches and calls the
 * listener.
 */
package com.dravidor.guide.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.dravidor.R;
import com.dravidor.guide.AnimationFactory;
import com.dravidor.guide.AnimationListener;
import com.dravidor.guide.GuideConstants;
import com.dravidor.guide.OnGuidePerformedListener;
import com.dravidor.guide.PreferencesManager;
import com.dravidor.guide.RectBorder;
import com.dravidor.guide.Target;
import com.dravidor.guide.ViewTarget;

public class VrMotionGuideView extends RelativeLayout {

    /**
     * Zero or less means no automatic dismiss; a positive value is added to delayMillis when
     * show() schedules one.
     */
    private int displayTime = 0;             //自动消失时间

    /**
     * 遮罩层颜色
     */
    private int maskColor;

    /**
     * 延迟显示时间
     */
    private long delayMillis;

    /**
     * 焦点View
     */
    private Target targetView;

    /**
     * 焦点形状
     */
    private RectBorder rectShape;

    /**
     * 手势动画XML 资源id
     */
    private int imageRes;

    /**
     * 焦点与边界的缝隙
     */
    private int padding;

    /**
     * 点击后隐藏view
     */
    private boolean dismissOnTouch;

    /**
     * 自定义delay-runnable的handler
     */
    private Handler handler;

    /**
     * 渐隐动画时间
     */
    private long fadeAnimationDuration;

    /**
     * 是否已显示
     */
    private boolean isReady;

    /**
     * 是否启用FadeAnimation
     */
    private boolean isFadeAnimationEnabled;

    /**
     * 记录展示位置和 动画视图
     */
    private View infoView;

    /**
     * 是否绘制infoDialog
     */
    private boolean isInfoEnabled;

    /**
     * 焦点可点击
     */
    private boolean isPerformClick;

    /**
     * 是否布局完毕
     */
    private boolean isLayoutCompleted;

    /**
     * 完成后回调
     */
    private OnGuidePerformedListener mPerformedListener;

    /**
     * Queried by show() before attaching and written by dismiss(), keyed by vrMotionGuideViewId.
     */
    private PreferencesManager preferencesManager;

    /**
     * Key for the displayed record and the argument passed to onPerformed.
     */
    private String vrMotionGuideViewId;

    private int width, height;

    private Bitmap bitmap;

    private Canvas canvas;

    public VrMotionGuideView(Context context) {
        this(context, null);
    }

    public VrMotionGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VrMotionGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // ViewGroups skip drawing themselves by default; clearing this flag turns that drawing on.
        setWillNotDraw(false);
        // Hidden while attached until the delayed runnable posted in show() makes it visible.
        setVisibility(INVISIBLE);
        maskColor = GuideConstants.DEFAULT_MASK_COLOR;
        delayMillis = GuideConstants.DEFAULT_DELAY_MILLIS;
        fadeAnimationDuration = GuideConstants.DEFAULT_FADE_DURATION;
        padding = GuideConstants.DEFAULT_TARGET_PADDING;
        isReady = false;
        isFadeAnimationEnabled = true;
        dismissOnTouch = true;
        isLayoutCompleted = false;
        // Because this starts true, the motion view is placed even when no image resource is
        // given.
        isInfoEnabled = true; //默认启用infoDialog
        isPerformClick = false; //默认不执行 对targetView的事件传递

        // Tied to the constructing thread's looper; all delayed work here is posted to it, so
        // removeCallbacksAndMessages in dismiss() clears every pending step.
        handler = new Handler();

        preferencesManager = new PreferencesManager(context);

        //ViewTreeObserver 监听器
        final ViewTreeObserver observer = VrMotionGuideView.this.getViewTreeObserver();
        // Repeats on each global layout until the border's point y is non-zero, read as the target
        // having its position; the motion view is then placed and this listener removed.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                rectShape.reCalculateAll();//Rect 右下角赋值
                //此处panel-top有值
                if (rectShape != null && rectShape.getPoint().y != 0) {
                    if (!isLayoutCompleted) {
                        //布局文件载入完毕，才执行
                        if (isInfoEnabled) {
                            setInfoLayout();
                        }
                        removeOnGlobalLayoutListener(VrMotionGuideView.this, this);
                    }
                }
            }
        });
    }

    /**
     * 根据sdk level 完成布局的回调
     */
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // API 16 renamed the removal method; below it the deprecated removeGlobalOnLayoutListener
        // is the only one available.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }


    /**
     * 该方法调用于指导view创建view结构的时候,回调来确定view的大小
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured size exists only after super.onMeasure, so it is read afterwards.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //测量本view大小
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    /**
     * 处理view触发的事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An ACTION_DOWN dismisses when dismissOnTouch is set. Returning false leaves the
        // down unconsumed, so this view gets no more events of that gesture and the parent may
        // pass it to views beneath.
        switch (event.getAction()) {
            //该view的子，孙view如果不处理DOWN 则可以传递
            case MotionEvent.ACTION_DOWN:
                if (dismissOnTouch) {
                    dismiss();
                }

                return false;
            default:
                return super.onTouchEvent(event);
        }
    }


    /**
     * 快速跳转显示示引导界面
     */

    private void show(Activity activity) {
        // An id already recorded as displayed skips attaching and posting entirely.
        if (!preferencesManager.isDisplayed(vrMotionGuideViewId)) {
            ((ViewGroup) (activity.getWindow().getDecorView())).addView(this);
            setReady(true);
            // Invisible for delayMillis first; with fading enabled, visibility flips at the
            // fade-in's start, otherwise directly.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFadeAnimationEnabled) {
                        AnimationFactory.animateFadeIn(VrMotionGuideView.this, fadeAnimationDuration, new AnimationListener.OnAnimationStartListener() {
                            @Override
                            public void onAnimationStart() {
                                setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        setVisibility(View.VISIBLE);
                    }
                }

            }, delayMillis);
            //设置了自动消失时间时，到时自动隐藏
            if (displayTime > 0) {
                // Timed from show(): with delayMillis 300 and displayTime 2000 the dismiss runs at
                // 2300 ms, about 2000 ms after the overlay appears.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, delayMillis + displayTime);
            }
        }
    }

    public void dismiss() {
        // A null token drops every pending message on the handler, including a fade-in,
        // auto-dismiss or placement post not yet run.
        handler.removeCallbacksAndMessages(null);
        // Recorded at the start of dismissal rather than after the fade-out.
        preferencesManager.setDisplayed(vrMotionGuideViewId);
        // Removal and onPerformed run only in the fade-out's end callback, so the listener sees
        // the overlay already detached.
        AnimationFactory.animateFadeOut(VrMotionGuideView.this, fadeAnimationDuration, new AnimationListener.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                setVisibility(View.GONE);
                removeMaterialView();
                if (mPerformedListener != null) {
                    mPerformedListener.onPerformed(vrMotionGuideViewId);
                }
            }
        });
    }


    private void removeMaterialView() {
        // Covers an overlay never attached or already removed by an earlier dismiss().
        if (getParent() != null) {
            ((ViewGroup) (getParent())).removeView(this);
        }
    }

    /**
     * 载入布局
     */
    private void setInfoLayout() {
        // Deferred through the handler so the child is added after the layout callback that
        // triggered it has returned.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                isLayoutCompleted = true;
                // Created on the first placement only; later placements reuse the same view after
                // detaching it, because addView throws for a child that still has a parent.
                if (infoView == null) {
                    infoView = new MotionGuideView(getContext());
                }

                //清空
                if (infoView.getParent() != null) {
                    ((ViewGroup) (infoView.getParent())).removeView(infoView);
                }
                //获取中间镂空矩形
                Rect rect = rectShape.getRect();
                // Size and margins come from the border rect: left 20, top 60, right 320, bottom
                // 160 gives a 300 by 100 motion view placed at (20, 60).
                int width = rect.right - rect.left;
                int height = rect.bottom - rect.top;
                //设置layout-padding
                LayoutParams layoutParams = new LayoutParams(width, height);

                layoutParams.setMargins(rect.left, rect.top, 0, 0);
                infoView.setLayoutParams(layoutParams);
                infoView.postInvalidate();
                addView(infoView);
            }
        });


    }


    private void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    private void setDelay(int millis) {
        this.delayMillis = millis;
    }

    private void enableFadeAnimation(boolean enableFadeAnimation) {
        this.isFadeAnimationEnabled = enableFadeAnimation;
    }

    private void setReady(boolean ready) {
        isReady = ready;
    }

    private void setTarget(Target target) {
        this.targetView = target;
    }

    private void setRect(RectBorder rectBorder) {
        this.rectShape = rectBorder;
    }

    private void setPadding(int dp) {
        this.padding = dp;
    }

    private void setDismissOnTouch(boolean enable) {
        this.dismissOnTouch = enable;
    }

    private void enableInfoDialog(boolean enable) {
        this.isInfoEnabled = enable;
    }


    private void setImageRes(int res) {
        this.imageRes = res;
    }

    private void setUsageId(String id) {
        this.vrMotionGuideViewId = id;
    }

    private void setListener(OnGuidePerformedListener l) {
        this.mPerformedListener = l;
    }

    private void setPerformClick(boolean enable) {
        this.isPerformClick = enable;
    }

    /**
     * 设置自动消失时间
     */
    public void setCanAudoDismiss(int displayTime) {
        this.displayTime = displayTime;
    }

    /**
     * Wraps the single overlay made in the constructor; setters mutate it, and build() or show()
     * return that same instance each time.
     */
    public static class Builder {

        private VrMotionGuideView vrMotionGuideView;
        private Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
            vrMotionGuideView = new VrMotionGuideView(activity);
        }

        public Builder setMaskColor(int color) {
            vrMotionGuideView.setMaskColor(color);
            return this;
        }

        public Builder setDelayMillis(int millis) {
            vrMotionGuideView.setDelay(millis);
            return this;
        }

        public Builder enableFadeAnimation(boolean enableFadeAnimation) {
            vrMotionGuideView.enableFadeAnimation(enableFadeAnimation);
            return this;
        }

        public Builder setTarget(View target) {
            vrMotionGuideView.setTarget(new ViewTarget(target));
            return this;
        }

        public Builder setTargetPadding(int dp) {
            vrMotionGuideView.setPadding(dp);
            return this;
        }

        public Builder dismissOnTouch(boolean toDismissOnTouch) {
            vrMotionGuideView.setDismissOnTouch(toDismissOnTouch);
            return this;
        }

        public Builder setUsageId(String id) {
            vrMotionGuideView.setUsageId(id);
            return this;
        }

        /**
         * Zero is skipped; since isInfoEnabled already starts true, a non-zero id only stores
         * imageRes.
         */
        public Builder setImageRes(int res) {
            if (res != 0) {
                //开启infoDialog
                vrMotionGuideView.enableInfoDialog(true);
                vrMotionGuideView.setImageRes(res);
            }
            return this;
        }

        public Builder setListener(OnGuidePerformedListener l) {
            vrMotionGuideView.setListener(l);
            return this;
        }

        public Builder performClick(boolean perform) {
            vrMotionGuideView.setPerformClick(perform);
            return this;
        }

        public Builder setCanAudoDismiss(int time) {
            vrMotionGuideView.setCanAudoDismiss(time);
            return this;
        }


        /**
         * targetView and padding are read into the RectBorder here, so setTarget and
         * setTargetPadding must come before build() to take effect.
         */
        public VrMotionGuideView build() {
            //绘制了中间的空隙
            int color = activity.getResources().getColor(R.color.theme);
            //中间镂空的矩形边框
            RectBorder rectBorder = new RectBorder(vrMotionGuideView.targetView, vrMotionGuideView.padding, color);
            vrMotionGuideView.setRect(rectBorder);
            return vrMotionGuideView;
        }

        /**
         * Returns the overlay whether or not show() attached it.
         */
        public VrMotionGuideView show() {
            build().show(activity);
            return vrMotionGuideView;
        }
    }


}
