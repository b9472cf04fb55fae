// Stand-in for DanmakuFlameMaster (master.flame.danmaku.ui.widget): a plain view that keeps the
// danmakus it is given (parsed or added) and draws, about 60 times a second, those due at the time
// of its own clock: scrolling ones move across the view during their duration, fixed ones sit
// centred at the top or bottom. A danmaku takes the first line where it does not run into another
// of its type, within the context's maximum lines; with no line free it is dropped if its type
// prevents overlapping (unless its priority is above 0), else it takes the first line.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {

    private static final long FRAME_MS = 16;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Danmakus mDanmakus = new Danmakus();
    private final DanmakuTimer mTimer = new DanmakuTimer();
    /** The danmakus on screen and the top of their line; NaN for one dropped for want of a line. */
    private final Map<BaseDanmaku, Float> mShown = new HashMap<BaseDanmaku, Float>();
    private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private DrawHandler.Callback mCallback;
    private DanmakuContext mConfig;
    private volatile long mLongestDuration;
    private boolean mPrepared;
    private boolean mStarted;
    private boolean mPaused;
    private boolean mDanmakuVisible = true;
    /** The clock read mBaseTime at mBaseUptime (SystemClock.uptimeMillis). */
    private long mBaseTime;
    private long mBaseUptime;
    /** Danmakus up to this time were cleared off the screen. */
    private long mClearedBefore = -1;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            mTimer.update(getCurrentTime());
            if (mCallback != null) {
                mCallback.updateTimer(mTimer);
            }
            invalidate();
            mHandler.postDelayed(this, FRAME_MS);
        }
    };

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        mCallback = callback;
    }

    /** Parses at once; the callback hears prepared() on the next turn of the main looper. */
    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        mConfig = config;
        config.getDisplayer().setDensity(getResources().getDisplayMetrics().density);
        parser.setConfig(config).setDisplayer(config.getDisplayer());
        for (BaseDanmaku danmaku : parser.getDanmakus().subList(Long.MIN_VALUE, Long.MAX_VALUE)) {
            addDanmaku(danmaku);
        }
        mPrepared = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.prepared();
                }
            }
        });
    }

    /** This plain view shows no frame counter. */
    @Override
    public void showFPS(boolean show) {
    }

    /** This plain view draws every frame directly. */
    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    @Override
    public boolean isPrepared() {
        return mPrepared;
    }

    @Override
    public boolean isPaused() {
        return mPaused;
    }

    @Override
    public void start() {
        mStarted = true;
        mPaused = false;
        setTime(0);
        mHandler.removeCallbacks(mFrame);
        mHandler.post(mFrame);
    }

    @Override
    public void pause() {
        if (mStarted && !mPaused) {
            mBaseTime = getCurrentTime();
            mPaused = true;
            mHandler.removeCallbacks(mFrame);
        }
    }

    @Override
    public void resume() {
        if (mStarted && mPaused) {
            mPaused = false;
            mBaseUptime = SystemClock.uptimeMillis();
            mHandler.post(mFrame);
        }
    }

    @Override
    public void seekTo(Long ms) {
        setTime(ms);
        releaseShown();
        mClearedBefore = -1;
        invalidate();
    }

    @Override
    public void clearDanmakusOnScreen() {
        mClearedBefore = getCurrentTime();
        releaseShown();
        invalidate();
    }

    @Override
    public void hideAndPauseDrawTask() {
        hide();
        pause();
    }

    @Override
    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        releaseShown();
        mDanmakus.clear();
        mStarted = false;
        mPrepared = false;
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        mDanmakus.addItem(item);
        mLongestDuration = Math.max(mLongestDuration, item.duration);
        postInvalidate();
    }

    @Override
    public long getCurrentTime() {
        return mStarted && !mPaused ? mBaseTime + SystemClock.uptimeMillis() - mBaseUptime : mBaseTime;
    }

    @Override
    public void hide() {
        mDanmakuVisible = false;
        invalidate();
    }

    @Override
    public void show() {
        mDanmakuVisible = true;
        invalidate();
    }

    @Override
    public boolean isShown() {
        return mDanmakuVisible && super.isShown();
    }

    private void setTime(long time) {
        mBaseTime = time;
        mBaseUptime = SystemClock.uptimeMillis();
    }

    private void releaseShown() {
        for (BaseDanmaku danmaku : mShown.keySet()) {
            if (mConfig.getCacheStuffer().getProxy() != null) {
                mConfig.getCacheStuffer().getProxy().releaseResource(danmaku);
            }
        }
        mShown.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mStarted || !mDanmakuVisible) {
            return;
        }
        long now = getCurrentTime();
        BaseCacheStuffer stuffer = mConfig.getCacheStuffer();
        for (Iterator<Map.Entry<BaseDanmaku, Float>> it = mShown.entrySet().iterator(); it.hasNext(); ) {
            BaseDanmaku danmaku = it.next().getKey();
            if (now < danmaku.time || now >= danmaku.time + danmaku.duration) {
                if (stuffer.getProxy() != null) {
                    stuffer.getProxy().releaseResource(danmaku);
                }
                it.remove();
            }
        }
        for (BaseDanmaku danmaku : mDanmakus.subList(now - mLongestDuration, now + 1)) {
            if (now >= danmaku.time + danmaku.duration || danmaku.time <= mClearedBefore) {
                continue;
            }
            mPaint.setTextSize(danmaku.textSize * mConfig.getScaleTextSize());
            Float top = mShown.get(danmaku);
            if (top == null) {
                stuffer.measure(danmaku, mPaint);
                top = findLine(danmaku, now);
                mShown.put(danmaku, top);
                if (top.isNaN()) {
                    continue;
                }
                if (stuffer.getProxy() != null) {
                    stuffer.getProxy().prepareDrawing(danmaku, false);
                }
                if (mCallback != null) {
                    mCallback.danmakuShown(danmaku);
                }
            } else if (top.isNaN()) {
                continue;
            }
            stuffer.drawDanmaku(danmaku, canvas, left(danmaku, now), top, mPaint, mConfig.getStrokeWidth());
        }
    }

    private float left(BaseDanmaku danmaku, long now) {
        float passed = (now - danmaku.time) * (getWidth() + danmaku.paintWidth) / danmaku.duration;
        switch (danmaku.getType()) {
            case BaseDanmaku.TYPE_SCROLL_RL:
                return getWidth() - passed;
            case BaseDanmaku.TYPE_SCROLL_LR:
                return passed - danmaku.paintWidth;
            default:
                return (getWidth() - danmaku.paintWidth) / 2;
        }
    }

    /** The top of a line free for the danmaku, or NaN when it is dropped. */
    private Float findLine(BaseDanmaku danmaku, long now) {
        int type = danmaku.getType();
        float height = danmaku.paintHeight;
        int lines = mConfig.getMaximumLines(type);
        if (lines <= 0) {
            lines = (int) (getHeight() / Math.max(height, 1));
        }
        for (int line = 0; line < lines; line++) {
            float top = type == BaseDanmaku.TYPE_FIX_BOTTOM ? getHeight() - (line + 1) * height : line * height;
            if (isLineFree(type, top, top + height, now)) {
                return top;
            }
        }
        if (mConfig.isOverlappingPrevented(type) && danmaku.priority <= 0) {
            return Float.NaN;
        }
        return type == BaseDanmaku.TYPE_FIX_BOTTOM ? getHeight() - height : 0f;
    }

    /**
     * No shown danmaku of the type crosses the band; a scrolling one that has fully entered the
     * view leaves room behind it.
     */
    private boolean isLineFree(int type, float top, float bottom, long now) {
        for (Map.Entry<BaseDanmaku, Float> entry : mShown.entrySet()) {
            BaseDanmaku other = entry.getKey();
            float otherTop = entry.getValue();
            if (other.getType() != type || Float.isNaN(otherTop)
                    || otherTop >= bottom || otherTop + other.paintHeight <= top) {
                continue;
            }
            float left = left(other, now);
            if (type == BaseDanmaku.TYPE_SCROLL_RL && left + other.paintWidth < getWidth()) {
                continue;
            }
            if (type == BaseDanmaku.TYPE_SCROLL_LR && left > 0) {
                continue;
            }
            return false;
        }
        return true;
    }
}
