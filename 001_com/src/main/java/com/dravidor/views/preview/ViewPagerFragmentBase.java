package com.dravidor.views.preview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravidor.R;

/**
 * One page of the image preview. Until its picture is in, the page shows the preview bitmap of the
 * getter (the thumbnail the user tapped) under a progress bar; a tap and a long press on the page
 * go to the listeners the adapter sets.
 */
public abstract class ViewPagerFragmentBase extends Fragment {

    protected String mUrl;
    protected View.OnClickListener mClick;
    protected View.OnLongClickListener mLongClick;
    private ImgPreviewVPAdapter.IPreiewGetter mPreviewGetter;
    private ImageView mMask;
    private View mProgress;

    public void setAsset(String url) {
        this.mUrl = url;
    }

    public void setClickListener(View.OnClickListener click, View.OnLongClickListener longClick) {
        this.mClick = click;
        this.mLongClick = longClick;
    }

    /**
     * The getter may be null: then the page shows only the progress bar until the picture is in.
     */
    public void setPreviewGetter(ImgPreviewVPAdapter.IPreiewGetter getter) {
        this.mPreviewGetter = getter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);
        root.setOnClickListener(mClick);
        root.setOnLongClickListener(mLongClick);
        mMask = (ImageView) root.findViewById(R.id.maskimg);
        mProgress = root.findViewById(R.id.progressBar);
        Bitmap preview = mPreviewGetter == null ? null : mPreviewGetter.getPreview();
        if (preview != null) {
            mMask.setImageBitmap(preview);
        }
        showImage(root);
        return root;
    }

    /**
     * Subclasses call this when the picture is shown or has failed; the preview and the progress
     * bar go away either way (a failed page stays empty).
     */
    protected void onImageLoaded() {
        mMask.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
    }

    /**
     * The file path of a file-scheme URL ("file:///sdcard/a.gif" gives "/sdcard/a.gif"); a bare
     * path comes back as it is.
     */
    protected String getFilePath() {
        return Uri.parse(mUrl).getPath();
    }

    /** The page layout; it holds maskimg and progressBar. */
    protected abstract int getLayoutId();

    /** Starts showing mUrl in the page's own view. */
    protected abstract void showImage(View root);
}
