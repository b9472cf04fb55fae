// Stand-in for DanmakuFlameMaster (master.flame.danmaku.danmaku.loader): the data cannot be loaded.
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {

    public IllegalDataException(String message) {
        super(message);
    }
}
