// Stand-in for the MD360 VR library (com.asha.vrlib), with the members this app's fork has
// (getSurface, updateAngleXY). Plain: no panorama renderer; the video surface is made from the
// GLTextureView's SurfaceTexture, the view angles follow touch drags, and the modes are kept.
package com.asha.vrlib;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;

import com.asha.vrlib.texture.GLTextureView;

public class MDVRLibrary {

	public static final int INTERACTIVE_MODE_MOTION = 1;
	public static final int INTERACTIVE_MODE_TOUCH = 2;
	public static final int INTERACTIVE_MODE_MOTION_WITH_TOUCH = 3;

	public static final int DISPLAY_MODE_NORMAL = 101;
	public static final int DISPLAY_MODE_GLASS = 102;

	/** Degrees of view turned per pixel of drag. */
	private static final float DEGREES_PER_PIXEL = 0.2f;

	public interface IOnSurfaceReadyCallback {
		void onSurfaceReady(Surface surface);
	}

	private final boolean mMotionSupported;
	private int mInteractiveMode;
	private int mDisplayMode = DISPLAY_MODE_NORMAL;
	private Surface mSurface;
	private final float[] mAngleXY = new float[2];
	private float mLastX;
	private float mLastY;
	private boolean mResumed = true;

	/**
	 * Motion modes need a gyroscope; without one the library stays in touch mode.
	 */
	public MDVRLibrary(Context context, GLTextureView view, final IOnSurfaceReadyCallback callback) {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mMotionSupported = sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
		mInteractiveMode = mMotionSupported ? INTERACTIVE_MODE_MOTION_WITH_TOUCH : INTERACTIVE_MODE_TOUCH;
		view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
				mSurface = new Surface(surfaceTexture);
				callback.onSurfaceReady(mSurface);
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
				releaseSurface();
				return true;
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
			}
		});
		if (view.isAvailable()) {
			mSurface = new Surface(view.getSurfaceTexture());
			callback.onSurfaceReady(mSurface);
		}
	}

	/** The surface the video is decoded into, or null until the view has one. */
	public Surface getSurface() {
		return mSurface;
	}

	/** Turns the view to {left-right, up-down} degrees. */
	public void updateAngleXY(float[] angleXY) {
		mAngleXY[0] = angleXY[0];
		mAngleXY[1] = angleXY[1];
	}

	/**
	 * In the touch modes a drag turns the view and the event is consumed; in motion mode the
	 * sensors turn it and touches are left to the caller.
	 */
	public boolean handleTouchEvent(MotionEvent event) {
		if (!mResumed || mInteractiveMode == INTERACTIVE_MODE_MOTION) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			mAngleXY[0] += (event.getX() - mLastX) * DEGREES_PER_PIXEL;
			mAngleXY[1] = Math.max(-90, Math.min(90, mAngleXY[1] + (event.getY() - mLastY) * DEGREES_PER_PIXEL));
		}
		mLastX = event.getX();
		mLastY = event.getY();
		return true;
	}

	public int getInteractiveMode() {
		return mInteractiveMode;
	}

	/** Next interactive mode: motion, touch, motion with touch; touch only without a gyroscope. */
	public int switchInteractiveMode() {
		if (mMotionSupported) {
			mInteractiveMode = mInteractiveMode % INTERACTIVE_MODE_MOTION_WITH_TOUCH + 1;
		}
		return mInteractiveMode;
	}

	/** Toggles between the single view and the split view for a headset. */
	public int switchDisplayMode() {
		mDisplayMode = mDisplayMode == DISPLAY_MODE_NORMAL ? DISPLAY_MODE_GLASS : DISPLAY_MODE_NORMAL;
		return mDisplayMode;
	}

	public void onResume() {
		mResumed = true;
	}

	public void onPause() {
		mResumed = false;
	}

	public void onDestroy() {
		mResumed = false;
		releaseSurface();
	}

	private void releaseSurface() {
		if (mSurface != null) {
			mSurface.release();
			mSurface = null;
		}
	}
}
