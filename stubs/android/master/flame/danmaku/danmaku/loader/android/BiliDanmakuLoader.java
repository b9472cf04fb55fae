// Stand-in for DanmakuFlameMaster (master.flame.danmaku.danmaku.loader.android): hands a Bilibili
// XML stream to the parser; releasing the source closes the stream.
package master.flame.danmaku.danmaku.loader.android;

import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;

/**
 * Can be created freely here, while DanmakuFlameMaster's BiliDanmakuLoader is one shared instance
 * that can also load from a URI string.
 */
public class BiliDanmakuLoader implements ILoader {

    private IDataSource<InputStream> dataSource;

    @Override
    public void load(final InputStream in) throws IllegalDataException {
        if (in == null) {
            throw new IllegalDataException("no stream");
        }
        dataSource = new IDataSource<InputStream>() {
            @Override
            public InputStream data() {
                return in;
            }

            @Override
            public void release() {
                try {
                    in.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        };
    }

    @Override
    public IDataSource<InputStream> getDataSource() {
        return dataSource;
    }
}
