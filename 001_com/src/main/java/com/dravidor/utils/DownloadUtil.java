/*
 * Reads one column from a single DownloadManager row, found by download id, through a short-lived
 * cursor.
 */
package com.dravidor.utils;

import android.app.DownloadManager;
import android.database.Cursor;

public class DownloadUtil {

    private DownloadManager downloadManager;

    public DownloadUtil(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    public int getStatusById(long id) {
        return getInt(id, DownloadManager.COLUMN_STATUS);
    }

    /**
     * Returns -1 when there is no cursor or no row. The cursor is closed in finally, even if
     * reading throws.
     */
    private int getInt(long id, String column) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                return c.getInt(c.getColumnIndex(column));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return -1;
    }
}
