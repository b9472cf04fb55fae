// Stand-in for DanmakuFlameMaster (master.flame.danmaku.danmaku.model.android): the settings a
// danmaku view draws with, and the factory of new danmakus.
package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;

public class DanmakuContext {

    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory(this);
    private final AndroidDisplayer mDisplayer = new AndroidDisplayer();
    private float mStrokeWidth = 0;
    private float mScrollSpeedFactor = 1f;
    private float mScaleTextSize = 1f;
    private BaseCacheStuffer mCacheStuffer = new SpannedCacheStuffer();
    private Map<Integer, Integer> mMaximumLines = new HashMap<Integer, Integer>();
    private Map<Integer, Boolean> mOverlappingPrevented = new HashMap<Integer, Boolean>();

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    /** With DANMAKU_STYLE_STROKEN the first value is the outline's width; other styles draw none. */
    public DanmakuContext setDanmakuStyle(int style, float... values) {
        mStrokeWidth = style == IDisplayer.DANMAKU_STYLE_STROKEN && values.length > 0 ? values[0] : 0;
        return this;
    }

    /** Danmakus are never merged here, which is what false asks for. */
    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        return this;
    }

    /** Scrolling danmakus stay on this many times longer (slower) than the standard. */
    public DanmakuContext setScrollSpeedFactor(float factor) {
        mScrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext setScaleTextSize(float scale) {
        mScaleTextSize = scale;
        return this;
    }

    public DanmakuContext setCacheStuffer(BaseCacheStuffer cacheStuffer, BaseCacheStuffer.Proxy proxy) {
        mCacheStuffer = cacheStuffer;
        mCacheStuffer.setProxy(proxy);
        return this;
    }

    /** Danmaku type to the most lines danmakus of that type take. */
    public DanmakuContext setMaximumLines(Map<Integer, Integer> maxLinesPair) {
        mMaximumLines = maxLinesPair;
        return this;
    }

    /** Danmaku type to whether a danmaku of that type waits for a free line (else it is dropped). */
    public DanmakuContext preventOverlapping(Map<Integer, Boolean> preventPair) {
        mOverlappingPrevented = preventPair;
        return this;
    }

    public AndroidDisplayer getDisplayer() {
        return mDisplayer;
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    public float getScrollSpeedFactor() {
        return mScrollSpeedFactor;
    }

    public float getScaleTextSize() {
        return mScaleTextSize;
    }

    public BaseCacheStuffer getCacheStuffer() {
        return mCacheStuffer;
    }

    /** 0 when not limited. */
    public int getMaximumLines(int type) {
        Integer lines = mMaximumLines.get(type);
        return lines == null ? 0 : lines;
    }

    public boolean isOverlappingPrevented(int type) {
        return Boolean.TRUE.equals(mOverlappingPrevented.get(type));
    }
}
