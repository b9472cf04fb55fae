// Stand-in for DanmakuFlameMaster (master.flame.danmaku.danmaku.model.android): the screen's density.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.IDisplayer;

/**
 * Only keeps the density (1 until set), unlike the library's, which also draws.
 */
public class AndroidDisplayer implements IDisplayer {

    private float density = 1;

    public void setDensity(float density) {
        this.density = density;
    }

    @Override
    public float getDensity() {
        return density;
    }
}
