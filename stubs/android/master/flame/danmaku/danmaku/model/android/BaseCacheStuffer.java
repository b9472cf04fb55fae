// Stand-in for DanmakuFlameMaster (master.flame.danmaku.danmaku.model.android): measures and draws a
// danmaku; its Proxy hears when one is about to be drawn and when it is gone.
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public abstract class BaseCacheStuffer {

    public static abstract class Proxy {

        public abstract void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread);

        public abstract void releaseResource(BaseDanmaku danmaku);
    }

    protected Proxy mProxy;

    public void setProxy(Proxy proxy) {
        mProxy = proxy;
    }

    public Proxy getProxy() {
        return mProxy;
    }

    /** Sets paintWidth and paintHeight for the paint's text size. */
    public abstract void measure(BaseDanmaku danmaku, TextPaint paint);

    /** Draws it with its top left corner at (left, top); an outline of strokeWidth when above 0. */
    public abstract void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top,
            TextPaint paint, float strokeWidth);
}
