/*
 * Shows a paged list for the category passed in the intent, under a collapsing header whose
 * blurred layers follow the scroll position. Pages of up to MAX_NUM items are requested through
 * exeHttpRequest. setupData splits each response into a header-image entry and content entries,
 * appends the content to mContent, and creates or refreshes the adapter. The scroll listener sums
 * dy into totalHeight and uses it to move the title, the blur views and the mask. Reaching the
 * last item while idle triggers the next page. Adapter position 0 is a blank spacer; later
 * positions show mContent items through layouts from PluginLoader.
 */
package com.dravidor.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravidor.BaseActivity;
import com.dravidor.R;
import com.dravidor.model.CategoryImp;
import com.dravidor.model.CategoryListModel;
import com.dravidor.views.BlurringView;
import com.dravidor.views.CustomRecyclerView;
import com.dravidor.views.ParallaxListTopBarLayout;
import com.telmetor.bnf.dl.DLLayout;
import com.telmetor.bnf.dl.IPositionListener;
import com.telmetor.bnf.dl.IPositionManager;
import com.telmetor.bnf.model.CategorySimple;
import com.telmetor.bnf.net.BitmapListener;
import com.telmetor.bnf.net.CommonDataLoader;
import com.telmetor.bnf.utils.StringUtils;
import com.telmetor.bnf.utils.SysUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryListActivity extends BaseActivity implements IPositionManager{
	public static final String CATEGORY = "CATEGORY";
	/**
	 * Page size, sent as the "maxnum" request parameter.
	 */
	private static final int MAX_NUM = 10;
	private ImageView mBg;
	private ImageView mHead;
	private ImageView mHeadReal;
	private ImageView mBgReal;
	private CategoryAdapter mAdapter;
	private LinearLayoutManager mLayoutManager;
	private PluginLoader mPluginManager;
	private List<Object> mContent;
	/**
	 * Set once a response has null data or a blank lastid; after that, scrolling to the end no
	 * longer requests pages.
	 */
	private boolean mDataLoadFinished = false;
	private boolean mDataLoading = false;
	/**
	 * Paging cursor from the last response; while blank, the request omits "lastId" and so asks
	 * for the first page.
	 */
	private String mLastId = "";
	private CategorySimple mCate;
	/**
	 * Highest adapter position bound so far; only positions above it count as new, so a view is
	 * registered and animated the first time its position appears, not when it is rebound on
	 * scrolling back.
	 */
	private int mLastIndex = -1;
	
	private int mItemMargin = 0;
	
	private int mLastScrollY = 0;
	private CustomRecyclerView mRecyclerView;
	
	private View mBlurMask;
	private BlurringView mBlurview;
	private BlurringView mBlurTop;
	private int statusHeight = 0;
	private int topbarheight = 200;
	private ParallaxListTopBarLayout mParallaxTop;
	/**
	 * Scroll offset kept by summing every dy, because RecyclerView does not report an absolute
	 * offset; it stays right only if every scroll event reaches the listener.
	 */
	private int totalHeight = 0;
	private int targetHeight;
	
	/**
	 * True until the list's end callback clears it; while true, new items get a staggered start
	 * delay.
	 */
	private boolean autoAnim = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_category_list);
		mPluginManager=PluginLoader.getmInstance(this);

		mCate = (CategorySimple) getIntent().getSerializableExtra(CATEGORY);
		mBg = (ImageView) findViewById(R.id.bg);
		mHead = (ImageView) findViewById(R.id.detail_header);
		mBgReal = (ImageView) findViewById(R.id.bg_real);
		mHeadReal = (ImageView) findViewById(R.id.detail_header_real);
		mBlurMask = findViewById(R.id.blur_mask);

		mRecyclerView = (CustomRecyclerView) findViewById(R.id.detail_list);
		mRecyclerView.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(this);
		mLayoutManager.setOrientation(OrientationHelper.VERTICAL);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Example with targetHeight 600, topbarheight 150 and statusHeight 50 (threshold
				// 400): at scrollY 200, the title offset is 200, blur_top alpha 0.5, blur_bg moves
				// to 400 and the mask to -200 with alpha 0.5. At scrollY 700, the title stops at
				// 400, alpha is 1, blur_bg sits at 0 and the mask moves to -600 with alpha 0.
				totalHeight = totalHeight + dy;
				int scrollY = totalHeight;
				if (scrollY != mLastScrollY) {
					mLastScrollY = scrollY;

					if (scrollY >= targetHeight - topbarheight - statusHeight) {
						mParallaxTop.updateTitleOffset(targetHeight - topbarheight - statusHeight);
					} else {
						mParallaxTop.updateTitleOffset(scrollY);
					}

					int tempScrollY = targetHeight - scrollY;
					mBlurview.setTranslationY(tempScrollY < 0 ? 0 : tempScrollY);
					mBlurview.invalidate();

					mBlurTop.setTranslationY(-scrollY);
					float alpha = scrollY > targetHeight - topbarheight - statusHeight ? 1 : (scrollY * 1f) / (targetHeight - topbarheight - statusHeight);
					mBlurTop.setAlpha(alpha);
					mBlurTop.invalidate();

					mBlurMask.setTranslationY(tempScrollY < 0 ? -targetHeight : -scrollY);
					mBlurMask.setAlpha(1 - alpha);
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// Loads more only when scrolling has stopped with the last adapter item visible
				// and more pages remain; onLoadMore also drops the call if a request is already
				// running.
				if (!mDataLoadFinished && mAdapter != null && newState == RecyclerView.SCROLL_STATE_IDLE && mLayoutManager.findLastVisibleItemPosition() == mAdapter.getItemCount() - 1) {
					onLoadMore();
				}
			}
		});

		mBlurview = (BlurringView) findViewById(R.id.blur_bg);
		View bg = findViewById(R.id.bg_layout);
		mBlurview.setBlurredView(bg);
		mBlurTop = (BlurringView) findViewById(R.id.blur_top);
		mBlurTop.setBlurredView(bg);
		mParallaxTop = (ParallaxListTopBarLayout) findViewById(R.id.parallax_topbar);

		//初始化CustomRecyclerView
		statusHeight = SysUtil.getStatusHeight(this);
		topbarheight = getResources().getDimensionPixelOffset(R.dimen.actionbar_height);
		targetHeight = getResources().getDimensionPixelOffset(R.dimen.category_list_head_height);
		// The top padding keeps the list below the status bar and top bar; the blank head row
		// makes up the rest of the header height.
		mRecyclerView.setPadding(0, getPadding(), 0, 0);
		((RelativeLayout.LayoutParams) mParallaxTop.getLayoutParams()).height = targetHeight;
		mParallaxTop.setTopbarHeight(topbarheight);
		mParallaxTop.updateTitle(mCate.modelName);
		mBlurview.setTranslationY(targetHeight);
		((RelativeLayout.LayoutParams) mBlurTop.getLayoutParams()).height = targetHeight;
		((RelativeLayout.LayoutParams) mBlurMask.getLayoutParams()).height = targetHeight;

		mRecyclerView.setITimerResetCallback(new CustomRecyclerView.IAutoAnimEndCallback() {
			@Override
			public void end() {
				if(mAdapter != null && autoAnim)
				{
					autoAnim = false;
				}
			}
		});
		mBlurMask.setAlpha(1);
		mBlurTop.setAlpha(0);
		mItemMargin = getResources().getDimensionPixelOffset(R.dimen.scroll_item_margin);
		// Requests the first page; mLastId is still empty here.
		getData();
	}

	/**
	 * mDataLoading is set before the request so that a second idle event arriving before onStart
	 * runs cannot start a duplicate request.
	 */
	private void onLoadMore(){
		if(!mDataLoading){
			mDataLoading = true;
			getData();
		}
	}

	@Override
	public void add(IPositionListener iPositionListener) {

	}

	@Override
	public void remove(IPositionListener iPositionListener) {

	}

	@Override
	public void listener(int i) {

	}

	private int getPadding() {
		return topbarheight + statusHeight;
	}

	/**
	 * The callbacks clear mDataLoading after a response or an error, so a failed page is asked for
	 * again on the next idle scroll to the end with the same lastId.
	 */
	public void getData(){
		HashMap<String,String> params=new HashMap<>();
		params.put("method", "com.dravidor.app.model.data");
		params.put("templateCode", mCate.templateType);
		params.put("modelCode", mCate.modelCode);
		params.put("relatedId", mCate.relatedId);
		if(StringUtils.isNotBlank(mLastId)){
			params.put("lastId", mLastId);
		}
		params.put("maxnum", MAX_NUM + "");
		params.put("subModelCode", mCate.subModelCode);
		exeHttpRequest(params, CategoryListModel.class, null, new Response.Listener<CategoryListModel>() {
			@Override
			public void onResponse(CategoryListModel model) {
				mDataLoading = false;
				// A null or unsuccessful model leaves the list and the paging state unchanged.
				if(model != null && model.success()){
					setupData(model);
				}
			}

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				mDataLoading = false;
			}

			@Override
			public void onStart() {
				mDataLoading = true;
			}
		});
	}

	public void setupData(CategoryListModel model){
		//数据载入完毕
		if(model.data == null){
			mDataLoadFinished = true;
			return;
		}
		List<Object> content = null;
		for(CategoryImp c : model.data){
			// The head image is loaded only while no adapter exists, which means on the first
			// page. The real views get the bitmap, the placeholder views fade out over 500 ms and
			// then become GONE, and blur_bg is redrawn on each frame because it blurs the layout
			// that holds them.
			if("modelHead".equalsIgnoreCase(c.modelCode)){
				if(mAdapter == null) {
					CommonDataLoader.getInstance(CategoryListActivity.this).startImageRequestWithoutSize(c.headPic.picurl, new BitmapListener() {
						@Override
						public void onResponse(Bitmap bitmap) {
							mBgReal.setImageBitmap(bitmap);
							mHeadReal.setImageBitmap(bitmap);

							ValueAnimator a = ValueAnimator.ofFloat(1, 0);
							a.setDuration(500);
							a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
								@Override
								public void onAnimationUpdate(ValueAnimator valueAnimator) {
									float v = (Float)valueAnimator.getAnimatedValue();
									mBg.setAlpha(v);
									mHead.setAlpha(v);
									mBlurview.invalidate();
								}
							});
							a.addListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									mBg.setVisibility(View.GONE);
									mHead.setVisibility(View.GONE);
								}
							});
							a.start();
						}
					});
				}
			} else {
				// If the intent gave no launchclass, it is taken from the first content entry.
				// onCreateViewHolder needs it to choose the plugin layout, and the adapter is
				// created only after this loop.
				if(StringUtils.isBlank(mCate.launchclass)){
					mCate.launchclass = c.launchclass;
					mCate.modelName = c.modelName;
					mParallaxTop.updateTitle(mCate.modelName);
				}

				// If several content entries arrive, the last one supplies both the items and the
				// cursor.
				content = c.dataDetail;
				mLastId = c.lastid;
				if(StringUtils.isBlank(mLastId)){
					mDataLoadFinished = true;
				}
			}
		}
		// On the first page, the response list becomes mContent; if it was null, mContent stays
		// null and the adapter shows no rows, not even the head spacer. Later pages are appended
		// and the whole list is refreshed.
		if(mAdapter == null){
			if(content != null){
				mContent = content;
			}
			mAdapter = new CategoryAdapter(this);
			mRecyclerView.setAdapter(mAdapter);
		} else {
			if(mContent == null){
				mContent = new ArrayList<>();
			}
			if(content != null){
				mContent.addAll(content);
				mAdapter.notifyDataSetChanged();
			}
		}
	}


	class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private static final int TYPE_HEAD = 1;
		private static final int TYPE_CONTENT = 2;
		private Context context;
		public CategoryAdapter(Context context){
			this.context = context;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// A view type other than the two constants leaves the holder null.
			RecyclerView.ViewHolder holder = null;
			switch (viewType){
				case TYPE_HEAD:{
					View root = LayoutInflater.from(context).inflate(R.layout.layout_item,parent,false);
					holder = new BlankHeadHolder(root);
					break;
				}
				case TYPE_CONTENT:{
					RelativeLayout root = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_item,parent,false);
					// The plugin layout may be null; the holder keeps the null view, and init then
					// does nothing.
					DLLayout v = mPluginManager.inflatePluginLayout(context, mCate.modelCode, mCate.launchclass, false);
					if(v != null){
						root.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					}
					holder = new VideoHolder(root, v);
					break;
				}
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder root, int position) {
			if(root == null){
				return;
			}
			if(root instanceof VideoHolder){
				boolean isNew;
				if(position > mLastIndex){
					isNew = true;
					mLastIndex = position;
				} else {
					isNew = false;
				}
				((VideoHolder)root).init(getData(position), isNew, autoAnim ? (position -1) * 200 : 0);
				// Only the last row gets the bottom margin; other rows are reset to zero because
				// holders are reused for different positions.
				if(position == getItemCount() - 1)
				{
					((VideoHolder)root).setPadding(true);
				}
				else
				{
					((VideoHolder)root).setPadding(false);
				}
			}
			else if(root instanceof BlankHeadHolder)
			{
				((BlankHeadHolder) root).init();
			}
		}

		public Object getData(int pos){
			// Position 0 is the head spacer, so content is shifted by one; for example, position 1
			// reads mContent index 0.
			if(mContent != null && pos >=0 && pos != 0){
				return mContent.get(pos - 1);
			}
			return null;
		}
		@Override
		public int getItemCount() {
			// The extra row is the head spacer.
			return mContent == null ? 0 :  mContent.size() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? TYPE_HEAD : TYPE_CONTENT;
		}
	}

	class VideoHolder extends RecyclerView.ViewHolder{
		private View mRoot;
		private DLLayout mView;

		public VideoHolder(View itemView, DLLayout v) {
			super(itemView);
			this.mRoot = itemView;
			this.mView = v;
		}

		public void init(Object data, boolean isNew, int delay){
			if (mView != null) {
				if(isNew){
					mView.registToManager(CategoryListActivity.this);
				}
				mView.setOnHostClickListener(CategoryListActivity.this);
				mView.fillData(data);
				if(isNew){
					mView.notifyAnim(delay);
				}
			}
		}

		public void setPadding(boolean needSetBottom){
			mRoot.setPadding(0, 0, 0, needSetBottom ? mItemMargin : 0);
		}
	}

	class BlankHeadHolder extends RecyclerView.ViewHolder{
		private ViewGroup mRoot;

		public BlankHeadHolder(View itemView){
			super(itemView);
			mRoot = (ViewGroup)itemView;
		}

		public void init(){
			View v = new View(CategoryListActivity.this);
			// Height is the header height minus the list padding. For example, 600 − (150 + 50)
			// gives 400, so with the 200 px top padding the first content row starts at 600, just
			// below the header.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.category_list_head_height) - getPadding());
			mRoot.addView(v, lp);
		}
	}
}
