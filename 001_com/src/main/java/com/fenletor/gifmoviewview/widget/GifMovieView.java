package com.fenletor.gifmoviewview.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravidor.R;
import com.telmetor.bnf.net.BitmapListener;
import com.telmetor.bnf.net.CommonDataLoader;
import com.telmetor.bnf.utils.ImageParamUtils;
import com.telmetor.bnf.utils.Utils;

/**
 * Shows a Movie or, failing that, a Bitmap, scaled and centred; with neither, it fills light gray.
 */
public class GifMovieView extends View {
	private static final int DEFAULT_MOVIEW_DURATION = 1000;
	private static final String TAG = "GifMovie";

	private int duration = DEFAULT_MOVIEW_DURATION;
	private boolean isFixedSize = false;
	private int minHeight = 0;
	private int resizeHeight = 0;
	private Bitmap mBitmap;
	private Movie mMovie;
	private long mMovieStart;
	private int mCurrentAnimationTime = 0;
	private float mLeft;
	private float mTop;
	private float mScale;
	private int mMeasuredMovieWidth;
	private int mMeasuredMovieHeight;
	private volatile boolean mPaused = false;
	private boolean mVisible = true;
	private PaintFlagsDrawFilter pfd;
	private boolean mDrawBg = true;
	private String url;
	private boolean isGif = false;
	private IGifLoadingListener mListener;
	private boolean upSize = true;
	public static interface IGifLoadingListener {
		public void onSuccess();

		public void onFail();
		public void onStart();
	}

	/**
	 * Id of a resouce gif.
	 */
	private int mMovieResourceId;

	public GifMovieView(Context context) {
		this(context, null);
	}

	public GifMovieView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.gifMoviewViewStyle);
	}

	public GifMovieView(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setViewAttributes(context, attrs, defStyle);
	}

	/**
	 * Sets view attributes
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	@SuppressLint("NewApi")
	private void setViewAttributes(Context context, AttributeSet attrs,
			int defStyle) {
		// Turn off hardware acceleration from HONEYCOMB on
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Movie frames are drawn through a software layer. disableHardwareAccelerated repeats
			// this call.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// Gets the attribute of the view
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.GifMoviewView, defStyle,
				R.style.Widget_GifMoviewView);

		// -1 means no gif attribute, so decoding is skipped.
		mMovieResourceId = array.getResourceId(R.styleable.GifMoviewView_gif,
				-1);
		mPaused = array.getBoolean(R.styleable.GifMoviewView_paused, false);
		mDrawBg = array.getBoolean(R.styleable.GifMoviewView_drawbg, true);
		minHeight = array.getDimensionPixelOffset(
				R.styleable.GifMoviewView_minHeight, 0);
		duration = array.getInteger(R.styleable.GifMoviewView_duration,
				DEFAULT_MOVIEW_DURATION);
		isFixedSize = array.getBoolean(R.styleable.GifMoviewView_fixedSize,
				false);
		resizeHeight = minHeight;
		// As view is using the attributes, now it can be recycled
		array.recycle();

		// If the resource id is valid, tries to decode stream
		if (mMovieResourceId != -1) {
			mMovie = Movie.decodeStream(getResources().openRawResource(
					mMovieResourceId));
		}

		// Disables HardwareAccelerated for this view
		disableHardwareAccelerated();
	}

	/**
	 * Disable HardwareAccelerated for this view
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void disableHardwareAccelerated() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	/**
	 * Set the gif movie source from resource
	 * <p>
	 * 
	 * @param resId
	 *            id of the gif file.
	 */
	public void setMovieResource(int resId) {
		this.mMovieResourceId = resId;
		mMovie = Movie
				.decodeStream(getResources().openRawResource(mMovieResourceId));
		resizeAndLayout();
	}

	public void setMovieData(byte[] data) {
		try {
			// A null array throws here. The catch hides the view, and nothing here makes it
			// visible again.
			mMovie = Movie.decodeByteArray(data, 0, data.length);
			if (mMovie == null) {
				setVisibility(View.GONE);
			} else {
				Utils.Log(TAG, "movie width:" + mMovie.width() + " and height:" + mMovie.height());
				resizeAndLayout();
			}
		} catch (Exception e) {
			e.printStackTrace();
			setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the gif movie
	 * 
	 * @param movie
	 *            Gif movie.
	 */
	public void setMovie(Movie movie) {
		this.mMovie = movie;
		resizeAndLayout();
	}
	
	public void setBitmap(Bitmap b) {
		this.mBitmap = b;
		Utils.Log(TAG, "bitmap width:" + mBitmap.getWidth() + " and height:" + mBitmap.getHeight());
		resizeAndLayout();
	}
	
	private void resizeAndLayout() {
		// Moves resizeHeight one step within minHeight ±2, skipping minHeight, so consecutive
		// calls always measure a different height. From 100: 101, 102, 101, 99, 98, 99, 101. With
		// minHeight 0 it only requests the layout.
		if (minHeight > 0) {
			if (upSize) {
				++resizeHeight;
				if (resizeHeight == minHeight) {
					++resizeHeight;
				}
				if (resizeHeight >= minHeight + 2) {
					upSize = false;
				}
			} else {
				--resizeHeight;
				if (resizeHeight == minHeight) {
					--resizeHeight;
				}
				if (resizeHeight <= minHeight - 2) {
					upSize = true;
				}
			}
		}
		requestLayout();
	}
	
	/**
	 * Gets the gif movie
	 * 
	 * @return
	 * 		Gif movie.
	 */
	public Movie getMovie() {
		return mMovie;
	}

	/**
	 * Sets the time to show in the gif movie.
	 */
	public void setMovieTime(int time) {
		mCurrentAnimationTime = time;
		invalidate();
	}

	/**
	 * Sets the gif movie pause.
	 * 
	 * @param paused true sets pause, else false
	 */
	public void setPaused(boolean paused) {
		this.mPaused = paused;
		if (!paused) {
			// Back-dates the start by the shown time, so playback resumes on the same frame.
			mMovieStart = SystemClock.uptimeMillis() - mCurrentAnimationTime;
		}
		invalidate();
		
		// Pausing also hides the view, and resuming shows it.
		if (paused) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns true if gif movie is pause
	 * <p>
	 * According to that status to pause gif or resume.
	 * @return
	 * 		If true means that paused, else means that total playback. 
	 */
	public boolean isPaused() {
		return this.mPaused;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie != null) {
			int movieWidth = mMovie.width();
			int movieHeight = mMovie.height();
			int maxWidth = 0;
			float scaleH = 1f;
			// Calculate the scale according the max width of the view
			if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
				maxWidth = MeasureSpec.getSize(widthMeasureSpec);
				scaleH = (float) movieWidth / (float) maxWidth;
			}
			// Cover scaling. Movie 200x100, width 400 and minHeight 300 give scale 3, so 600x300,
			// wider than the 400 view. onLayout then centres it at mLeft -100.
			if (minHeight > 0) {
				float scaleW = (float) movieHeight / (float) minHeight;
				mScale = 1 / Math.min(scaleH, scaleW);
				mMeasuredMovieWidth = (int) (movieWidth * mScale);
				mMeasuredMovieHeight = (int) (movieHeight * mScale);
				// The view height is resizeHeight, not the movie height. With an UNSPECIFIED width
				// the view width is 0.
				setMeasuredDimension(maxWidth, resizeHeight);
				return;
			} else {
				// Calculate the scaleW if the view has fixed height
				float scaleW = 1f;
				if (isFixedSize) {
					mScale = 1.0f;
				} else {
					if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
						int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
						scaleW = (float) movieHeight / (float) maxHeight;
					}
					// Fit scaling. Movie 200x100 in 400x400 gives scale 2, so 400x200.
					mScale = 1 / Math.max(scaleH, scaleW);
				}
				
				
				mMeasuredMovieWidth = (int) (movieWidth * mScale);
				mMeasuredMovieHeight = (int) (movieHeight * mScale);
				setMeasuredDimension(mMeasuredMovieWidth, mMeasuredMovieHeight);
				return;
			}
		}else if (mBitmap != null) {
			float scaleH = 1f;
			int movieWidth = mBitmap.getWidth();
			int movieHeight = mBitmap.getHeight();
			int maxWidth = 0;
			// Calculate the scale according the max width of the view
			if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
				maxWidth = MeasureSpec.getSize(widthMeasureSpec);
				scaleH = (float) movieWidth / (float) maxWidth;
			}
			
			// Calculate the scaleW if the view has fixed height
			float scaleW = 1f;
			if (minHeight > 0) {
				scaleW = (float) movieHeight / (float) minHeight;
			}
			mScale = 1 / Math.min(scaleH, scaleW);
			
			mMeasuredMovieWidth = (int) (movieWidth * mScale);
			mMeasuredMovieHeight = (int) (movieHeight * mScale);
			// Without minHeight, the view is as high as the scaled bitmap.
			setMeasuredDimension(maxWidth, minHeight > 0 ? resizeHeight : mMeasuredMovieHeight);
			return;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Negative when the scaled content is larger than the view, which centres the overflow.
		mLeft = (getWidth() - mMeasuredMovieWidth) / 2.0f;
		mTop = (getHeight() - mMeasuredMovieHeight) / 2.0f;
		mVisible = getVisibility() == View.VISIBLE;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie != null) {
			if (!mPaused) {
				updateAnimationTime();
				drawMovieFrame(canvas);
				// Requests the next frame, so the movie loops while mVisible is true.
				invalidateView();
			} else {
				drawMovieFrame(canvas);
			}
		} else if (mBitmap != null){
			drawBitmap(canvas);
		} else {
			drawBackground(canvas);
		}
	}
	
	private void drawBackground(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(0xFFF6F6F6);
		canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), paint);
	}

	/**
	 * Invalidates view
	 * <p>
	 * Check if it is visible, then if api is equal or higher than JellyBean use
	 * postInvalidateOnAnimation otherwise the normal invalidate
	 */
	@SuppressLint("NewApi")
	private void invalidateView() {
		if (mVisible) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				postInvalidateOnAnimation();
			} else {
				invalidate();
			}
		}
	}

	/**
	 * Calculate current animation time
	 */
	private void updateAnimationTime() {
		long now = SystemClock.uptimeMillis();
		// A zero start marks the first frame drawn since playback began.
		if (mMovieStart == 0) {
			mMovieStart = now;
		}

		int dur = mMovie.duration();
		// Movies reporting no duration are timed as 1000 ms.
		if (dur == 0) {
			dur = DEFAULT_MOVIEW_DURATION;
		}
		
		try {
			if (duration > dur) {
				// A longer configured duration slows the movie by the integer factor num. With
				// duration 3000 and dur 1000, elapsed 4500 gives frame 500.
				int num = duration / dur;
				mCurrentAnimationTime = (int) (((now - mMovieStart) % duration) / num);
			} else {
				// With duration at or below the movie's own duration, the movie plays at its own
				// speed.
				mCurrentAnimationTime = (int) ((now - mMovieStart) % dur);
			}
		} catch (Exception e) {
			mCurrentAnimationTime = (int) ((now - mMovieStart) % dur);
		}
		
	}

	/**
	 * Draws the gif movie frame
	 */
	private void drawMovieFrame(Canvas canvas) {
		mMovie.setTime(mCurrentAnimationTime);

		if (pfd == null) {
			pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
					| Paint.FILTER_BITMAP_FLAG);
		}
		
		if (mDrawBg) {
			drawBackground(canvas);
		}

		// set the canvas filter for anti-aliasing and bitmap filtering
		canvas.setDrawFilter(pfd);
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.scale(mScale, mScale);
		// The canvas is scaled, so the view offsets are divided by mScale. mLeft -100 at scale 3
		// becomes -33.3.
		mMovie.draw(canvas, mLeft / mScale, mTop / mScale);
		canvas.restore();
	}
	
	private void drawBitmap(Canvas canvas) {
		Matrix matrix = new Matrix(); 
		matrix.postScale(mScale, mScale);
		// The translation follows the scale, so mLeft and mTop stay in view pixels.
		matrix.postTranslate(mLeft, mTop);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawBitmap(mBitmap, matrix, paint);
	}

	@Override
	@SuppressLint("NewApi")
	public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);
		// invalidateView restarts the frame loop once visibility returns.
		mVisible = screenState == SCREEN_STATE_ON;
		invalidateView();
	}

	@Override
	@SuppressLint("NewApi")
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		mVisible = visibility == View.VISIBLE;
		invalidateView();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		mVisible = visibility == View.VISIBLE;
		invalidateView();
	}
	
	public void setURL(CommonDataLoader dataLoader, String url) {
		this.url = url;
		// Any url containing "gif" takes the Movie path. isGif is never reset to false.
		if (url.contains("gif")) {
			dataLoader.startGifRequest(url, new Response.Listener<byte[]>() {

				@Override
				public void onResponse(byte[] data) {
					if (data != null) {
						setMovieData(data);
					}
					if (mMovie != null) {
						if (mListener != null) {
							mListener.onSuccess();
						}
					} else {
						if (mListener != null) {
							mListener.onFail();
						}
					}
					
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					if (mListener != null) {
						mListener.onFail();
					}
				}

				@Override
				public void onStart() {
					if (mListener != null) {
						mListener.onStart();
					}
				}
			});
			isGif = true;
		} else {
			dataLoader.startImageRequest(ImageParamUtils.getPicList(url), new BitmapListener() {
				
				@Override
				public void onResponse(Bitmap bitmap) {
					if (bitmap != null) {
						// A null bitmap is ignored, and the listener is not told on this path.
						setBitmap(bitmap);
					}
				}
			});
		}
		// Clears the current content, so the gray background shows until a response arrives.
		mMovie = null;
		mBitmap = null;
		invalidate();
	}
	
	public boolean isGif() {
		return this.isGif;
	}
	
	public void addGifLoadingListener(IGifLoadingListener listener) {
		// Replaces any earlier listener.
		this.mListener = listener;
	}
	
	public void setMinHeight(int h) {
		minHeight = h;
		// Resets the oscillation origin without requesting a layout; the upSize direction is kept.
		resizeHeight = h;
	}
}
