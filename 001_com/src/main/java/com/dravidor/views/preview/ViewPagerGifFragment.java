/*
 * Reads the whole gif file at the URL's path into memory and hands the bytes to GifMovieView, then
 * hides the preview and progress bar whether or not the read worked.
 */
package com.dravidor.views.preview;

import android.view.View;

import com.dravidor.R;
import com.fenletor.gifmoviewview.widget.GifMovieView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A page for a gif file on the device: its bytes are read and played by GifMovieView.
 */
public class ViewPagerGifFragment extends ViewPagerFragmentBase {

    public ViewPagerGifFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_bigimage_img;
    }

    @Override
    protected void showImage(View root) {
        GifMovieView img = (GifMovieView) root.findViewById(R.id.simpleimg);
        try {
            img.setMovieData(readFile(getFilePath()));
            img.requestLayout();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This runs after a failed read too, so a missing or unreadable file leaves an empty page
        // rather than a spinning one.
        onImageLoaded();
    }

    private static byte[] readFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int c;
            while ((c = in.read(buf)) != -1) {
                out.write(buf, 0, c);
            }
            return out.toByteArray();
        } finally {
            // Closing in finally frees the file even when a read throws.
            in.close();
        }
    }
}
