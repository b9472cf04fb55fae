// Stand-in for DanmakuFlameMaster (master.flame.danmaku.danmaku.model): the danmaku clock's time.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {

    public long currMillisecond;

    /** Sets the time; returns how far it moved. */
    public long update(long curr) {
        long delta = curr - currMillisecond;
        currMillisecond = curr;
        return delta;
    }
}
