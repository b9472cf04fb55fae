/*
 * Process-wide holder for a single Bitmap, reached through a lazily created singleton.
 * setOriginBitmap replaces the held bitmap, and getOriginBitmap returns it, or null before the
 * first set.
 */
package com.dravidor.views.preview;

import android.graphics.Bitmap;

public class OriginBitmapHelper {

    private OriginBitmapHelper() {
    }

    private Bitmap originBitmap;
    private static OriginBitmapHelper instance;

    public static OriginBitmapHelper getInstance() {
        if (instance == null) {
            instance = new OriginBitmapHelper();
        }
        return instance;
    }

    public Bitmap getOriginBitmap() {
        return originBitmap;
    }

    public void setOriginBitmap(Bitmap originBitmap) {
        this.originBitmap = originBitmap;
    }
}
