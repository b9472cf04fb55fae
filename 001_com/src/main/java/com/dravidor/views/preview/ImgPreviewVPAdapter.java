/*
 * Feeds a ViewPager with one fragment per image url and passes taps and long presses on those
 * fragments to an IPreviewPresenter. getItem chooses the fragment type from the url's scheme and
 * ".gif" suffix. The page at originIndex receives originBitmap as a ready preview. getItemPosition
 * always returns POSITION_NONE, so every notifyDataSetChanged from setResources or
 * removeCurrentItem makes the pager rebuild all pages. Url lookups use mImgBig's current item, so
 * the list and that pager must stay in step.
 */
package com.dravidor.views.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.Scheme;

import java.util.List;

public class ImgPreviewVPAdapter extends FragmentStatePagerAdapter {
    private List<String> mResources;
    private IPreviewPresenter iPreviewPresenter;
    private Bitmap originBitmap;
    private int originIndex = 0;
    private ViewPager mImgBig;
    private boolean isChanged = false;
    public ImgPreviewVPAdapter(FragmentManager fm, Context context,ViewPager bigPager, List<String> mResources,Bitmap originBitmap) {
        super(fm);
        this.originBitmap = originBitmap;
        this.mResources = mResources;
        this.mImgBig = bigPager;
    }

    public void setiPreviewPresenter(IPreviewPresenter iPreviewPresenter) {
        this.iPreviewPresenter = iPreviewPresenter;
    }


    public interface IPreviewPresenter {
        /**
         * 鼠标长按显示保存弹窗
         */
        void showSavePicDialog();

        boolean canLongClick();

        /**
         * 保存
         */
        void savePic(String picUrl);

        /**
         * 动画out操作
         */
        void animOut();
    }


    public void setOriginItem(int originItem){
        this.originIndex = originItem;
    }


    /**
     * The result is sticky. Once the current item has differed from originIndex, this keeps
     * returning true even after paging back, until setIsChanged(false) resets it.
     */
    public Boolean isPagerChanged(){
        if (!isChanged){
            isChanged = (originIndex != mImgBig.getCurrentItem());
        }
        return isChanged;
    }

    public void setIsChanged(boolean b){
        this.isChanged = b;
    }

    @Override
    public int getCount() {
        return mResources == null ? 0 : mResources.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    /**
     * With no presenter it returns false, so the press is not consumed. With a presenter it
     * consumes the press even when canLongClick is false; it just shows no dialog.
     */
    private View.OnLongClickListener bigImageLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (iPreviewPresenter == null) {
                return false;
            } else if (iPreviewPresenter.canLongClick()) {
                iPreviewPresenter.showSavePicDialog();
            }
            return true;
        }
    };

    public  void savePicture(){
        if (iPreviewPresenter != null) {
            iPreviewPresenter.savePic(mResources.get(mImgBig.getCurrentItem()));
        }
    }

    /**
     * Requires a non-empty list and a current item within range, or get throws.
     */
    public  String getCurrentUrl(){
        return mResources.get(mImgBig.getCurrentItem());
    }

    public List<String> getResources() {
        return mResources;
    }

    public void setResources(List<String> mResources) {
        this.mResources = mResources;
        notifyDataSetChanged();
    }

    /**
     * Removes the current url from the same list object that was passed in, so the caller's list
     * shrinks too. It also drops originBitmap, so no page gets the preview from then on.
     */
    public void removeCurrentItem() {
        originBitmap = null;
        mResources.remove(mImgBig.getCurrentItem());
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public interface IPreiewGetter {
        Bitmap getPreview();
    }

    @Override
    public Fragment getItem(int position) {
        // The preview getter is attached only on the origin page while a bitmap is still held. For
        // example, originIndex 2 with a bitmap gives page 2 the getter and every other page null.
        boolean returnOrigin = position == originIndex && originBitmap != null;
        ViewPagerFragmentBase fragment;
        String url = mResources.get(position);
        // A remote gif gets ViewPagerImgFragment, and a local file gif gets ViewPagerGifFragment.
        // Everything else, including non-gif files, gets ViewPagerFragment.
        if (url.endsWith(".gif") && Scheme.ofUri(url) != Scheme.FILE){
            fragment = new ViewPagerImgFragment();
        }else if(Scheme.ofUri(url) == Scheme.FILE && url.endsWith(".gif")){
            fragment = new ViewPagerGifFragment();
        }else {
            fragment = new ViewPagerFragment();
        }
        fragment.setAsset(url);
        fragment.setClickListener(imgClick , bigImageLongClick);
        fragment.setPreviewGetter(returnOrigin ? new IPreiewGetter() {
            @Override
            public Bitmap getPreview() {
                return originBitmap;
            }
        } : null);
        return fragment;
    }

    public View.OnClickListener imgClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (iPreviewPresenter != null) {
                iPreviewPresenter.animOut();
            }
        }
    };
}
