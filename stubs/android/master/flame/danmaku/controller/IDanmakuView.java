// Stand-in for DanmakuFlameMaster (master.flame.danmaku.controller): what a danmaku view offers.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {

    void setVisibility(int visibility);

    boolean isShown();

    void setCallback(DrawHandler.Callback callback);

    void prepare(BaseDanmakuParser parser, DanmakuContext config);

    void showFPS(boolean show);

    void enableDanmakuDrawingCache(boolean enable);

    boolean isPrepared();

    boolean isPaused();

    /** Starts the danmaku clock at 0. */
    void start();

    void pause();

    void resume();

    void seekTo(Long ms);

    void clearDanmakusOnScreen();

    void hideAndPauseDrawTask();

    void release();

    /** May be called from any thread. */
    void addDanmaku(BaseDanmaku item);

    long getCurrentTime();

    void hide();

    void show();
}
