/*
 * A card view that plays a main flat video on a TextureView and can overlay a VR clip, drawn
 * through the inherited VR library surface, from the clip's start time onward. attachVrVideo,
 * replaceVrVideo and detachVrVideo drive the clip. A VR helper is created early, and its progress
 * callback seeks it to the target offset and pauses it until the show time is reached.
 * displayAndBlockMain either resumes that paused helper or suspends the main players until it is
 * ready. When both hold, the view crossfades to VR, resumes the main players and moves sound to
 * VR; detaching fades back and destroys the helper.
 */
package com.dravidor.multiscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.asha.vrlib.texture.GLTextureView;
import com.dravidor.R;
import com.dravidor.control.IMajorVideoHelper;
import com.dravidor.control.ISurfaceTextureProvider;
import com.dravidor.control.MajorTextureVideoHelper;
import com.dravidor.control.MajorVRTextureVideoHelper;
import com.dravidor.control.TextureVideoHelper;
import com.dravidor.guide.GuideConstants;
import com.dravidor.model.VideoItem;
import com.dravidor.model.VrItem;
import com.dravidor.views.RingLoading;
import com.dravidor.views.vote.AnimatorHelper;
import com.telmetor.bnf.model.VideoPlayModel;
import com.telmetor.bnf.utils.Utils;

import java.util.concurrent.atomic.AtomicBoolean;

public class VRMixedCardView extends VRCardView {
	/**
	 * Values for mVrVideoMode; STATE_REPLACING is held only inside replaceVrVideo, which always
	 * leaves the mode at STATE_INITED.
	 */
	private static final int STATE_UNKNOWN = 0;
	private static final int STATE_INITED = 1;
	private static final int STATE_DESTROYED = 2;
	private static final int STATE_REPLACING = 3;

	protected IMajorVideoHelper mVrHelper;
	private TextureView mTextureView;
	private View mVrViewLayout;
	private int mVrVideoMode = STATE_UNKNOWN;
	/**
	 * Set while a crossfade runs; attach, replace and detach do nothing while it is set, and
	 * showVrView and hideVrView ignore a second call.
	 */
	private AtomicBoolean mIsAnimating = new AtomicBoolean(false);
	/**
	 * True while the main players are suspended waiting for VR; notifyAllPlayers clears it.
	 */
	private AtomicBoolean mPauseByVr=new AtomicBoolean(false);
	private AtomicBoolean mVrDisplayed=new AtomicBoolean(false);
	/**
	 * The VR view is shown only once both this flag (playback reached item.startSeconds) and
	 * mVrPrepared (helper played past 200 ms and was paused) are true.
	 */
	private AtomicBoolean mVrShowTimeReached=new AtomicBoolean(false);
	private AtomicBoolean mVrPrepared=new AtomicBoolean(false);
	/**
	 * Offset in milliseconds to seek the VR clip to once it has played past 200 ms; only values
	 * above zero are applied, then it is reset to -1.
	 */
	private int mTargetPosition=-1;
	private VrItem mVrData;
	/**
	 * Created by getVideoHelper; suspendPlayer, notifyPlayer and startPlayer rely on it existing.
	 */
	private IMajorVideoHelper mMajorVideoHelper;

	public VRMixedCardView(Context context) {
		this(context, null);
	}

	public VRMixedCardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VRMixedCardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	protected void inflateView() {
		LayoutInflater.from(context).inflate(R.layout.layout_vr_mixed_card,
				this);
		mRoot = findViewById(R.id.card_layout);
		mTool = findViewById(R.id.card_tools);
		mVideoBg = findViewById(R.id.card_bg);
		mTextureView = (TextureView) findViewById(R.id.card_video);
		mVrViewLayout = findViewById(R.id.card_video_layout);
		mToolLayout = findViewById(R.id.card_tool_layout);
		mGesture = (ImageView) findViewById(R.id.card_gesture);
		mGlass = (ImageView) findViewById(R.id.card_glass);
		mZoom = (ImageView) findViewById(R.id.card_zoom);
		mClose = (ImageView) findViewById(R.id.card_close);
		mTitle = (TextView) findViewById(R.id.card_title);
		mDes = (TextView) findViewById(R.id.card_des);
		mLoading = (RingLoading) findViewById(R.id.card_loading);
		mVrView = (GLTextureView)findViewById(R.id.card_texturevideo);
		// prepareVrLibrary runs here and again in prepareVrVideoHelper before each new VR helper.
		prepareVrLibrary();
	}

	@Override
	public boolean isVr() {
		// VR mode lasts as long as a VR helper exists, from prepareVrVideoHelper until it is
		// destroyed, whether or not the VR view is visible yet.
		return mVrHelper != null;
	}

	@Override
	public void hide(boolean pausePlay) {
		mTool.setVisibility(VISIBLE);
		mDes.setVisibility(VISIBLE);
		// Both branches hide the title and tool layout; pausePlay only decides whether the close
		// button shows.
		if (pausePlay) {
			mClose.setVisibility(VISIBLE);
			mTitle.setVisibility(GONE);
			mToolLayout.setVisibility(GONE);
		} else {
			mClose.setVisibility(GONE);
			mTitle.setVisibility(GONE);
			mToolLayout.setVisibility(GONE);
		}
	}

	@Override
	public void show() {
		AnimatorHelper.alphaAnim(mTool, 0, 1);
		mClose.setVisibility(GONE);
		mToolLayout.setVisibility(VISIBLE);
		mTitle.setVisibility(VISIBLE);
		mDes.setVisibility(GONE);
		// The VR guide is posted 500 ms later, and only when a VR helper exists.
		if (isVr()) {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					GuideConstants.showVrGuide((Activity) getContext(),
							VRMixedCardView.this, supportVRMotionMode(), null);
				}
			}, 500);
		}
	}

	@Override
	public void hideAll() {
		mTool.setVisibility(GONE);
		mClose.setVisibility(GONE);
		mToolLayout.setVisibility(GONE);
		mTitle.setVisibility(GONE);
		mDes.setVisibility(GONE);
	}

	@Override
	public void manageStateInPIP(boolean pausePlay) {
		mTool.setVisibility(VISIBLE);
		mClose.setVisibility(VISIBLE);
		mTitle.setVisibility(GONE);
		mToolLayout.setVisibility(GONE);
		if (pausePlay) {
			mDes.setVisibility(VISIBLE);
		} else {
			mDes.setVisibility(GONE);
		}
	}

	@Override
	public void resetSoundState() {
		// In VR mode sound belongs to the VR helper and the main helper is muted, so the two never
		// play audio together.
		if (isVr()) {
			mVrHelper.manageSound(true);
			mHelper.manageSound(false);
		} else {
			mHelper.manageSound(true);
		}
		showBorder(false);
	}

	@Override
	public void soundOff() {
		if (isVr()) {
			mVrHelper.manageSound(false);
		}
		mHelper.manageSound(false);
		managePadding(true, true);
	}

	@Override
	public boolean isSoundOn() {
		// Sound counts as on if either helper has it; a missing helper counts as off.
		boolean resule = false;
		if (mHelper != null) {
			resule = mHelper.isSoundOn();
		}
		if (mVrHelper != null) {
			resule |= mVrHelper.isSoundOn();
		}
		return resule;
	}

	@Override
	public void manageSound(boolean on) {
		if (isVr()) {
			mVrHelper.manageSound(on);
			mHelper.manageSound(false);
		} else {
			mHelper.manageSound(on);
		}
	}

	@Override
	public IMajorVideoHelper play(int position, VideoItem item, long startTime,
			boolean initSound, IVideoController iPlayerCallback) {
		// Each call builds a new main helper on the shared TextureView and replaces the previous
		// one.
		mHelper = new TextureVideoHelper(mTextureView, context, item.getVideo());
		mHelper.setStartTime(startTime);
		mHelper.initPlayState(initSound);
		mHelper.setPlayCallback(new AbsPlayCallback() {
			@Override
			public void endPlay() {
				hideLoading();
			}

			@Override
			public void updatePlay(long pos, long dur) {
				// An update with the same position as the last one means playback has stalled, so
				// the loading ring shows.
				if (lastPosition == pos) {
					showLoading();
				} else {
					hideLoading();
					lastPosition = pos;
				}
				// The first update past 500 ms marks the main video prepared and applies padding
				// once.
				if(pos>500&&!mVideoPrepared.get()){
					mVideoPrepared.set(true);
					managePadding(true);
				}
			}
			
			@Override
			public void clearLoading() {
				hideLoading();
			}
		});
		showLoading();
		initContent(item, position, iPlayerCallback);
		return mHelper;
	}
	
	private void prepareVrVideoHelper(VrItem item, long time, boolean initSound) {
		// Clearing the flag lets updateSurface hand the VR library surface to the new helper.
		mSurfaceFilled.set(false);
		prepareVrLibrary();
		mVRLibrary.updateAngleXY(item.getAngleXY());
		mVrHelper = new MajorVRTextureVideoHelper(context, item.getVideo(),false,
				new ISurfaceTextureProvider() {
					@Override
					public Surface getSurface() {
						// Returns null when the VR library is gone.
						return mVRLibrary != null ? mVRLibrary.getSurface() : null;
					}
				},null);
		mVrHelper.setStartTime(time);
		mVrHelper.initPlayState(initSound);
		mVrHelper.setPlayCallback(new AbsPlayCallback() {
			@Override
			public void endPlay() {
				hideLoading();
				// 结束VR画面的显示
				detachVrVideo();
			}

			@Override
			public void updatePlay(long pos, long dur) {
				if (lastPosition == pos) {
					showLoading();
				} else {
					hideLoading();
					lastPosition = pos;
				}
				Utils.Log(TAG, "progress..." + pos);
				// Nothing below runs until the VR clip has played past 200 ms, so the surface and
				// decoder are running before any seek or pause.
				if(pos>200){
					// A pending offset is applied once, then cleared, so later updates do not seek
					// again.
					if(mTargetPosition>0){
						mVrHelper.seekTo(mTargetPosition);
						Utils.Log(TAG, "VR..........do seek..." + mTargetPosition);
						mTargetPosition=-1;
					}
					if(!mVrDisplayed.get()){
						// The show time has not been reached yet, so the clip is held paused as
						// prepared; displayAndBlockMain resumes it when the time comes.
						if(!mVrShowTimeReached.get()){
							Utils.Log(TAG, "VR..........pause vr player..." + pos);
							mVrPrepared.set(true);
							mVrHelper.pausePlay();
							showLoading();
						}else{
							// Show time was reached while this clip was still loading and the main
							// players were suspended. Now it fades in, the main players resume and
							// sound moves to VR if the main video had it.
							showVrView();
							notifyAllPlayers();
							if(mVRLibrary!=null&&mVRLibrary.getSurface()!=null)
								updateSurface(mVRLibrary.getSurface());
							if(mHelper.isSoundOn()){
								mVrHelper.manageSound(true);
								mHelper.manageSound(false);
							}
							mVideoBg.setVisibility(GONE);
							GuideConstants.showVrGuide((Activity) getContext(),
									VRMixedCardView.this, supportVRMotionMode(), null);
						}
					}else if(mPauseByVr.get()){
						// 替换的VR片段已在显示：恢复主视频，声音留给VR
						notifyAllPlayers();
						mHelper.manageSound(false);
					}
				}
			}
			
			@Override
			public boolean hasFocused() {
				return true;
			}
		});
		// If the library already has a surface it is passed on at once; updateSurface ignores
		// later calls for this helper.
		if(mVRLibrary!=null&&mVRLibrary.getSurface()!=null)
			updateSurface(mVRLibrary.getSurface());
		// The loading ring appears 100 ms later, after the helper has been set up.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				showLoading();
			}
		}, 100);
	}

	/**
	 * 停止主视频播放
	 */
	public void suspendAllPlayers(){
		if(iController!=null){
			iController.suspendAllPlayers();
		}
		// Marks that the suspension came from VR, so hideVrView and the VR progress callback know
		// to resume.
		mPauseByVr.set(true);
	}
	
	/**
	 * 启动主视频播放
	 */
	private void notifyAllPlayers() {
		if(iController!=null){
			iController.notifyAllPlayers();
		}
		mPauseByVr.set(false);
	}
	
	private void showVrView() {
		// A second call during the fade is ignored, so only one crossfade runs at a time.
		if(mIsAnimating.get())
			return;
		mIsAnimating.set(true);
		mVrDisplayed.set(true);
		if(iController!=null){
			iController.initToolBar();
		}
		mGesture.setVisibility(VISIBLE);
		mGlass.setVisibility(VISIBLE);
		// A 300 ms crossfade: at progress 0.4 the main texture alpha is 0.6 and the gesture and
		// glass icons are at 0.4.
		ValueAnimator animatorFade = ValueAnimator.ofFloat(0f, 1f);
		animatorFade.setDuration(300);
		animatorFade
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float progress = (float) animation.getAnimatedValue();
						mTextureView.setAlpha(1-progress);
						mGesture.setAlpha(progress);
						mGlass.setAlpha(progress);
					}
				});
		animatorFade.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mIsAnimating.set(false);
			}
		});
		animatorFade.start();
	}
	
	/**
	 * If the VR view is on screen, fade it out and destroy the helper when the fade ends. If it
	 * never appeared, destroy the helper at once. Either way the main players resume if they are
	 * suspended waiting for VR (a replacing clip suspends them while the view is on screen).
	 */
	private void hideVrView() {
		if(mVrDisplayed.get()){
			if(mIsAnimating.get())
				return;
			mIsAnimating.set(true);
			mVrDisplayed.set(false);
			// The callback is cleared first so progress updates during the fade cannot show the
			// view again.
			mVrHelper.setPlayCallback(null);
			if(mPauseByVr.get()){
				notifyAllPlayers();
			}
			ValueAnimator animatorFade = ValueAnimator.ofFloat(0f, 1f);
			animatorFade.setDuration(300);
			animatorFade
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float progress = (float) animation.getAnimatedValue();
							mTextureView.setAlpha(progress);
							mGesture.setAlpha(1-progress);
							mGlass.setAlpha(1-progress);
						}
					});
			animatorFade.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					mGesture.setVisibility(GONE);
					mGlass.setVisibility(GONE);
					// The helper is destroyed only after the fade ends, so VR frames stay visible
					// while the fade runs.
					mVrHelper.onDestroy();
					mVrHelper = null;
					mIsAnimating.set(false);
					if(iController!=null){
						iController.initToolBar();
					}
				}
			});
			animatorFade.start();
		}else{
			if(iController!=null){
				iController.initToolBar();
			}
			if(mVrHelper!=null){
				mSurfaceFilled.set(false);
				mVrHelper.setPlayCallback(null);
				mVrHelper.onDestroy();
				mVrHelper = null;
			}
			// With the view never shown, the main players are resumed whether or not they were
			// suspended.
			notifyAllPlayers();
		}
	}

	@Override
	public IMajorVideoHelper getVideoHelper(VideoPlayModel model,
			String leftRightAngle, String updownAngle, AbsPlayCallback cb) {
		// This helper, not mHelper, is the one suspendPlayer, notifyPlayer and startPlayer act on.
		mMajorVideoHelper = new MajorTextureVideoHelper(mTextureView, context, model, cb);
		return mMajorVideoHelper;
	}
	
	@Override
	protected void updateSurface(Surface surface){
		// The surface is handed over at most once per helper; prepareVrVideoHelper clears the flag
		// for the next one.
		if (!mSurfaceFilled.get() && mVrHelper != null) {
			Utils.Log(TAG, "VR MIX..........update vr surface");
			mVrHelper.updateSurface(surface);		
			mSurfaceFilled.set(true);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While a VR helper exists the VR library gets the touch first, for panning the view; the
		// normal handling runs only if it declines.
		if (mVRLibrary != null && mVrHelper != null) {
			return mVRLibrary.handleTouchEvent(event) || super.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public void attachVrVideo(VrItem item, long time) {
		if (mIsAnimating.get())
			return;
		// With a helper already loaded, only the show-time check runs; no new helper is made.
		if (mVrVideoMode == STATE_INITED) {
			//延时开始播放
			displayAndBlockMain(item, time);
		} else {
			mVrVideoMode = STATE_INITED;
			mVrData=item;
			// The cast applies before the multiply: time 12 and startSeconds 10 give 2000 ms; time
			// 8 gives -2000, clamped to 0, so no seek happens.
			mTargetPosition=(int) (time-item.startSeconds)*1000;
			if(mTargetPosition<0){
				mTargetPosition=0;
			}
			prepareVrVideoHelper(item, time, true);
			Utils.Log(TAG, "VR..........load vr..." + time+"---"+mTargetPosition);
			//延时开始播放
			displayAndBlockMain(item, time);
		}
	}
	
	private void displayAndBlockMain(VrItem item, long pos){
		// Fires at most once per clip, when pos reaches startSeconds. A prepared, paused clip
		// resumes and takes sound; otherwise the main players are suspended until the progress
		// callback shows the VR view.
		if(item.startSeconds<=pos&&!mVrShowTimeReached.get()){
			mVrShowTimeReached.set(true);
			if(mVrPrepared.get()){
				Utils.Log(TAG, "VR..........resume vr player");
				mVrHelper.startPlay();
				if(mHelper.isSoundOn()){
					mVrHelper.manageSound(true);
					mHelper.manageSound(false);
				}
			}else{
				Utils.Log(TAG, "VR..........pause main player");
				suspendAllPlayers();
			}
		}
	}
	
	@Override
	public void replaceVrVideo(VrItem item, long time) {
		// Only one replacement runs at a time; the mode check blocks re-entry until it finishes.
		if (!mIsAnimating.get() && mVrVideoMode != STATE_REPLACING) {
			mVrVideoMode = STATE_REPLACING;
			mVrData=item;
			mTargetPosition=(int) (time-item.startSeconds)*1000;
			if(mTargetPosition<0){
				mTargetPosition=0;
			}
			if (mVrHelper != null) {
				// Sound goes back to the main helper before the old VR helper is destroyed.
				if(mVrHelper.isSoundOn()){
					mHelper.manageSound(true);
					mVrHelper.manageSound(false);
				}
				mVrHelper.setPlayCallback(null);
				mVrHelper.onDestroy();
				mVrHelper = null;
			}
			prepareVrVideoHelper(item, time, true);
			// Flags are reset after creating the new helper, so it waits for its own preparation
			// and show time.
			mVrPrepared.set(false);
			mVrShowTimeReached.set(false);
			mVrVideoMode = STATE_INITED;
			Utils.Log(TAG, "VR..........replace vr..."+time);
			//延时开始播放
			displayAndBlockMain(item, time);
		}
	}

	@Override
	public void detachVrVideo() {
		// A second detach is ignored until a new attach or replace changes the mode.
		if (!mIsAnimating.get() && mVrVideoMode != STATE_DESTROYED) {
			mVrVideoMode = STATE_DESTROYED;
			mTargetPosition=-1;
			mVrPrepared.set(false);
			mVrShowTimeReached.set(false);
			if(mVrHelper!=null){
				if(mVrHelper.isSoundOn()){
					mHelper.manageSound(true);
					mVrHelper.manageSound(false);
				}
				// mVrData is cleared only when a helper exists; hideVrView then fades out or
				// destroys the helper right away.
				mVrData=null;
				hideVrView();
				Utils.Log(TAG, "VR..........remove vr");
			}
		}
	}

	@Override
	public void suspendPlayer() {
		mMajorVideoHelper.pausePlay();
	}

	@Override
	public void notifyPlayer(long time) {
		mMajorVideoHelper.startPlay(time);
	}

	@Override
	public void startPlayer() {
		mMajorVideoHelper.startPlay();
	}

	@Override
	public boolean consumeTouchEvent() {
		// Touches are consumed only while the VR library and a VR helper both exist, matching
		// onTouchEvent.
		return mVRLibrary != null && mVrHelper != null;
	}

	@Override
	public void onDestroy() {
		// Releases the VR library and helper, but leaves their fields set.
		if (mVRLibrary != null) {
			mVRLibrary.onDestroy();
		}
		if (mVrHelper != null) {
			mVrHelper.onDestroy();
		}
	}
	
	@Override
	public void seekTo(int msec) {
		super.seekTo(msec);
		if (mVrHelper != null && mVrData!=null) {
			// For example, msec 15000 with startSeconds 10 gives a 5000 ms offset; msec 8000 gives
			// -2000, which is not stored.
			int target=msec-mVrData.startSeconds*1000;
	    	if(target>=0)
	    		mTargetPosition=target;
			Utils.Log(TAG, "VR..........seek to..."+target);
		}
	}
}
