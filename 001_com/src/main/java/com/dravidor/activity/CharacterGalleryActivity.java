/*
 * Shows a paged picture gallery for one category, passed in the intent as a CategorySimple, under
 * the same collapsing, blurred header as the actor page. onCreate sizes the header from a fixed
 * dimension, links the list's scroll to the title, blur and mask layers, and sends the first
 * getData request. Each response either loads the "modelHead" cover image or converts the
 * category's raw map items into Picture objects. The first displayed page builds the list with a
 * header spacer, and later pages are appended. Paging follows the lastId cursor returned by the
 * server, with mDataLoading and mDataLoadFinished guarding onScrollToEnd.
 */
package com.dravidor.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravidor.BaseActivity;
import com.dravidor.R;
import com.dravidor.model.CategoryImp;
import com.dravidor.model.CategoryListModel;
import com.dravidor.net.GewaraJSONRequest;
import com.dravidor.views.BlurringView;
import com.dravidor.views.ParallaxListTopBarLayout;
import com.dravidor.views.preview.GalleryListView;
import com.telmetor.bnf.model.CategorySimple;
import com.telmetor.bnf.model.Picture;
import com.telmetor.bnf.net.BitmapListener;
import com.telmetor.bnf.net.CommonDataLoader;
import com.telmetor.bnf.utils.StringUtils;
import com.telmetor.bnf.utils.SysUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class CharacterGalleryActivity extends BaseActivity {

    public static final String GALLERY = "GALLERY";
    /**
     * Page size, sent as maxnum on each request.
     */
    private static final int MAX_NUM = 20;
    private int mLastScrollY = 0;
    private int statusHeight = 0;
    private int topbarheight = 200;
    private GalleryListView mGallery;
    private int targetHeight;
    private ImageView mBg, mHead, mBgReal, mHeadReal;
    private BlurringView mBlurview;
    private BlurringView mBlurTop;
    private View mBlurMask;
    private ParallaxListTopBarLayout mParallaxTop;
    private CategorySimple mCate;
    /**
     * Set once a page arrives with a blank lastid; after that, onLoadMore requests nothing more.
     */
    private boolean mDataLoadFinished = false;
    /**
     * Prevents overlapping page requests. It is set when a request starts and cleared on a
     * response or an error.
     */
    private boolean mDataLoading = false;
    /**
     * Paging cursor. It is empty on the first request, so no lastId parameter is sent.
     */
    private String mLastId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_character_gallery);

        mCate = (CategorySimple) getIntent().getSerializableExtra(GALLERY);

        mBg = (ImageView) findViewById(R.id.bg);
        mHead = (ImageView) findViewById(R.id.detail_header);
        mBgReal = (ImageView) findViewById(R.id.bg_real);
        mHeadReal = (ImageView) findViewById(R.id.detail_header_real);
        mBlurMask = findViewById(R.id.blur_mask);

        mGallery = (GalleryListView) findViewById(R.id.detail_list);

        // Same header behaviour as the actor page: the title clamps at the collapse distance,
        // mBlurview follows the header's bottom edge up to the top, mBlurTop fades in and
        // mBlurMask fades out. Example: targetHeight 600, top bar 168 and status bar 60 give a
        // collapse distance of 372, and scrollY 186 yields alpha 0.5.
        mGallery.setOnScrollListener(new GalleryListView.OnScrollListener() {
            @Override
            public void onScrolled(int scrollY) {
                if (scrollY != mLastScrollY) {
                    mLastScrollY = scrollY;

                    if (scrollY >= targetHeight - topbarheight - statusHeight) {
                        mParallaxTop.updateTitleOffset(targetHeight - topbarheight - statusHeight);
                    } else {
                        mParallaxTop.updateTitleOffset(scrollY);
                    }
                    int bluroffset = targetHeight - scrollY;
                    mBlurview.setTranslationY(bluroffset < 0 ? 0 : bluroffset);
                    mBlurview.invalidate();

                    mBlurTop.setTranslationY(-scrollY);
                    float alpha = scrollY > targetHeight - topbarheight - statusHeight ? 1 : scrollY * 1.0f / (
                            targetHeight - topbarheight - statusHeight);
                    mBlurTop.setAlpha(alpha);
                    mBlurTop.invalidate();
                    // The mask follows the content until scrollY passes targetHeight, then is
                    // parked one header height above.
                    mBlurMask.setTranslationY(bluroffset < 0 ? -targetHeight : -scrollY);

                    mBlurMask.setAlpha(1 - alpha);
                }
            }

            @Override
            public void onScrollToEnd() {
                // Reaching the end fetches only when no request is running and more pages remain.
                onLoadMore();
            }
        });

        mBlurview = (BlurringView) findViewById(R.id.blur_bg);
        View view = findViewById(R.id.bg_layout);
        mBlurview.setBlurredView(view);

        mBlurTop = (BlurringView) findViewById(R.id.blur_top);
        mBlurTop.setBlurredView(view);

        mParallaxTop = (ParallaxListTopBarLayout) findViewById(R.id.parallax_topbar);

        statusHeight = SysUtil.getStatusHeight(this);
        topbarheight = getResources().getDimensionPixelOffset(R.dimen.actionbar_height);

        // Here the header height comes from a fixed dimension rather than from the screen width.
        targetHeight = getResources().getDimensionPixelOffset(R.dimen.category_list_head_height);
        ((RelativeLayout.LayoutParams) mParallaxTop.getLayoutParams()).height = targetHeight;
        mParallaxTop.setTopbarHeight(topbarheight);
        // The title comes from the intent. If it is blank, it is replaced by the first response's
        // modelName.
        mParallaxTop.updateTitle(mCate.modelName);

        mBlurview.setTranslationY(targetHeight);

        ((RelativeLayout.LayoutParams) mBlurTop.getLayoutParams()).height = targetHeight;
        ((RelativeLayout.LayoutParams) mBlurMask.getLayoutParams()).height = targetHeight;
        // Initial state for scrollY 0: the mask is fully visible and the top blur is hidden.
        mBlurMask.setAlpha(1f);
        mBlurTop.setAlpha(0.0f);

        // The padding is topbarheight + statusHeight. The first displayed page also adds a spacer
        // of targetHeight above the pictures.
        mGallery.setPadding(0, topbarheight + statusHeight, 0, 0);

        // The first page is not gated by onLoadMore; mDataLoading is set once the request reports
        // onStart.
        getData();
    }

    private void onLoadMore() {
        if (!mDataLoading && !mDataLoadFinished) {
            mDataLoading = true;
            getData();
        }
    }

    /**
     * Builds the data request for this category. lastId is included only when a cursor is known,
     * so the first call asks for the first MAX_NUM items.
     */
    public void getData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "com.dravidor.app.model.data");
        params.put("templateCode", mCate.templateType);
        params.put("modelCode", mCate.modelCode);
        params.put("relatedId", mCate.relatedId);
        if (StringUtils.isNotBlank(mLastId)) {
            params.put("lastId", mLastId);
        }
        params.put("maxnum", String.valueOf(MAX_NUM));
        params.put("subModelCode", mCate.subModelCode);
        GewaraJSONRequest<CategoryListModel> req = new GewaraJSONRequest<>(
                CategoryListModel.class, params, new Response.Listener<CategoryListModel>() {

            @Override
            public void onResponse(CategoryListModel response) {
                // Clears the busy flag before processing, so a later scroll to the end can request
                // the next page.
                mDataLoading = false;
                if (response != null && response.success()) {
                    setupData(response);
                }
            }

            @Override
            public void onStart() {
                mDataLoading = true;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                mDataLoading = false;
            }
        });
        CommonDataLoader.getInstance(this).startHttpLoader(req);
    }

    /**
     * Handles each category in the response. "modelHead" loads the cover image; any other category
     * updates the title, the cursor and the picture list.
     */
    private void setupData(CategoryListModel model) {
        if (model.data != null) {
            for (CategoryImp cate : model.data) {
                if ("modelHead".equalsIgnoreCase(cate.modelCode)) {
                    // The cover image arrives asynchronously. On arrival the real images are set,
                    // and the placeholders fade out over 500 ms and are then removed from layout.
                    CommonDataLoader.getInstance(this).startImageRequestWithoutSize(cate.headPic.picurl, new
                            BitmapListener() {

                        @Override
                        public void onResponse(Bitmap response) {
                            mBgReal.setImageBitmap(response);
                            mHeadReal.setImageBitmap(response);

                            ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
                            animator.setDuration(500);
                            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    float alpha = (Float) animation.getAnimatedValue();
                                    mBg.setAlpha(alpha);
                                    mHead.setAlpha(alpha);
                                    mBlurview.invalidate();
                                }
                            });

                            animator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    mBg.setVisibility(View.GONE);
                                    mHead.setVisibility(View.GONE);
                                }
                            });

                            animator.start();
                        }
                    });
                } else {
                    if (StringUtils.isBlank(mCate.modelName)) {
                        mCate.modelName = cate.modelName;
                        mParallaxTop.updateTitle(mCate.modelName);
                    }
                    List<Object> details = cate.dataDetail;
                    // Next cursor. A blank value marks the last page, so onLoadMore stops
                    // fetching.
                    mLastId = cate.lastid;
                    if (StringUtils.isBlank(mLastId)) {
                        mDataLoadFinished = true;
                    }

                    List<Picture> pictures = new ArrayList<>();
                    Picture picture;
                    for (Object item : details) {
                        picture = new Picture();
                        // Each item is cast to a LinkedHashMap and its keys are matched ignoring
                        // case; unknown keys are ignored. width and height must arrive as Double
                        // and are truncated to int, so 640.0 becomes 640. A null picdesc leaves
                        // the description unset.
                        LinkedHashMap<String, Object> map = (LinkedHashMap) item;
                        for (String key : map.keySet()) {
                            Object object = map.get(key);
                            if ("picurl".equalsIgnoreCase(key)) {
                                picture.setPictureUrl((String) object);
                            } else if ("width".equalsIgnoreCase(key)) {
                                picture.setWidth((int) ((Double) object).doubleValue());
                            } else if ("height".equalsIgnoreCase(key)) {
                                picture.setHeight((int) ((Double) object).doubleValue());
                            } else if ("picdesc".equalsIgnoreCase(key)) {
                                if (object != null) {
                                    picture.setDesc((String) object);
                                }
                            }
                        }
                        pictures.add(picture);
                    }

                    // An empty list means this is the first page to display, which needs the
                    // header spacer; otherwise the pictures are appended.
                    if (mGallery.getChildCount() > 0) {
                        appendData(pictures);
                    } else {
                        setupData(pictures, targetHeight);
                    }
                }
            }
        }
    }

    /**
     * First page: inserts a spacer, screen width by topheight, at index 0 so the pictures start
     * under the header. It then adds the pictures, sets the preview click handler and starts the
     * first image load. An empty page adds nothing, so the spacer waits for the first non-empty
     * page.
     */
    private void setupData(List<Picture> pictures, int topheight) {
        if (pictures == null || pictures.size() == 0) {
            return;
        }
        mGallery.addView(new View(this), 0, new ViewGroup.LayoutParams(SysUtil.getAbsoluteScreenWidth(this), topheight));

        mGallery.addChildView(pictures, topheight, true);
        mGallery.setOnItemClickListener(new GalleryListView.OnChildClickListener() {

            @Override
            public void OnItemClickListener(ImageView view, List<Picture> pictures, int position) {
                onCLickToPreview(view, pictures, position, true);
            }
        });
        mGallery.firstloadPicture();
    }

    private void appendData(List<Picture> pictures) {
        if (pictures == null || pictures.size() == 0) {
            return;
        }
        // Later pages are added with no top offset, then loadPicture is called with the current
        // child count and 10.
        mGallery.addChildView(pictures, 0, false);
        mGallery.loadPicture(mGallery.getChildCount(), 10);
    }

}
