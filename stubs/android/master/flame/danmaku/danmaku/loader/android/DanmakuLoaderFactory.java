// Stand-in for DanmakuFlameMaster (master.flame.danmaku.danmaku.loader.android): the loader for a
// data format.
package master.flame.danmaku.danmaku.loader.android;

import master.flame.danmaku.danmaku.loader.ILoader;

public class DanmakuLoaderFactory {

    public static final String TAG_BILI = "bili";

    /** Null for a format other than Bilibili's. */
    public static ILoader create(String tag) {
        return TAG_BILI.equalsIgnoreCase(tag) ? new BiliDanmakuLoader() : null;
    }
}
