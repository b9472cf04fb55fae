// Stand-in for DanmakuFlameMaster (master.flame.danmaku.danmaku.model): the screen danmakus are
// drawn on.
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {

    /** Text drawn with an outline; the style's value is the outline's width. */
    int DANMAKU_STYLE_STROKEN = 2;

    float getDensity();
}
