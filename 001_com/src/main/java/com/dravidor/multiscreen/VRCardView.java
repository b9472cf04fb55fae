/*
 * Plays a panoramic video through an MDVRLibrary that inflateView builds on the card's
 * GLTextureView. The player helper gets its Surface through a provider that asks the library each
 * time, and again through updateSurface once the library reports the surface ready. The
 * createHelper and getVideoHelper methods set the view angle before they build the helper. Touches
 * reach the library before the base card, and the resume, pause and destroy calls go to the
 * library.
 */
package com.dravidor.multiscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.texture.GLTextureView;
import com.dravidor.R;
import com.dravidor.control.IMajorVideoHelper;
import com.dravidor.control.ISurfaceTextureProvider;
import com.dravidor.control.MajorVRTextureVideoHelper;
import com.dravidor.model.VideoItem;
import com.dravidor.model.VrItem;
import com.dravidor.views.RingLoading;
import com.telmetor.bnf.model.VideoPlayModel;

/**
 * 全景视频卡片：视频画在MD360 VR库的GLTextureView上，拖动（或转动手机）改变视角。
 */
public class VRCardView extends CameraCardView {

	/**
	 * Neither field has an initializer. inflateView assigns both inside the super constructor, and
	 * an initializer would run after that and reset them.
	 */
	protected GLTextureView mVrView;
	protected MDVRLibrary mVRLibrary;

	public VRCardView(Context context) {
		this(context, null);
	}

	public VRCardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * inflateView, which subclasses override, runs in the super constructor.
	 */
	public VRCardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void inflateView() {
		LayoutInflater.from(context).inflate(R.layout.layout_vr_card, this);
		mRoot = findViewById(R.id.card_layout);
		mTool = findViewById(R.id.card_tools);
		mVideoBg = findViewById(R.id.card_bg);
		mToolLayout = findViewById(R.id.card_tool_layout);
		mGesture = (ImageView) findViewById(R.id.card_gesture);
		mGlass = (ImageView) findViewById(R.id.card_glass);
		mZoom = (ImageView) findViewById(R.id.card_zoom);
		mClose = (ImageView) findViewById(R.id.card_close);
		mVoice = (ImageView) findViewById(R.id.card_voice_toggle);
		mTitle = (TextView) findViewById(R.id.card_title);
		mDes = (TextView) findViewById(R.id.card_des);
		mLoading = (RingLoading) findViewById(R.id.card_loading);
		mVrView = (GLTextureView) findViewById(R.id.card_texturevideo);
		// Must come after mVrView is found, because the library is built on that view.
		prepareVrLibrary();
	}

	/**
	 * The card's own VR buttons switch the modes (subclasses bind the buttons in their layouts).
	 */
	@Override
	public void initContent(VideoItem item, int index, IVideoController controller) {
		super.initContent(item, index, controller);
		mGesture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchInteractiveMode();
			}
		});
		mGlass.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchDisplayMode();
			}
		});
	}

	/**
	 * Builds the VR library on mVrView once. Its surface, when the view gets one, goes to
	 * updateSurface; until then getSurface() is null.
	 */
	protected void prepareVrLibrary() {
		// The null check keeps a single library even if this method is called again.
		if (mVRLibrary == null) {
			mVRLibrary = new MDVRLibrary(context, mVrView, new MDVRLibrary.IOnSurfaceReadyCallback() {
				@Override
				public void onSurfaceReady(Surface surface) {
					updateSurface(surface);
				}
			});
		}
	}

	protected void updateSurface(Surface surface) {
		// Hands the surface the library reports ready to the card's helper, so the video is drawn
		// into the panorama.
		mHelper.updateSurface(surface);
	}

	protected ISurfaceTextureProvider getSurfaceProvider() {
		return new ISurfaceTextureProvider() {
			@Override
			public Surface getSurface() {
				// Read at each call instead of being captured once, so a helper made before the
				// surface exists still finds it later.
				return mVRLibrary.getSurface();
			}
		};
	}

	@Override
	protected IMajorVideoHelper createHelper(VideoItem item) {
		// The item's angles are applied before the helper is built, so playback starts at that
		// viewpoint.
		mVRLibrary.updateAngleXY(VrItem.angleXY(item.leftRightAngle, item.updownAngle));
		return new MajorVRTextureVideoHelper(context, item.getVideo(), false, getSurfaceProvider(), null);
	}

	@Override
	public IMajorVideoHelper getVideoHelper(VideoPlayModel model, String leftRightAngle,
			String updownAngle, AbsPlayCallback cb) {
		mVRLibrary.updateAngleXY(VrItem.angleXY(leftRightAngle, updownAngle));
		return new MajorVRTextureVideoHelper(context, model, true, getSurfaceProvider(), cb);
	}

	@Override
	public boolean isVr() {
		return true;
	}

	@Override
	public boolean supportVRMotionMode() {
		// True for both motion modes. Only touch-only mode gives false.
		return mVRLibrary.getInteractiveMode() != MDVRLibrary.INTERACTIVE_MODE_TOUCH;
	}

	/**
	 * @return the new MDVRLibrary.INTERACTIVE_MODE_*
	 */
	public int switchInteractiveMode() {
		int mode = mVRLibrary.switchInteractiveMode();
		// The locked icon shows when motion and touch are combined. Every other mode shows the
		// plain motion icon.
		mGesture.setImageResource(mode == MDVRLibrary.INTERACTIVE_MODE_MOTION_WITH_TOUCH
				? R.drawable.icon_vr_motionlock : R.drawable.icon_vr_motion);
		return mode;
	}

	/**
	 * @return the new MDVRLibrary.DISPLAY_MODE_*
	 */
	public int switchDisplayMode() {
		int mode = mVRLibrary.switchDisplayMode();
		// In glasses mode the icon offers turning glasses off. Otherwise it offers turning them
		// on.
		mGlass.setImageResource(mode == MDVRLibrary.DISPLAY_MODE_GLASS
				? R.drawable.icon_vr_glassoff : R.drawable.icon_vr_glasson);
		return mode;
	}

	@Override
	public boolean consumeTouchEvent() {
		// Always true, so MultiCameraView never starts a swipe seek while this card fills the
		// screen. Drags turn the view instead.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (consumeTouchEvent()) {
			// The library sees the event first. The base card handles it only when the library
			// does not.
			return mVRLibrary.handleTouchEvent(event) || super.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onResume() {
		mVRLibrary.onResume();
	}

	@Override
	public void onPause() {
		mVRLibrary.onPause();
	}

	@Override
	public void onDestroy() {
		mVRLibrary.onDestroy();
	}
}
