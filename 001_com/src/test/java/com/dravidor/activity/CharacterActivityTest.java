/*
 * Drives the actor screen under Robolectric against the rule's local server. It opens
 * CharacterActivity with an actor extra and waits for the actorHead answer to fill the title,
 * praise count and picture. It then taps the praise view while logged out, logged in, a second
 * time, and twice in quick succession. After each tap it checks the view at once, and after the
 * one-second delay it reads the server's own actorHead record back through serverHeader to see
 * whether the praise arrived. Each step starts from the server state the previous one left, so the
 * steps must run in this order.
 */
package com.dravidor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravidor.R;
import com.dravidor.StandInServerRule;
import com.dravidor.model.HomeCategoryModel;
import com.dravidor.net.GewaraJSONRequest;
import com.dravidor.utils.DataConvertUtil;
import com.google.gson.Gson;
import com.telmetor.bnf.model.Category;
import com.telmetor.bnf.model.MemberModel;
import com.telmetor.bnf.net.CommonDataLoader;
import com.telmetor.bnf.utils.UserUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;

/** The actor page, its header from template.data and the praise button. */
@RunWith(RobolectricTestRunner.class)
public class CharacterActivityTest {

	/**
	 * JUnit builds a new rule for each test method; the test also reads this rule's router data to
	 * find the member it logs in as.
	 */
	@Rule
	public StandInServerRule server = new StandInServerRule();

	/**
	 * Used both to save the logged-in member and to reach the shared CommonDataLoader in
	 * serverHeader.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void praiseTogglesAtOnceAndIsSentOneSecondLater() throws Exception {
		// Written with its full name, since in this file the simple name Character means
		// java.lang.Character.
		com.telmetor.bnf.model.Character actor = new com.telmetor.bnf.model.Character();
		// 101 is the same relatedId that serverHeader asks the server for, so the screen and the
		// check read one actor's record.
		actor.relatedId = "101";
		actor.actorName = "林夏";
		// setup() runs create, start and resume, so the views looked up below exist.
		CharacterActivity activity = Robolectric.buildActivity(CharacterActivity.class,
				new Intent().putExtra(CharacterActivity.ACTOR, actor)).setup().get();
		ViewGroup topbar = (ViewGroup) activity.findViewById(R.id.topbar);
		final TextView count = (TextView) activity.findViewById(R.id.favor_count);
		ImageView icon = (ImageView) activity.findViewById(R.id.favor_icon);
		final ImageView picture = (ImageView) activity.findViewById(R.id.avatar_header_real);
		// Child 2 of the top bar is the praise control and child 1 is the title checked below, so
		// reordering the top bar's children breaks both lookups.
		View praise = topbar.getChildAt(2);

		// The actorHead entry: name, the server's praise count and the actor's picture.
		StandInServerRule.idleUntil(() -> "120".equals(count.getText().toString()) && picture.getDrawable() != null);
		// The top bar title shows the actor name that was passed in the intent.
		assertEquals("林夏", ((TextView) topbar.getChildAt(1)).getText().toString());

		// Not logged in: the login overlay comes up and nothing changes.
		praise.performClick();
		// Runs the posted main-looper work so the overlay's visibility is settled before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// The login overlay is visible and the count is untouched, so a tap while logged out never
		// reaches the praise logic.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.dialog_flow_content).getVisibility());
		assertEquals("120", count.getText().toString());

		// Logged in: the count and icon change at once; the request waits a second.
		activity.findViewById(R.id.dialog_flow_close).performClick();
		// Logs in as the first member listed in the server's router data, so the praise request
		// carries a member the server knows.
		UserUtil.saveInstance(app, new Gson().fromJson(server.server().getRouter().getData()
				.getAsJsonArray("members").get(0).getAsJsonObject().get("member"), MemberModel.class));
		praise.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The shown count moves from 120 to 121 and the icon becomes icon_thumbfb before any
		// request leaves.
		assertEquals("121", count.getText().toString());
		assertEquals(R.drawable.icon_thumbfb, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// The server record is still N at this point, which shows the request is held back rather
		// than sent on the tap.
		assertEquals("N", serverHeader().praised);
		// Advancing the main looper's clock by one second releases the delayed request, and
		// idleUntil then waits for its answer to land.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		StandInServerRule.idleUntil(() -> "Y".equals(serverHeader().praised));
		// The server's own count reaches 121 only after the delayed request has been handled.
		assertEquals(121, serverHeader().praiseCount);

		// A second tap takes it back.
		praise.performClick();
		// A second tap undoes the first: after the same one-second delay the count is 120 again
		// and the server record returns to N.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("120", count.getText().toString());
		StandInServerRule.idleUntil(() -> "N".equals(serverHeader().praised));

		// Two quick taps, the second before the first one's animation ends, leave it as it was.
		praise.performClick();
		// This second click comes with no looper time in between, so it lands while the first
		// tap's animation is still running.
		praise.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("120", count.getText().toString());
		// icon_thumbfw is the unpraised icon, the opposite of icon_thumbfb above, so the quick
		// double tap leaves both the count and the icon unpraised.
		assertEquals(R.drawable.icon_thumbfw, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	/** The actor header the server now gives the logged-in member. */
	private DataConvertUtil.SimpleCharacter serverHeader() throws Exception {
		// Asks template.data for the actor template of relatedId 101, the id the screen was opened
		// with.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "com.dravidor.app.template.data");
		params.put("templateCode", "actor");
		params.put("relatedId", "101");
		// A one-element array lets the anonymous listener hand back its answer; it stays null
		// until onResponse runs.
		final HomeCategoryModel[] answer = new HomeCategoryModel[1];
		// Only onResponse stores anything, so an error answer leaves answer empty and the
		// idleUntil below keeps waiting.
		CommonDataLoader.getInstance(app).startHttpLoader(new GewaraJSONRequest<HomeCategoryModel>(
				HomeCategoryModel.class, params, new com.android.volley.Response.Listener<HomeCategoryModel>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onResponse(HomeCategoryModel response) {
				answer[0] = response;
			}

			@Override
			public void onErrorResponse(com.android.volley.VolleyError error) {
			}
		}));
		StandInServerRule.idleUntil(() -> answer[0] != null);
		// Takes the first category whose modelCode is actorHead and parses its dataDetail, which
		// is the record the screen's header shows.
		for (Category cate : answer[0].data) {
			if ("actorHead".equals(cate.modelCode)) {
				return DataConvertUtil.parseActorHeader(cate.dataDetail);
			}
		}
		// An answer without an actorHead entry fails the test.
		throw new AssertionError("no actorHead");
	}
}
