package com.dravidor.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dravidor.guide.views.ZoomInGuideView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The scale guide covers the window until a touch, then fades out, tells its listener, and is
 * not shown again: the view records it with the Activity, GuideConstants reads it with the
 * application context.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScaleGuideTest {

	@Test
	public void showsOnceAndDismissesOnTouch() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		View zoom = new View(activity);
		activity.setContentView(zoom);
		final String[] performed = {null};
		assertFalse(GuideConstants.isScaleGuideShowed(activity));

		GuideConstants.showScaleGuide(activity, zoom, new OnGuidePerformedListener() {
			@Override
			public void onPerformed(String key) {
				performed[0] = key;
			}
		});
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		ZoomInGuideView guide = findGuide(decor);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertEquals(View.VISIBLE, guide.getVisibility());

		long now = SystemClock.uptimeMillis();
		guide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertNull(guide.getParent());
		assertEquals(GuideConstants.PLAY_SCALE, performed[0]);
		assertTrue(GuideConstants.isScaleGuideShowed(activity));

		GuideConstants.showScaleGuide(activity, zoom, null);
		assertNull(findGuide(decor));
	}

	private static ZoomInGuideView findGuide(ViewGroup decor) {
		for (int i = 0; i < decor.getChildCount(); i++) {
			if (decor.getChildAt(i) instanceof ZoomInGuideView) {
				return (ZoomInGuideView) decor.getChildAt(i);
			}
		}
		return null;
	}
}
