/*
 * Checks, through a WapActivity opened on a server page, the OnHostClickListener calls that
 * plug-in layouts make on their host screen. Each navigation call is followed by assertOpened,
 * which takes the next started intent from the screen's shadow and compares its target class and
 * one extra, so the checks must follow the order in which activities were started. The second test
 * toggles the push setting twice. It then registers a CanCloseLayout that consumes only the first
 * back press, to show the screen closes on the next one.
 */
package com.dravidor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravidor.StandInServerRule;
import com.dravidor.video.PlayActivity;
import com.dravidor.views.preview.MoviePosterPreviewActivity;
import com.ryg.dynamicload.DLProxyFragmentActivity;
import com.ryg.dynamicload.internal.DLIntent;
import com.telmetor.bnf.CanCloseLayout;
import com.telmetor.bnf.OnHostClickListener;
import com.telmetor.bnf.model.CategorySimple;
import com.telmetor.bnf.model.ChannelDetail;
import com.telmetor.bnf.model.Character;
import com.telmetor.bnf.model.Picture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

/** The host API that plug-in layouts call on their screen (OnHostClickListener, implemented by BaseActivity). */
@RunWith(RobolectricTestRunner.class)
public class HostApiTest {

	/**
	 * A new rule per test method; startScreen loads one of its pages.
	 */
	@Rule
	public StandInServerRule server = new StandInServerRule();

	/**
	 * Set by startScreen, which each test calls first; host is the same object, seen through the
	 * listener interface.
	 */
	private WapActivity screen;
	private OnHostClickListener host;

	private void startScreen() {
		// WapActivity is given a WEB_URL page so it has something to load.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WapActivity.class)
				.putExtra("WEB_URL", server.url("/page/about"));
		screen = Robolectric.buildActivity(WapActivity.class, intent).setup().get();
		host = screen;
	}

	@Test
	public void navigationCallsOpenTheirScreens() {
		startScreen();
		CategorySimple list = new CategorySimple();
		list.modelCode = "actorlist";
		// Each navigation call is checked right away, because assertOpened consumes one queued
		// intent per call.
		host.onClickToList(list);
		assertOpened(CategoryListActivity.class, "CATEGORY", list);
		host.onClickToGallery(list);
		assertOpened(CharacterGalleryActivity.class, "GALLERY", list);
		Character actor = new Character();
		host.onClickToCharacter(actor);
		assertOpened(CharacterActivity.class, "ACTOR", actor);
		ChannelDetail video = new ChannelDetail();
		host.onClickToVideo(video);
		assertOpened(PlayActivity.class, "CHANNEL_ITEM", video);
		// The third argument, true, must come back as the new page's WEB_POST flag.
		host.onClickToWap(null, server.url("/page/goods-g1"), true);
		Intent wap = assertOpened(WapActivity.class, "WEB_URL", server.url("/page/goods-g1"));
		assertTrue(wap.getBooleanExtra("WEB_POST", false));
		LinearLayout gallery = new LinearLayout(screen);
		ImageView picture = new ImageView(screen);
		gallery.addView(picture);
		// One picture at index 0, so intent_index_origin must be 0.
		host.onCLickToPreview(picture, Collections.singletonList(new Picture()), 0, false);
		assertOpened(MoviePosterPreviewActivity.class, "intent_index_origin", 0);
		// A plug-in intent opens the DLProxyFragmentActivity proxy, which carries the plug-in's
		// class and package as extra.class and extra.package.
		host.openPluginActivity(new DLIntent("com.telmetor.pluginuser", "com.telmetor.pluginuser.SomeFragment"));
		Intent proxy = assertOpened(DLProxyFragmentActivity.class, "extra.class", "com.telmetor.pluginuser.SomeFragment");
		assertEquals("com.telmetor.pluginuser", proxy.getStringExtra("extra.package"));
	}

	@Test
	public void pushToggleAndBackKeyToRegisteredLayouts() {
		startScreen();
		// Push starts on, and two toggles bring it back on.
		assertTrue(host.isPushOn());
		host.tooglePush();
		assertFalse(host.isPushOn());
		host.tooglePush();
		assertTrue(host.isPushOn());

		// a registered layout that is open takes the back key; once closed the screen closes
		final boolean[] open = { true };
		// The layout reports itself open only on its first call, setting open to false as it
		// consumes the key.
		host.registToReceiveKeyBackGroup(new CanCloseLayout() {
			@Override
			public boolean onKeyDownEvent(int keyCode, KeyEvent event) {
				boolean consumed = open[0];
				open[0] = false;
				return consumed;
			}
		});
		// The first press is taken by the registered layout, so the screen stays open.
		pressBack();
		assertFalse(open[0]);
		assertFalse(screen.isFinishing());
		// With the layout closed, the next press reaches the screen and finishes it.
		pressBack();
		assertTrue(screen.isFinishing());
	}

	/**
	 * Sends both down and up, as a real key press does.
	 */
	private void pressBack() {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * getNextStartedActivity removes one entry from the shadow's queue per call. The extra is
	 * compared with equals, and the intent is returned so callers can check further extras.
	 */
	private Intent assertOpened(Class<?> activity, String extra, Object value) {
		ShadowActivity shadow = shadowOf(screen);
		Intent intent = shadow.getNextStartedActivity();
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		assertEquals(value, intent.getExtras().get(extra));
		return intent;
	}
}
