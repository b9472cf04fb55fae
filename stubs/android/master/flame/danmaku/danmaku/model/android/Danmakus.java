// Stand-in for DanmakuFlameMaster (master.flame.danmaku.danmaku.model.android): danmakus kept in the
// order of their time; safe to use from several threads.
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class Danmakus {

    private final List<BaseDanmaku> items = new ArrayList<BaseDanmaku>();

    /** Goes after the items of the same time. */
    public synchronized void addItem(BaseDanmaku item) {
        int index = items.size();
        while (index > 0 && items.get(index - 1).time > item.time) {
            index--;
        }
        items.add(index, item);
    }

    public synchronized int size() {
        return items.size();
    }

    public synchronized void clear() {
        items.clear();
    }

    /** The items with startTime <= time < endTime, in their order. */
    public synchronized List<BaseDanmaku> subList(long startTime, long endTime) {
        List<BaseDanmaku> result = new ArrayList<BaseDanmaku>();
        for (BaseDanmaku item : items) {
            if (item.time >= endTime) {
                break;
            }
            if (item.time >= startTime) {
                result.add(item);
            }
        }
        return result;
    }
}
