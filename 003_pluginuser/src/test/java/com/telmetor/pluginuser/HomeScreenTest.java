/*
 * Drives PluginMainActivity against the rule's server, moving time forward through the main-looper
 * clock. The first test follows the home screen from start-up. It checks the version text, the
 * ucenter plug-in downloaded into the cache with its view added to the user-centre layout, the
 * index header, the splash fade that passes the theme colour to the plug-in, the video header, and
 * back presses that hide the user centre and then finish. The second test edits the server's index
 * data before start so the first header is an h5 page, then refills that header with a video.
 */
package com.telmetor.pluginuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravidor.StandInServerRule;
import com.dravidor.activity.PluginMainActivity;
import com.dravidor.activity.WapActivity;
import com.dravidor.utils.DataConvertUtil;
import com.dravidor.video.PlayActivity;
import com.dravidor.views.ScrollHeader;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.telmetor.bnf.model.ChannelDetail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	@Rule
	public StandInServerRule server = new StandInServerRule(new File("target"));

	@Test
	public void homeScreenInstallsTheUserCentreFromTheServerAndShowsTheIndex() throws Exception {
		ActivityController<PluginMainActivity> controller = Robolectric.buildActivity(PluginMainActivity.class).setup();
		final PluginMainActivity home = controller.get();
		View screen = home.getWindow().getDecorView();
		// Read straight after setup, before anything has come from the server.
		assertEquals("v1.0.0", text(screen, com.dravidor.R.id.powered_version));

		// the module list names ucenter: downloaded, md5-checked and installed into the user centre
		final ViewGroup userCentre = (ViewGroup) home.findViewById(com.dravidor.R.id.usercenter_layout);
		StandInServerRule.idleUntil(() -> userCentre.getChildCount() > 0);
		assertTrue(new File(home.getCacheDir(), "plugin/com_dravidor_ucenter_1.0.apk").isFile());
		// Unqualified R is the plug-in's own resources, used for views inside the plug-in layout;
		// host views use com.dravidor.R.
		assertEquals("点击登录", text(userCentre, R.id.user_name));

		// the index: the header from indexHead; actorlist and stagephoto have no plug-in here and are skipped
		assertEquals("第一期 幕后", text(screen, com.dravidor.R.id.header_title));
		// No children here: the two listed modules that have no plug-in add nothing.
		assertEquals(0, ((ViewGroup) home.findViewById(com.dravidor.R.id.linearlayout2)).getChildCount());

		// after the 3 s splash the logo fades out and the theme colour reaches the plug-ins
		final View logo = home.findViewById(com.dravidor.R.id.aube_logo);
		// The splash is timed, so each poll advances the main-looper clock by 100 ms; without that
		// the fade would never run.
		StandInServerRule.idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return logo.getAlpha() == 0f;
		});
		GradientDrawable exit = (GradientDrawable) userCentre.findViewById(R.id.to_exit).getBackground();
		// The expected colour is what the plug-in's exit button takes from the host theme once the
		// splash is gone.
		assertEquals(0xFFE5394B, exit.getColor().getDefaultColor());

		// the video header opens the player
		((View) home.findViewById(com.dravidor.R.id.header_title).getParent()).performClick();
		Intent play = shadowOf(home).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("v1", ((ChannelDetail) play.getSerializableExtra("CHANNEL_ITEM")).videoid);

		// the user-centre button shows the user centre, back hides it, back again exits
		home.findViewById(com.dravidor.R.id.usercenter_img).performClick();
		// Advances one second so that whatever the click posted on the main looper has run before
		// visibility is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, userCentre.getVisibility());
		assertEquals(View.GONE, home.findViewById(com.dravidor.R.id.scrollview).getVisibility());
		pressBack(home);
		assertEquals(View.GONE, userCentre.getVisibility());
		pressBack(home);
		assertTrue(home.isFinishing());
		// Runs the rest of the lifecycle once the activity is finishing.
		controller.pause().stop().destroy();
	}

	@Test
	public void anH5HeaderOpensItsPage() throws Exception {
		// Gson's JsonParser reads leniently, so the single-quoted JSON is accepted.
		JsonElement h5 = new JsonParser().parse("[{'type': 'h5', 'title': '活动', 'headPic': {'picurl': '"
				+ server.url("/img/head.png") + "'}, 'content': {'url': '" + server.url("/page/event") + "'}}]");
		// Changes the server's index data in place before the activity starts, so its first index
		// request already gets the h5 header.
		server.server().getRouter().getData().getAsJsonArray("index").get(0).getAsJsonObject().add("dataDetail", h5);

		PluginMainActivity home = Robolectric.buildActivity(PluginMainActivity.class).setup().get();
		final ViewGroup list = (ViewGroup) home.findViewById(com.dravidor.R.id.linearlayout);
		// Waits for at least two rows; the first is the header clicked below.
		StandInServerRule.idleUntil(() -> list.getChildCount() > 1);
		// An h5 header hides the video title.
		assertEquals(View.GONE, home.findViewById(com.dravidor.R.id.header_title).getVisibility());
		list.getChildAt(0).performClick();
		Intent wap = shadowOf(home).getNextStartedActivity();
		assertEquals(WapActivity.class.getName(), wap.getComponent().getClassName());
		assertEquals("活动", wap.getStringExtra("WEB_TITLE"));
		assertEquals(server.url("/page/event"), wap.getStringExtra("WEB_URL"));
		// the same header filled again with a video shows its title and play icon again
		DataConvertUtil.SimpleIndexHeader video = new DataConvertUtil.SimpleIndexHeader();
		video.type = "video";
		((ScrollHeader) list.getChildAt(0)).fillData(video, home);
		assertEquals(View.VISIBLE, home.findViewById(com.dravidor.R.id.header_title).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(com.dravidor.R.id.header_play).getVisibility());
		pressBack(home); // exits, which stops the splash timer

	}

	/**
	 * Passes a real ACTION_DOWN event and then idles one second, so whatever back posted on the
	 * main looper has run before the caller checks.
	 */
	static void pressBack(PluginMainActivity home) {
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Throws if id is missing under parent or is not a TextView, which fails the test at that
	 * point.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
