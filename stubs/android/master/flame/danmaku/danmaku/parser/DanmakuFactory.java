// Stand-in for DanmakuFlameMaster (master.flame.danmaku.danmaku.parser): makes danmakus with the
// duration their type and the context give them.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

public class DanmakuFactory {

    /** How long (ms) a danmaku stays on at a scroll speed factor of 1. */
    public static final long COMMON_DANMAKU_DURATION = 3800;

    private final DanmakuContext context;

    public DanmakuFactory(DanmakuContext context) {
        this.context = context;
    }

    /** Null for a type this view does not draw. */
    public BaseDanmaku createDanmaku(int type) {
        BaseDanmaku danmaku = new BaseDanmaku(type);
        switch (type) {
            case BaseDanmaku.TYPE_SCROLL_RL:
            case BaseDanmaku.TYPE_SCROLL_LR:
                danmaku.duration = (long) (COMMON_DANMAKU_DURATION * context.getScrollSpeedFactor());
                return danmaku;
            case BaseDanmaku.TYPE_FIX_TOP:
            case BaseDanmaku.TYPE_FIX_BOTTOM:
                danmaku.duration = COMMON_DANMAKU_DURATION;
                return danmaku;
            default:
                return null;
        }
    }
}
