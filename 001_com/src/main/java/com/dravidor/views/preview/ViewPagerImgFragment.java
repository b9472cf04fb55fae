package com.dravidor.views.preview;

import android.view.View;

import com.dravidor.R;
import com.fenletor.gifmoviewview.widget.GifMovieView;
import com.telmetor.bnf.net.CommonDataLoader;

/**
 * A page for a remote picture (the adapter sends remote gifs here): GifMovieView downloads it and
 * plays it.
 */
public class ViewPagerImgFragment extends ViewPagerFragmentBase {

    public ViewPagerImgFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_bigimage_img;
    }

    @Override
    protected void showImage(View root) {
        final GifMovieView img = (GifMovieView) root.findViewById(R.id.simpleimg);
        img.addGifLoadingListener(new GifMovieView.IGifLoadingListener() {
            @Override
            public void onSuccess() {
                // The view sizes itself to the movie only in a new layout pass.
                img.requestLayout();
                onImageLoaded();
            }

            @Override
            public void onFail() {
                onImageLoaded();
            }

            @Override
            public void onStart() {
            }
        });
        img.setURL(CommonDataLoader.getInstance(getActivity()), mUrl);
    }
}
