package com.dravidor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.dravidor.R;
import com.dravidor.StandInServerRule;
import com.dravidor.video.PlayActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telmetor.bnf.model.ChannelDetail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The channel list screen: the server's channels, one opens the player; reload, menu, back twice. */
@RunWith(RobolectricTestRunner.class)
public class AubeActivityTest {

	@Rule
	public StandInServerRule server = new StandInServerRule();

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Reads each row's android.R.id.text1, so rows need a layout with that id; getChildAt counts
	 * only laid-out rows.
	 */
	private static String name(ListView list, int position) {
		return ((TextView) list.getChildAt(position).findViewById(android.R.id.text1)).getText().toString();
	}

	@Test
	public void showsTheChannelsAndOpensOne() throws Exception {
		AubeActivity screen = Robolectric.buildActivity(AubeActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(android.R.id.list);
		// Answers come over the network and are delivered on the main looper, so idleUntil loops
		// until both rows exist and fails after 10 s.
		StandInServerRule.idleUntil(() -> list.getChildCount() == 2);
		assertEquals("第一季", name(list, 0));
		assertEquals("VR 专场", name(list, 1));

		// a channel opens the player, which loads its show's video
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The click records the intent instead of starting the screen, so the player is built by
		// hand from that intent.
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals("s1", ((ChannelDetail) play.getSerializableExtra(PlayActivity.CHANNEL_ITEM)).showid);
		ActivityController<PlayActivity> player = Robolectric.buildActivity(PlayActivity.class, play).setup();
		final TextView title = (TextView) player.get().findViewById(R.id.playTitle);
		StandInServerRule.idleUntil(() -> "第一期 幕后".equals(title.getText().toString()));
		player.pause().stop().destroy();

		// The router's data object is edited in place; keeping only the second channel means the
		// reload must show "VR 专场" alone.
		JsonObject data = server.server().getRouter().getData();
		JsonArray channels = new JsonArray();
		channels.add(data.getAsJsonArray("channels").get(1));
		data.add("channels", channels);
		app.sendBroadcast(new Intent(AubeActivity.ACTION_RELOAD));
		StandInServerRule.idleUntil(() -> list.getChildCount() == 1);
		assertEquals("VR 专场", name(list, 0));

		screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back only shows the exit toast and keeps the screen; the second one finishes
		// it.
		assertEquals("再按一次退出客户端", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}
}
