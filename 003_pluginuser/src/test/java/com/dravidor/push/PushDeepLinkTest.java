/*
 * Sends notification-opened broadcasts carrying URL-encoded JSON and checks which screen each one
 * starts. The first push, with no home running, starts PluginMainActivity as a new task. The test
 * builds that activity from the returned intent and waits for it to start the push's screen. Later
 * pushes are delivered to the same running home through newIntent, and their screens are read at
 * once without waiting. An index push starts nothing.
 */
package com.dravidor.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dravidor.StandInServerRule;
import com.dravidor.activity.CategoryListActivity;
import com.dravidor.activity.CharacterActivity;
import com.dravidor.activity.CharacterGalleryActivity;
import com.dravidor.activity.PluginMainActivity;
import com.dravidor.video.PlayActivity;
import com.telmetor.bnf.model.CategorySimple;
import com.telmetor.bnf.model.ChannelDetail;
import com.telmetor.bnf.model.Character;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.URLEncoder;

import cn.jpush.android.api.JPushInterface;

/** An opened push starts the home screen, which opens the push's screen once it is up, or at once when it runs. */
@RunWith(RobolectricTestRunner.class)
public class PushDeepLinkTest {

	@Rule
	public StandInServerRule server = new StandInServerRule(new File("target"));

	private final Application app = RuntimeEnvironment.getApplication();

	/** What the push service sends when the user opens a notification with these parameters. */
	private Intent opened(String json) throws Exception {
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_EXTRA, URLEncoder.encode(json, "utf-8")));
		// Waits for the receiver's start and consumes it with getNextStartedActivity, leaving the
		// queue empty for the next check.
		StandInServerRule.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void openedPushOpensItsScreen() throws Exception {
		// The plus sign in actorName is encoded as %2B, so a decode that turned '+' into a space
		// would fail the name check below.
		Intent start = opened("{\"type\":\"actor\",\"relatedId\":\"a1\",\"actorName\":\"张三+李四\"}");
		assertEquals(PluginMainActivity.class.getName(), start.getComponent().getClassName());
		// The start comes from outside an activity, which requires FLAG_ACTIVITY_NEW_TASK.
		assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		ActivityController<PluginMainActivity> home = Robolectric.buildActivity(PluginMainActivity.class, start).setup();
		StandInServerRule.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent actor = shadowOf(app).getNextStartedActivity();
		assertEquals(CharacterActivity.class.getName(), actor.getComponent().getClassName());
		assertEquals("a1", ((Character) actor.getSerializableExtra("ACTOR")).relatedId);
		assertEquals("张三+李四", ((Character) actor.getSerializableExtra("ACTOR")).actorName);

		// Home is already running, so the intent the receiver produced is handed to it as a new
		// intent. The push's screen is started during that call, which is why no wait follows.
		home.newIntent(opened("{\"type\":\"moreList\",\"modelCode\":\"stagephoto\",\"relatedId\":\"a1\"}"));
		Intent gallery = shadowOf(app).getNextStartedActivity();
		// The same moreList type goes to the gallery for stagephoto and to the category list for
		// actorlist. Each carries relatedId or modelCode in a CategorySimple.
		assertEquals(CharacterGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals("a1", ((CategorySimple) gallery.getSerializableExtra("GALLERY")).relatedId);
		home.newIntent(opened("{\"type\":\"moreList\",\"modelCode\":\"actorlist\",\"relatedId\":\"s1\"}"));
		Intent list = shadowOf(app).getNextStartedActivity();
		assertEquals(CategoryListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("actorlist", ((CategorySimple) list.getSerializableExtra("CATEGORY")).modelCode);
		home.newIntent(opened("{\"type\":\"playVideo\",\"videoid\":\"v1\",\"showid\":\"s1\"}"));
		Intent video = shadowOf(app).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("v1", ((ChannelDetail) video.getSerializableExtra(PlayActivity.CHANNEL_ITEM)).videoid);

		home.newIntent(opened("{\"type\":\"index\"}"));
		// An index push opens nothing more, since home is the index.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
