// Stand-in for DanmakuFlameMaster (master.flame.danmaku.danmaku.model), with this project's fork
// member radius: one danmaku (bullet comment).
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {

    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_FIX_BOTTOM = 4;
    public static final int TYPE_FIX_TOP = 5;
    public static final int TYPE_SCROLL_LR = 6;

    private final int type;
    /** When it comes on, in ms of the danmaku clock. */
    public long time;
    /** How long it stays on, in ms. */
    public long duration;
    public CharSequence text;
    public int textColor;
    /** The outline's colour. */
    public int textShadowColor;
    public float textSize;
    /** Space between the text and its border. */
    public int padding;
    /** A border is drawn when this is not 0. */
    public int borderColor;
    /** The border's corner radius. */
    public int radius;
    /** Above 0 it is shown even when its lines are full. */
    public byte priority;
    public boolean isLive;
    /** The size the cache stuffer measured. */
    public float paintWidth;
    public float paintHeight;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
