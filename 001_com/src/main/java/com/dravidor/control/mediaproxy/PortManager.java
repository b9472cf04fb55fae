/*
 * Hands out local server ports from 9000 upward and records the issued ones in a static map.
 * releasePort frees a single port, and onDestroy clears them all and resets the counter.
 */
package com.dravidor.control.mediaproxy;

import java.util.HashMap;

/**
 * 本地服务器端口管理类。存储已使用端口号。
 */
public class PortManager {

    private static int                     port      = 9000;
    private static HashMap<Integer, Integer> mPortInUse   = new HashMap<Integer, Integer>();

    public static int getPort() {
        if (mPortInUse == null) {
            mPortInUse = new HashMap<Integer, Integer>();
        }
        // If 9000 and 9001 are taken, this returns 9002. The counter never moves back, so a
        // released lower port is reused only after onDestroy.
        while (mPortInUse.containsKey(port)) {
            port++;
        }
        // At 65535 or above it returns -1 without recording anything.
        if (port >= 65535) {
            return -1;
        } else {
            mPortInUse.put(port, port);
            return port;
        }
    }

    public static void onDestroy() {
        if (mPortInUse != null) {
            mPortInUse.clear();
        }
        port = 9000;
    }

    public static void releasePort(int port) {
        // Ports below 9000 are never recorded, so they are ignored here.
        if (port >= 9000 && mPortInUse != null && mPortInUse.containsKey(port)) {
            mPortInUse.remove(port);
        }
    }
}
