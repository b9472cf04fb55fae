/*
 * A full-screen favourites panel that lists goods pages from the server in a vertical RecyclerView
 * and loads more as the user scrolls to the end. Control runs from reload or the scroll listener
 * through onLoadMore, which is guarded by mDataLoading, to getData, whose response reaches
 * setupData. setupData grows the from offset, updates the title count and appends into goodsItems,
 * the list the adapter reads. init must be called to wire the back button and scroll paging.
 */
package com.dravidor.usercenter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravidor.R;
import com.dravidor.activity.WapActivity;
import com.dravidor.model.GoodsFavorListModel;
import com.dravidor.model.GoodsItem;
import com.dravidor.net.GewaraJSONRequest;
import com.telmetor.bnf.net.CommonDataLoader;
import com.telmetor.bnf.utils.SysUtil;
import com.telmetor.bnf.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CollectionsLayout extends FrameLayout {

	private TextView mTitle;
	private View mBack;
	private RecyclerView mRecyclerView;
	private LinearLayoutManager mLayoutManager;
	private CollectionAdapter mAdapter;
	private List<GoodsItem> goodsItems;
	private String mLastId = "";
	/**
	 * Number of items received so far; it is sent as the from offset of the next page and shown in
	 * the title, and reload resets it to 0.
	 */
	private int from = 0;
	/**
	 * A page with fewer items than this is taken as the last one.
	 */
	private final static int MAX_NUM = 10;
	/**
	 * Set once the last page has arrived; it stops scroll-triggered loading until reload clears
	 * it.
	 */
	private boolean mDataLoadFinished = false;
	private Context mContext;

	public CollectionsLayout(Context context) {
		this(context, null);
	}

	public CollectionsLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CollectionsLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.layout_collections, this);
		mTitle = (TextView) findViewById(R.id.topbar_title);
		mBack = findViewById(R.id.topbar_back);
		mRecyclerView = (RecyclerView) findViewById(R.id.collections_list);
		mRecyclerView.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(context);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(mLayoutManager);
		
		mTitle.setText("收藏夹");
	}

	/**
	 * Call once after construction: pads the top by the status bar height, wires the back button
	 * when l is given, and installs the listener that drives paging.
	 */
	public void init(OnClickListener l) {
		int statusBarHeight = SysUtil.getStatusHeight(mContext);
		if (statusBarHeight > 0) {
			setPadding(0, statusBarHeight, 0, 0);
		}

		if (l != null) {
			mBack.setOnClickListener(l);
		}

		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				// Loads the next page only once scrolling stops with the last adapter row visible;
				// e.g. with 10 rows, position 9 must be visible.
				if (!mDataLoadFinished && mAdapter != null) {
					if (newState == RecyclerView.SCROLL_STATE_IDLE
							&& mLayoutManager.findLastVisibleItemPosition() == mAdapter
									.getItemCount() - 1) {
						onLoadMore();
					}
				}
			}
		});
	}

	/**
	 * True from the start of a request until its response or error callback, so onLoadMore and
	 * reload do nothing meanwhile and at most one page request is in flight.
	 */
	private boolean mDataLoading = false;

	private void onLoadMore() {
		if (!mDataLoading) {
			mDataLoading = true;
			getData();
		}
	}

	/**
	 * Lists the favourites afresh from the first page, unless a page is still loading.
	 */
	public void reload() {
		if (!mDataLoading) {
			from = 0;
			mDataLoadFinished = false;
			mTitle.setText("收藏夹");
			if (mAdapter != null) {
				// Clears the adapter's list in place so the adapter keeps reading the same list
				// object.
				goodsItems.clear();
				mAdapter.notifyDataSetChanged();
			}
			onLoadMore();
		}
	}

	public void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "com.dravidor.goods.favoritesGoodsList");
		params.put("from", from + "");
		GewaraJSONRequest<GoodsFavorListModel> request = new GewaraJSONRequest<GoodsFavorListModel>(
				GoodsFavorListModel.class, params,
				new Response.Listener<GoodsFavorListModel>() {
					@Override
					public void onResponse(GoodsFavorListModel response) {
						// Cleared in both callbacks so a failed request does not block later
						// loads.
						mDataLoading = false;
						if (response.success()) {
							setupData(response);
						} else {
							Utils.showToast(mContext, response.errormsg);
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						mDataLoading = false;
					}

					@Override
					public void onStart() {
					}
				});
		CommonDataLoader.getInstance(mContext).startCacheLoader("", request,
				true);
	}

	/**
	 * A null data block ends paging without touching the list or title. Otherwise the page size is
	 * added to from; e.g. pages of 10 then 4 items give titles with 10 and then 14, and the 4-item
	 * page marks loading finished.
	 */
	public void setupData(GoodsFavorListModel model) {
		if (model.data == null) {
			mDataLoadFinished = true;
			return;
		}
		List<GoodsItem> goods = model.getGoodsList();
		from += goods.size();
		mTitle.setText("收藏夹 (" + from +")");
		if (goods.size() < MAX_NUM)
			mDataLoadFinished = true;
		// On the first page the adapter is created and the model's own list becomes the backing
		// list; later pages are appended to it and the adapter is told to redraw.
		if (mAdapter == null) {
			if (goods != null)
				goodsItems = goods;
			mAdapter = new CollectionAdapter();
			mRecyclerView.setAdapter(mAdapter);
		} else {
			if (goodsItems == null)
				goodsItems = new ArrayList<GoodsItem>();
			if (goods != null) {
				goodsItems.addAll(goods);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	class CollectionHolder extends RecyclerView.ViewHolder {
		private ImageView mLogo;
		private TextView mTitle;
		private TextView mDes;
		private TextView mOperator;

		public CollectionHolder(View itemView) {
			super(itemView);
			mLogo = (ImageView) itemView.findViewById(R.id.goods_logo);
			mDes = (TextView) itemView.findViewById(R.id.goods_des);
			mOperator = (TextView) itemView.findViewById(R.id.goods_operator);
			mTitle = (TextView) itemView.findViewById(R.id.goods_title);
		}

		/**
		 * Fills one row from item; tapping the operator text opens WapActivity on goodsURL with
		 * WEB_POST set.
		 */
		public void init(final GoodsItem item) {
			CommonDataLoader.getInstance(getContext()).startImageLoaderWithDefaultImg(mLogo, item.picurl);
			mTitle.setText(item.tlTitle);
			mDes.setText(item.tlDesc);
			mOperator.setText(item.goodstypedesc);
			mOperator.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, WapActivity.class);
					intent.putExtra("WEB_URL", item.goodsURL);
					intent.putExtra("WEB_POST", true);
					mContext.startActivity(intent);
				}
			});
		}
	}

	class CollectionAdapter extends RecyclerView.Adapter<CollectionHolder> {

		private CollectionAdapter() {
		}

		@Override
		public CollectionHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			View cv = LayoutInflater.from(getContext()).inflate(
					R.layout.item_collection, parent, false);
			return new CollectionHolder(cv);
		}

		@Override
		public void onBindViewHolder(CollectionHolder holder, int position) {
			holder.init(getItem(position));
		}

		private GoodsItem getItem(int position) {
			return goodsItems.get(position);
		}

		@Override
		public int getItemCount() {
			// Zero rows until the first page arrives.
			return goodsItems == null ? 0 : goodsItems.size();
		}
	}
}
