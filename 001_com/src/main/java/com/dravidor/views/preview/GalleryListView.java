/*
 * Shows a list of pictures as a vertically scrolling grid of ImageViews, laid out in justified
 * rows of one, two or three images that fill the screen width, and loads each image lazily as it
 * nears the screen. addChildView turns Picture sizes into fixed child LayoutParams. onLayout
 * places the children from those params and derives the scroll limit MAXMOVE. firstloadPicture,
 * loadPicture and updateView start loaders for children still tagged as not loaded. Dragging is
 * handled in onTouchEvent and flinging through the GestureDetector and Scroller; both keep the
 * field move in step with the real scroll offset, and the scroll listener hears offset changes and
 * a near-end signal.
 */
package com.dravidor.views.preview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;

import com.dravidor.R;
import com.telmetor.bnf.model.Picture;
import com.telmetor.bnf.net.BitmapCache;
import com.telmetor.bnf.net.CommonDataLoader;
import com.telmetor.bnf.utils.ImageParamUtils;
import com.telmetor.bnf.utils.StringUtils;
import com.telmetor.bnf.utils.SysUtil;

import java.util.ArrayList;
import java.util.List;

public class GalleryListView extends ViewGroup implements
		GestureDetector.OnGestureListener {

	private Scroller					mScroller;
	/**
	 * Number of children to load at first show; onLayout and addChildView (when increment is true)
	 * both overwrite it, so whichever ran last decides what firstloadPicture loads.
	 */
	protected int						firstLoadToIndex	= 0;
	private OnChildClickListener		itemClickListener;											 //图片点击Listener
	/**
	 * Every picture handed to addChildView, in order; click callbacks pass indexes into this list.
	 */
	private List<Picture>				mPictures			= new ArrayList<Picture>();
	private OnScrollListener			mScrollListener;

	public interface OnChildClickListener {

		void OnItemClickListener(ImageView img, List<Picture> pictures, int index);
	}

	public interface OnScrollListener {

		void onScrolled(int y);

		void onScrollToEnd();
	}

	public GalleryListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public GalleryListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GalleryListView(Context context) {
		this(context, null);
	}

	private void init(Context context) {
		mContext = context;
		mScroller = new Scroller(context);
		detector = new GestureDetector(this);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public Scroller getScroller() {
		return mScroller;
	}

	@Override
	protected void onLayout(boolean changed, final int l, int t, int r, int b) {
		// Children are never measured; each is placed at the width and height stored in its
		// LayoutParams, left to right, and a row wraps once its running width passes the view
		// width minus 5, so rows whose widths sum to the screen width close exactly at their last
		// image.
		int childCount = getChildCount();
		int maxWidth = r - l;
		int childLeft = 0;
		int childTop = 0;
		for (int index = 0; index < childCount; index++) {
			final View child = getChildAt(index);
			LayoutParams lp = child.getLayoutParams();
			int width = lp.width;
			int height = lp.height;
			child.layout(childLeft, childTop, childLeft + width, childTop + height);
			// Remembers the last child whose top lies above the screen height, so firstloadPicture
			// covers what is visible on first show.
			if (index > 0 && childTop < SysUtil.getScreenHeight(mContext)) {
				firstLoadToIndex = index;
			}
			childLeft += width;
			if (childLeft > maxWidth - 5) {
				childLeft = 0;
				// The next row starts below the child that closed this one; all images in a row
				// share one height, so any of them gives the row height.
				childTop += height;
			}
		}
		// Maximum scroll offset is content height minus view height; e.g. rows ending at 3000 in a
		// 1800-high view give 1200.
		MAXMOVE = childTop - b + t;
	}

	public void firstloadPicture() {
		// Starts at child 1, like updateView; child 0 is never loaded by this class.
		loadPicture(1, 0 + firstLoadToIndex);
	}

	public void loadPicture(int start, int size) {
		int i = start;
		// The child count bounds the loop, so a size past the end is harmless. Only children whose
		// isload tag is false are touched: views without the tag are left alone, and a child is
		// marked loaded so it is never requested twice.
		while (i < start + size && i < getChildCount()) {
			View imageview = getChildAt(i);
			Object obj = imageview.getTag(R.id.posterview_tag_isload);
			if (obj != null && !(Boolean) obj) {
				String url = (String) imageview.getTag(R.id.posterview_tag_url);
				url = ImageParamUtils.getPicList(url);
				CommonDataLoader.getInstance(mContext).startImageLoader((ImageView) imageview, url);
				imageview.setTag(R.id.posterview_tag_isload, true);
				// The onlycache tag records offlineMode() at the moment the load starts.
				imageview.setTag(R.id.posterview_tag_onlycache, offlineMode());
				BitmapCache.addRes(url);
			}
			i++;
		}
	}

	private int getPictureSize() {
		return mPictures == null ? 0 : mPictures.size();
	}
	
	public void addChildView(List<Picture> pictures, int topHeight, boolean increment) {
		// Rows count as visible while their top is within the screen height minus topHeight.
		int viewMaxHeight = SysUtil.getAbsoluteScreenHeight(mContext) - topHeight;
		int allHeight = 0;
		int size = 1;
		int loadSize = 0;
		// Taken before appending, so the click indexes of the new views continue after the
		// pictures already held.
		int pictureSize = getPictureSize();
		if (mPictures != null && mPictures.size() != 0) {
			mPictures.addAll(pictures);
		} else {
			// With no pictures yet, the caller's list itself becomes mPictures, so later calls
			// append into that same list object.
			this.mPictures = pictures;
		}
		int index = 0;
		while (index < pictures.size()) {
			int width = SysUtil.getScreenWidth(mContext);
			Picture shareModel = pictures.get(index);
			// A picture with a blank URL gets no view; because click indexes come from the list
			// index, the other views still map to their own picture.
			if (!StringUtils.isNotBlank(shareModel.getPictureUrl())) {
				index += 1;
				continue;
			}
			int scale = 0;
			float pictureWH = (float) shareModel.getWidth() / (float) shareModel.getHeight();
			// A picture wider than 2:1, or the last one, fills a row alone at full width with
			// height = width / aspect; e.g. 1080 wide at 3:1 gives 360. Since the last picture
			// always lands here, index + 1 is in range in the pair branch below.
			if (pictureWH > 2 || index == pictures.size() - 1) {
				
				scale = (int) (width / pictureWH);
				
				
				ImageView imgview = new ImageView(mContext);
				imgview.setPadding(0, 1, 0, 1);
				addChildView(imgview, width, scale, shareModel.getPictureUrl());
				addOnClikListener(imgview, index + pictureSize);
				size++;
			} else {
				// Scales the next picture to this picture's height, then shrinks both so their
				// widths sum to the screen width. Example: screen 1080 with 800x600 and 600x600
				// gives rect2W 600, total 1400, scale1 1.296, widths 617 and 462+1=463, height
				// 462; 1080/462 is about 2.34, above 2, so they form a two-image row.
				Picture shareModel1 = pictures.get(index + 1);
				int rect2W = (int) ((float) shareModel.getHeight() / shareModel1.getHeight() * shareModel1
						.getWidth());
				int totalWidth = shareModel.getWidth() + rect2W;
				float scale1 = (float) totalWidth / (float) width;
				int rect1NewW = (int) (shareModel.getWidth() / scale1);
				// The +1 offsets truncation so the row width reaches the wrap threshold in
				// onLayout.
				int rect2NewW = (int) (rect2W / scale1) + 1;
				int rect1NewH = scale = (int) (rect1NewW / pictureWH);
				float showPictureWH = (float) width / scale;
				
				// A pair still narrower than 2:1 would be too tall, so a third picture joins
				// unless these two are the last; that check keeps index + 2 in range below.
				if (showPictureWH > 2 || index == pictures.size() - 2) {

					ImageView imgview = new ImageView(mContext);
					imgview.setPadding(0, 1, 1, 1);
					imgview.setScaleType(ImageView.ScaleType.FIT_XY);
					addChildView(imgview, rect1NewW, scale, shareModel.getPictureUrl());
					
					
					ImageView imgview1 = new ImageView(mContext);
					imgview1.setPadding(1, 1, 0, 1);
					addChildView(imgview1, rect2NewW, scale, shareModel1.getPictureUrl());
					
					addOnClikListener(imgview, index + pictureSize);
					addOnClikListener(imgview1, index + 1 + pictureSize);
					
					// 比重增长为2
					index += 1;
					size += 2;
				}else{
					// The third picture is scaled to the pair's height and appended, then the
					// whole row is shrunk by (width + rect3W) / width to fit the screen again,
					// with all three taking the height computed from the first picture's new
					// width.
					Picture shareModel2 = pictures.get(index + 2);
					int rect3W = (int) ((float) rect1NewH / shareModel2.getHeight() * shareModel2
							.getWidth());
					int totalWidth1 = width + rect3W;
					float scale2 = (float) totalWidth1 / (float) width;
					int rect1NewW1 = (int) (rect1NewW / scale2);
					scale = (int) (rect1NewW1 / pictureWH);
					
					
					ImageView imgview = new ImageView(mContext);
					imgview.setPadding(0, 1, 1, 1);
					addChildView(imgview, rect1NewW1, scale, shareModel.getPictureUrl());
					
					ImageView imgview1 = new ImageView(mContext);
					imgview1.setPadding(1, 1, 1, 1);
					addChildView(imgview1, (int) (rect2NewW / scale2), scale, shareModel1.getPictureUrl());
					
					ImageView imgview2 = new ImageView(mContext);
					imgview2.setPadding(1, 1, 0, 1);
					addChildView(imgview2, (int) (rect3W / scale2) + 1, scale, shareModel2.getPictureUrl());
					

					addOnClikListener(imgview, index + pictureSize);
					addOnClikListener(imgview1, index + 1 + pictureSize);
					addOnClikListener(imgview2, index + 2 + pictureSize);
					
					// 比重增长为3
					index += 2;
					size += 3;
				}
			}
			// allHeight sums row heights; loadSize keeps the view count while the row just added
			// began within viewMaxHeight, that is while allHeight - scale <= viewMaxHeight.
			if (increment) {
				allHeight += scale;
				if (allHeight <= viewMaxHeight + scale) {
					loadSize = size;
				}
			}
			index += 1;
		}
		if (increment && loadSize > 0) {
			firstLoadToIndex = loadSize;
		}
	}
	
	private void addOnClikListener(final ImageView view, final int selectIndex){
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// selectIndex was fixed when the view was created and indexes mPictures, which may
				// have grown since; the listener gets the tapped view and the whole list.
				if (itemClickListener != null) {
					itemClickListener.OnItemClickListener(view, mPictures, selectIndex);
				}
			}
		});
	}
	
	/**
	 * Every picture view starts with a placeholder and isload false; loadPicture and updateView
	 * act only on views carrying these tags.
	 */
	private void addChildView(final ImageView imgview, final int w, final int h, String imgUrl){
		imgview.setImageResource(R.drawable.bk_default);
		imgview.setScaleType(ImageView.ScaleType.FIT_XY);
		imgview.setTag(R.id.posterview_tag_url, imgUrl);
		imgview.setTag(R.id.posterview_tag_isload, false);
		addView(imgview, new LayoutParams(w, h));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are not measured; the view takes the size its parent offers.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = measureWidth(widthMeasureSpec);
		int height = measureHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	/**
	 * 测量宽度
	 */
	private int measureWidth(int measureSpec) {
		// EXACTLY and AT_MOST both yield the offered size; UNSPECIFIED yields 0. measureHeight
		// works the same way.
		int defaultW = 0;
		int measureSpecMode = MeasureSpec.getMode(measureSpec);
		int measureSpecSize = MeasureSpec.getSize(measureSpec);
		switch (measureSpecMode) {
		case MeasureSpec.EXACTLY:
		case MeasureSpec.AT_MOST:
			defaultW = measureSpecSize;
			break;
		}
		return defaultW;
	}

	/**
	 * 测量高度
	 */
	private int measureHeight(int measureSpec) {
		int defaultH = 0;
		int measureSpecMode = MeasureSpec.getMode(measureSpec);
		int measureSpecSize = MeasureSpec.getSize(measureSpec);
		switch (measureSpecMode) {
		case MeasureSpec.EXACTLY:
		case MeasureSpec.AT_MOST:
			defaultH = measureSpecSize;
			break;
		}
		return defaultH;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true lets the GestureDetector go on to report scroll and fling for this
		// gesture.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Flings only while no excess offset is pending. Velocity is negated because a finger
		// moving up (negative velocityY) must raise the offset; the target is clamped to
		// 0..MAXMOVE, and move jumps to it at once while computeScroll animates the real offset.
		if (up_excess_move == 0 && down_excess_move == 0) {
			mScroller.fling(0, move, 0, -(int) velocityY, 0, 0, 0, MAXMOVE);
			move = mScroller.getFinalY();
			computeScroll();
			// 慣性滑動時，等同scrollend
			new CountDownTimer(mScroller.getDuration(), mScroller.getDuration()) {

				@Override
				public void onTick(long millisUntilFinished) {

				}

				@Override
				public void onFinish() {
					// The timer's only tick is its finish after the fling's duration, so images
					// load and the end check runs for the settled position.
					updateView();
					loadMore();
				}
			}.start();
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Loads images on every drag step, not only when the drag ends.
		updateView();
		return false;
	}

	protected void updateView() {
		int childCount = getChildCount();
		try {
			// First pass loads each unloaded child whose top on screen is above the screen bottom,
			// including ones already scrolled past, and keeps the last index it loaded in
			// childCount.
			for (int index = 1; index < getChildCount(); index++) {
				final View imageview = getChildAt(index);
				int[] location = { 0, 0 };
				imageview.getLocationOnScreen(location);
				Object obj = imageview.getTag(R.id.posterview_tag_isload);
				if (location[1] < SysUtil.getScreenHeight(mContext) && obj != null
						&& !(Boolean) obj) {
					String url = (String) imageview.getTag(R.id.posterview_tag_url);
					url = ImageParamUtils.getPicList(url);
					CommonDataLoader.getInstance(mContext).startImageLoader((ImageView) imageview, url);
					imageview.setTag(R.id.posterview_tag_isload, true);
					imageview.setTag(R.id.posterview_tag_onlycache, offlineMode());
					BitmapCache.addRes(url);
					childCount = index;
				}
			}
			// Then prefetches after that index: the range holds 6 indexes starting with the one
			// just loaded, so at most 5 new loads; e.g. last loaded 8 gives 9 to 13. If the first
			// pass loaded nothing, childCount is still the child count and this pass does nothing.
			for (int index = childCount; index < childCount + 6 && index < getChildCount(); index++) {
				final View imageview = getChildAt(index);
				Object obj = imageview.getTag(R.id.posterview_tag_isload);
				if (obj != null && !(Boolean) obj) {
					String url = (String) imageview.getTag(R.id.posterview_tag_url);
					url = ImageParamUtils.getPicList(url);
					CommonDataLoader.getInstance(mContext).startImageLoader((ImageView) imageview, url);
					imageview.setTag(R.id.posterview_tag_isload, true);
					imageview.setTag(R.id.posterview_tag_onlycache, offlineMode());
					BitmapCache.addRes(url);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Subclasses can override this; its result goes into each view's onlycache tag when that
	 * view's load starts.
	 */
	protected boolean offlineMode() {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void computeScroll() {
		// On each frame while the scroller runs, moves to its current offset and invalidates so
		// this is called again on the next frame.
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			scrollTo(0, y);
			invalidate();

			if (mScrollListener != null) {
				mScrollListener.onScrolled(y);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final float y = ev.getY();
		boolean intercept = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			mLastMotionY = y;
			// A down that arrives during a fling is intercepted at once, so the touch stops the
			// fling instead of clicking a child.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			final int yDiff = (int) Math.abs(y - mLastMotionY);
			// Only a vertical move past the touch slop takes the gesture from children; shorter
			// moves leave taps to the ImageView click listeners.
			boolean yMoved = yDiff > mTouchSlop;
			if (yMoved) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		}
		intercept = mTouchState == TOUCH_STATE_REST ? false : true;
		return intercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops a running fling and resyncs move, which onFling had already set to the fling's
			// final offset.
			if (!mScroller.isFinished()) {
				mScroller.forceFinished(true);
				move = mScroller.getCurrY();
			}
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_UP:
			if (up_excess_move > 0) {
				animPullView(up_excess_move);// 弹回去
				invalidate();
			}
			if (down_excess_move > 0) {
				animPullView(-down_excess_move);// 弹回去
				invalidate();
			}
			mTouchState = TOUCH_STATE_REST;
			// Every finger lift checks for the near-end callback.
			loadMore();
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 1) {
				// Positive deltaY means the finger moved up, which scrolls the content further
				// down.
				int deltaY = (int) (mLastMotionY - y);
				mLastMotionY = y;
				if (deltaY < 0) {// 向上划
					if (up_excess_move == 0) {
						if (move <= 0) {
							if (move == 0) {
								// No more...
							}
						} else {
							// Clamps so move never goes below 0; e.g. move 30 and deltaY -50 gives
							// -30, landing at the top.
							deltaY = Math.max(-move, deltaY);
							move += deltaY;
							scrollBy(0, deltaY);
						}
					} else if (up_excess_move > 0) {
						if (up_excess_move >= -deltaY) {
							up_excess_move += deltaY;
							scrollBy(0, deltaY);
						} else {
							up_excess_move = 0;
							scrollBy(0, -up_excess_move);
						}
					}
				} else if (deltaY > 0) {// 向下划
					if (down_excess_move == 0) {
						if (MAXMOVE - move > 0) {
							// Clamps so move never passes MAXMOVE.
							deltaY = Math.min(MAXMOVE - move, deltaY);
							move += deltaY;
							scrollBy(0, deltaY);
						} else if (MAXMOVE - move == 0) {
							if (up_excess_move <= 100) {
							} else {
							}
						}
					} else if (down_excess_move > 0) {
						if (down_excess_move < deltaY) {
						} else {
						}
					}
				}
				if (mScrollListener != null) {
					// Reports the real scroll offset after every single-pointer move.
					mScrollListener.onScrolled(getScrollY());
				}
			}

			break;
		default:
			break;
		}
		// The detector sees every event, so onScroll and onFling fire alongside the manual
		// dragging above.
		return detector.onTouchEvent(event);
	}

	private void loadMore() {
		// Fires when move is within 200 pixels of MAXMOVE on either side; e.g. MAXMOVE 5000 and
		// move 4850 differ by 150, so it fires, and it fires again on each lift or fling end while
		// there.
		if (Math.abs(MAXMOVE - move) <= 200) {
			if (mScrollListener != null) {
				mScrollListener.onScrollToEnd();
			}
		}
	}

	/**
	 * Animates the scroll offset from excess_move to 0 over 300 ms through scrollTo and notifies
	 * the listener each frame; both excess counters are cleared only when the animation ends.
	 */
	private void animPullView(int excess_move) {
		ValueAnimator anim = ValueAnimator.ofFloat(excess_move, 0);
		anim.setDuration(300L);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {

				float val = ((Float) animation.getAnimatedValue()).floatValue();

				scrollTo(0, (int) val);

				if (mScrollListener != null) {
					mScrollListener.onScrolled((int) val);
				}
			}
		});
		anim.addListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) {
				down_excess_move = 0;
				up_excess_move = 0;
			}
		});
		anim.start();
	}

	public void setOnItemClickListener(OnChildClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void onDestroy() {
		removeAllViews();
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mScrollListener = listener;
	}

	private static final int	TOUCH_STATE_REST		= 0;					//触摸状态
	private static final int	TOUCH_STATE_SCROLLING	= 1;					//拖动状态
	private int					mTouchState				= TOUCH_STATE_REST;
	private int					mTouchSlop;										//移动的最小距离
	private float				mLastMotionY;
	/**
	 * Scroll offset kept in step with scrollBy and the Scroller, within 0..MAXMOVE.
	 */
	public int					move					= 0;					// 滚动容器视图内容
	private GestureDetector		detector;										//手势识别
	/**
	 * Upper bound for move; this default holds only until the first onLayout replaces it.
	 */
	int					MAXMOVE					= 20000;
	int					up_excess_move			= 0;
	int					down_excess_move		= 0;
	private Context		mContext;
}
