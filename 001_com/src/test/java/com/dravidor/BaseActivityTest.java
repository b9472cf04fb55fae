package com.dravidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dravidor.activity.PluginMainActivity;
import com.dravidor.activity.WapActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The back key and the swipe-back gesture of the activity chain, on the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	@Rule
	public StandInServerRule server = new StandInServerRule();

	@Test
	public void backClosesTheLoginOverlayThenARegisteredLayoutThenTheScreen() {
		ActivityController<PluginMainActivity> screen = Robolectric.buildActivity(PluginMainActivity.class).setup();
		PluginMainActivity home = screen.get();
		final List<Integer> asked = new ArrayList<Integer>();
		// a plug-in layout that closes one panel of its own on the first back key
		home.registToReceiveKeyBackGroup((keyCode, event) -> asked.add(keyCode) && asked.size() == 1);
		assertFalse(home.isUserLogin());
		idle(500);
		assertTrue(home.findViewById(R.id.login_wechat).isShown());

		back(home);
		assertFalse(home.findViewById(R.id.login_wechat).isShown());
		assertEquals(0, asked.size());
		back(home);
		assertEquals(1, asked.size());
		assertFalse(home.isFinishing());
		back(home);
		assertEquals(2, asked.size());
		assertTrue(home.isFinishing());
		screen.pause().stop().destroy(); // as the system ends a finished screen
	}

	@Test
	public void leftEdgeDragFinishesTheScreenOnlyPastTheThreshold() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WapActivity.class)
				.putExtra(WapActivity.WEB_URL, server.url("/page/about"));
		ActivityController<WapActivity> screen = Robolectric.buildActivity(WapActivity.class, intent).setup();
		WapActivity page = screen.get();
		int width = page.getWindow().getDecorView().getWidth();
		// a screen left and come back to twice keeps one swipe listener
		screen.pause().resume().pause().resume();
		assertEquals(1, ((List<?>) ReflectionHelpers.getField(page.getSwipeBackLayout(), "mListeners")).size());

		drag(page, width / 5);
		assertFalse(page.isFinishing());
		drag(page, width / 2);
		assertTrue(page.isFinishing());
	}

	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(500);
	}

	/** A finger put down at the left edge, moved right by dx and lifted; then the content settles. */
	private static void drag(Activity activity, int dx) {
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 2, 200, 0));
		for (int i = 1; i <= 4; i++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, 2 + dx * i / 4, 200, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 2 + dx, 200, 0));
		idle(500);
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
