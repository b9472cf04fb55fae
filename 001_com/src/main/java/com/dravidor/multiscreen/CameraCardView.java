package com.dravidor.multiscreen;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravidor.R;
import com.dravidor.control.IMajorVideoHelper;
import com.dravidor.control.MajorTextureVideoHelper;
import com.dravidor.control.TextureVideoHelper;
import com.dravidor.model.VideoItem;
import com.dravidor.model.VrItem;
import com.dravidor.views.RingLoading;
import com.dravidor.views.vote.AnimatorHelper;
import com.telmetor.bnf.model.VideoPlayModel;
import com.telmetor.bnf.utils.StringUtils;
import com.telmetor.bnf.utils.Utils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 一个机位的视频卡片：标题、描述、工具、加载圈，拥有声音时显示边框。
 * <p>
 * The main card (index 0) fills the MultiCameraView; the other cameras are small cards over it,
 * and one of them may swap places with the main card. A card plays one IMajorVideoHelper into its
 * TextureView: the main card the helper set by setHelper, a camera card the one play() builds.
 */
public class CameraCardView extends FrameLayout {

	/** Border shown around a small card that owns the sound, in dp. */
	private static final int BORDER_DP = 2;

	protected String TAG = getClass().getSimpleName();
	protected Context context;
	protected IMajorVideoHelper mHelper;
	protected IVideoController iController;
	protected MultiCameraView mParent;
	protected VideoItem mItem;
	protected int mIndex;

	protected View mRoot, mTool, mVideoBg, mToolLayout;
	protected ImageView mGesture, mGlass, mZoom, mClose, mVoice;
	protected TextView mTitle, mDes;
	protected RingLoading mLoading;

	protected AtomicBoolean mSurfaceFilled = new AtomicBoolean(false);
	protected AtomicBoolean mVideoPrepared = new AtomicBoolean(false);
	protected long lastPosition = 0;

	private TextureView mTextureView;
	/** Whether the controller has this card playing; a camera video waits until then. */
	private boolean mPlayWanted = false;

	public CameraCardView(Context context) {
		this(context, null);
	}

	public CameraCardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Subclasses bind their own layout in inflateView, which runs here, before their field
	 * initialisers.
	 */
	public CameraCardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		inflateView();
	}

	protected void inflateView() {
		LayoutInflater.from(context).inflate(R.layout.layout_camera_card, this);
		mRoot = findViewById(R.id.card_layout);
		mTool = findViewById(R.id.card_tools);
		mVideoBg = findViewById(R.id.card_bg);
		mTextureView = (TextureView) findViewById(R.id.card_video);
		mToolLayout = findViewById(R.id.card_tool_layout);
		mZoom = (ImageView) findViewById(R.id.card_zoom);
		mClose = (ImageView) findViewById(R.id.card_close);
		mVoice = (ImageView) findViewById(R.id.card_voice_toggle);
		mTitle = (TextView) findViewById(R.id.card_title);
		mDes = (TextView) findViewById(R.id.card_des);
		mLoading = (RingLoading) findViewById(R.id.card_loading);
	}

	/**
	 * Binds the card to its video and to the controller of all cards. Index 0 is the main card,
	 * which shows no card tools of its own; a camera card starts small and paused.
	 */
	public void initContent(VideoItem item, int index, IVideoController controller) {
		mItem = item;
		mIndex = index;
		iController = controller;
		mTitle.setText(item.videoTitle);
		mDes.setText(StringUtils.isNotBlank(item.videoDesc) ? item.videoDesc : item.videoTitle);
		OnClickListener close = new OnClickListener() {
			@Override
			public void onClick(View v) {
				iController.closeCard(CameraCardView.this);
			}
		};
		mClose.setOnClickListener(close);
		mZoom.setOnClickListener(close);
		if (index == 0) {
			hideAll();
		} else {
			hide(true);
		}
	}

	/**
	 * Plays a camera video of a multi-camera piece, from startTime (ms into that video). The
	 * helper waits paused until the controller starts it (notifyPlayer or startPlayer).
	 */
	public IMajorVideoHelper play(int position, VideoItem item, long startTime,
			boolean initSound, IVideoController iPlayerCallback) {
		mHelper = createHelper(item);
		mHelper.setStartTime(startTime);
		mHelper.initPlayState(initSound);
		mHelper.setPlayCallback(new AbsPlayCallback() {
			@Override
			public void endPlay() {
				hideLoading();
			}

			@Override
			public void updatePlay(long pos, long dur) {
				// A repeated position means playback has stalled.
				if (lastPosition == pos) {
					showLoading();
				} else {
					hideLoading();
					lastPosition = pos;
				}
				if (pos > 500 && !mVideoPrepared.get()) {
					mVideoPrepared.set(true);
					removeMask();
				}
				iController.onCardProgress(CameraCardView.this, pos);
			}

			@Override
			public boolean hasFocused() {
				return mPlayWanted;
			}

			@Override
			public void clearLoading() {
				hideLoading();
			}
		});
		mVoice.setVisibility(item.enableSound() ? VISIBLE : GONE);
		mVoice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				iController.switchSound(CameraCardView.this);
			}
		});
		showLoading();
		initContent(item, position, iPlayerCallback);
		return mHelper;
	}

	protected IMajorVideoHelper createHelper(VideoItem item) {
		return new TextureVideoHelper(mTextureView, context, item.getVideo());
	}

	/**
	 * The helper of the channel's own video on this card; the angles only matter to VR cards.
	 */
	public IMajorVideoHelper getVideoHelper(VideoPlayModel model, String leftRightAngle,
			String updownAngle, AbsPlayCallback cb) {
		return new MajorTextureVideoHelper(mTextureView, context, model, cb);
	}

	public void setHelper(IMajorVideoHelper helper) {
		mHelper = helper;
	}

	public void setIVideoParentConnector(MultiCameraView parent) {
		mParent = parent;
	}

	public void updateTitle(String title) {
		mTitle.setText(title);
	}

	public boolean isVr() {
		return false;
	}

	/** True when the VR view follows the device's motion (then the motion guide is shown). */
	public boolean supportVRMotionMode() {
		return false;
	}

	/** Small card in the multi-camera view; a paused one can be closed and shows its description. */
	public void hide(boolean pausePlay) {
		mTool.setVisibility(VISIBLE);
		mDes.setVisibility(VISIBLE);
		mClose.setVisibility(pausePlay ? VISIBLE : GONE);
		mTitle.setVisibility(GONE);
		mToolLayout.setVisibility(GONE);
	}

	/** The card fills the screen: title and tools, no close button. */
	public void show() {
		AnimatorHelper.alphaAnim(mTool, 0, 1);
		mClose.setVisibility(GONE);
		mToolLayout.setVisibility(VISIBLE);
		mTitle.setVisibility(VISIBLE);
		mDes.setVisibility(GONE);
	}

	public void hideAll() {
		mTool.setVisibility(GONE);
		mClose.setVisibility(GONE);
		mToolLayout.setVisibility(GONE);
		mTitle.setVisibility(GONE);
		mDes.setVisibility(GONE);
	}

	/** The main card made small while a camera card fills the screen; close swaps them back. */
	public void manageStateInPIP(boolean pausePlay) {
		mTool.setVisibility(VISIBLE);
		mClose.setVisibility(VISIBLE);
		mTitle.setVisibility(GONE);
		mToolLayout.setVisibility(GONE);
		mDes.setVisibility(pausePlay ? VISIBLE : GONE);
	}

	public void showLoading() {
		mLoading.setVisibility(VISIBLE);
	}

	public void hideLoading() {
		mLoading.setVisibility(GONE);
	}

	public void onVideoPrepared() {
		hideLoading();
	}

	/** Uncovers the video once frames are coming. */
	public void removeMask() {
		mVideoBg.setVisibility(GONE);
	}

	public void resetSoundState() {
		mHelper.manageSound(true);
		showBorder(false);
	}

	public void soundOff() {
		mHelper.manageSound(false);
		managePadding(true, true);
	}

	public boolean isSoundOn() {
		return mHelper != null && mHelper.isSoundOn();
	}

	public void manageSound(boolean on) {
		mHelper.manageSound(on);
	}

	public void showBorder(boolean show) {
		setBackgroundColor(show ? getResources().getColor(R.color.theme) : Color.TRANSPARENT);
	}

	/** Small cards keep a margin inside them, where the border shows. */
	public void managePadding(boolean small) {
		int padding = small ? Utils.dip2px(context, BORDER_DP) : 0;
		setPadding(padding, padding, padding, padding);
	}

	public void managePadding(boolean small, boolean clearBorder) {
		managePadding(small);
		if (clearBorder) {
			showBorder(false);
		}
	}

	public void attachVrVideo(VrItem item, long timeSec) {
	}

	public void replaceVrVideo(VrItem item, long timeSec) {
	}

	public void detachVrVideo() {
	}

	public void suspendPlayer() {
		mPlayWanted = false;
		mHelper.pausePlay();
	}

	/** Plays on from msec (a position in this card's own video). */
	public void notifyPlayer(long msec) {
		mPlayWanted = true;
		mHelper.seekTo((int) msec);
		mHelper.startPlay();
	}

	public void startPlayer() {
		mPlayWanted = true;
		mHelper.startPlay();
	}

	public void seekTo(int msec) {
		mHelper.seekTo(msec);
	}

	/** True while the card itself uses touches (a VR view turned by dragging). */
	public boolean consumeTouchEvent() {
		return false;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/** Releases what the card itself holds; helpers are released by whoever built them. */
	public void onDestroy() {
	}
}
