// Stand-in for DanmakuFlameMaster (master.flame.danmaku.controller): the callback a danmaku view
// reports to. The plain DanmakuView keeps its own clock.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

public final class DrawHandler {

    public interface Callback {

        /** The danmakus are parsed; start() may follow. */
        void prepared();

        /** Each frame, with the danmaku clock. */
        void updateTimer(DanmakuTimer timer);

        /** A danmaku comes onto the screen. */
        void danmakuShown(BaseDanmaku danmaku);

        void drawingFinished();
    }

    private DrawHandler() {
    }
}
