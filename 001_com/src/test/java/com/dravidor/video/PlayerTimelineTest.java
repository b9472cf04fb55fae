package com.dravidor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dravidor.StandInServerRule.advance;
import static com.dravidor.StandInServerRule.until;
import static com.dravidor.video.PlayActivityTest.find;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravidor.R;
import com.dravidor.StandInServerRule;
import com.dravidor.control.IMajorVideoHelper;
import com.dravidor.guide.GuideConstants;
import com.dravidor.guide.views.VRGestureGuideView;
import com.dravidor.guide.views.VrMotionGuideView;
import com.dravidor.multiscreen.CameraCardView;
import com.dravidor.multiscreen.VRCardView;
import com.dravidor.views.vote.VoteProgressBar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telmetor.bnf.model.ChannelDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * What the timelines of a video bring into the player while it plays: the cameras of a
 * multi-camera piece, VR clips and the VR channel, the info cards and the goods,
 * against the stand-in server's channel v1 (10 s), the clock run on by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTimelineTest {

	@Rule
	public StandInServerRule server = new StandInServerRule();

	private JsonObject data;
	private PlayActivity activity;

	@Before
	public void setUp() {
		data = server.server().getRouter().getData();
		// The switch guide breathes for ever, which keeps the looper busy.
		GuideConstants.switchGuidePerformed(RuntimeEnvironment.getApplication());
		GuideConstants.dragGuidePerformed(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		for (int i = 0; i < 3 && activity != null && !activity.isFinishing(); i++) {
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
	}

	@Test
	public void theCamerasOfAPieceComeInPlayInStepSwapAndLeave() throws Exception {
		data.getAsJsonObject("vrTimeline").remove("v1");
		start();
		final ViewGroup cameras = view(R.id.transition_video);
		// The piece runs from 1 s to 9 s: camera 1 from its start, camera 2 a second later.
		playTo(900);
		assertEquals(1, cameras.getChildCount());
		playTo(1900);
		CameraCardView one = card("机位 1");
		CameraCardView two = card("机位 2");
		assertEquals(0, one.getTranslationX(), 0);
		assertTrue(helper(one).isPlaying());
		assertFalse(helper(two).isPlaying());
		assertEquals("换个角度看", text(R.id.video_tips));
		until(() -> helper(one).isPrepared() && helper(two).isPrepared());
		advance(2000);
		assertTrue(helper(two).isPlaying());
		long gap = main().getCurrentProgress() - helper(two).getCurrentProgress();
		assertTrue("camera 2 " + gap + " ms behind", Math.abs(gap - 2000) < 600);

		// A tap swaps camera 1 onto the whole screen with the sound; back swaps it back.
		Rect small = new Rect();
		one.getHitRect(small);
		long now = SystemClock.uptimeMillis();
		cameras.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, small.centerX(), small.centerY(), 0));
		cameras.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, small.centerX(), small.centerY(), 0));
		advance(500);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, one.getLayoutParams().width);
		assertEquals("机位 1", text(R.id.playTitle));
		assertTrue(helper(one).isSoundOn());
		assertFalse(main().isSoundOn());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		advance(500);
		assertFalse(activity.isFinishing());
		assertTrue(one.getLayoutParams().width < cameras.getWidth());
		assertTrue(main().isSoundOn());

		// At the piece's end the cameras leave.
		playTo(9000);
		advance(1000);
		assertEquals(1, cameras.getChildCount());
	}

	/**
	 * Frames dropped at 0.005 a ms or more count against their video; once two videos have
	 * reported and one has reported five times within 4 s, the cameras pause with a tip and the
	 * main video plays on.
	 */
	@Test
	public void droppedFramesOfTheVideosPauseTheCamerasWithATip() throws Exception {
		data.getAsJsonObject("vrTimeline").remove("v1");
		start();
		playTo(1900);
		CameraCardView one = card("机位 1");
		CameraCardView two = card("机位 2");
		helper(two).exoPlayer.onDroppedFrames(11, 2000);
		helper(one).exoPlayer.onDroppedFrames(11, 2000);
		// Reports more than 4 s after a video's first, or below the rate, do not count.
		final long late = System.currentTimeMillis() + 4100;
		until(() -> System.currentTimeMillis() > late);
		advance(1000);
		for (int i = 0; i < 4; i++) {
			helper(one).exoPlayer.onDroppedFrames(11, 2000);
			helper(one).exoPlayer.onDroppedFrames(9, 2000);
		}
		advance(200);
		assertTrue(helper(one).isPlaying() && helper(two).isPlaying());

		for (int i = 0; i < 5; i++) {
			main().exoPlayer.onDroppedFrames(11, 2000);
		}
		advance(500);
		assertFalse(helper(one).isPlaying());
		assertFalse(helper(two).isPlaying());
		assertTrue(main().isPlaying());
		assertEquals("多视角有点卡,暂时只播放主视角视频哟~", text(R.id.video_tips));
	}

	/**
	 * Cameras are built off screen, their videos loading, 20 s before their piece, but not
	 * before the piece in front of it ends, and when that time has passed 2 s on; they come in
	 * at the start. Here mc1 runs from 6 s to 8 s (the timeline arrives at 0 s), mc2 from 25 s.
	 */
	@Test
	public void camerasAreBuiltAtTheirPreloadTime() throws Exception {
		data.getAsJsonObject("vrTimeline").remove("v1");
		JsonArray pieces = data.getAsJsonObject("multiCamera").getAsJsonObject("v1").getAsJsonArray("timeline");
		JsonObject first = pieces.get(0).getAsJsonObject();
		JsonObject second = new JsonParser().parse(first.toString()).getAsJsonObject();
		first.addProperty("startSeconds", 6);
		first.addProperty("endSeconds", 8);
		second.addProperty("rid", "mc2");
		second.addProperty("startSeconds", 25);
		second.addProperty("endSeconds", 30);
		second.getAsJsonObject("detail").getAsJsonArray("multiCinemaList").get(0).getAsJsonObject()
				.addProperty("videoDesc", "机位 3");
		pieces.add(second);
		start();
		ViewGroup cameras = view(R.id.transition_video);
		playTo(1500);
		assertEquals(1, cameras.getChildCount());
		playTo(2500);
		CameraCardView one = card("机位 1");
		assertEquals(cameras.getWidth(), one.getTranslationX(), 0);
		final IMajorVideoHelper waiting = helper(one);
		until(() -> waiting.isPrepared());
		playTo(5500);
		assertEquals(cameras.getWidth(), one.getTranslationX(), 0);
		assertTrue(waiting.getCurrentProgress() < 500);
		playTo(6500);
		assertEquals(0, one.getTranslationX(), 0);
		assertTrue(helper(one).isPlaying());
		playTo(8000);
		advance(500);
		assertNull(card("机位 1"));
		assertEquals(cameras.getWidth(), card("机位 3").getTranslationX(), 0);
	}

	/**
	 * Two VR clips on the flat video: vr1 from 3 s, vr2 (another video) from 5 s to 8 s. Each
	 * comes on the main card with the VR buttons and the sound, the main video playing on.
	 */
	@Test
	public void vrClipsAttachReplaceAndDetachOnTheFlatVideo() throws Exception {
		data.getAsJsonObject("multiCamera").remove("v1");
		JsonArray clips = data.getAsJsonObject("vrTimeline").getAsJsonArray("v1");
		JsonObject second = new JsonParser().parse(clips.get(0).toString()).getAsJsonObject();
		clips.get(0).getAsJsonObject().addProperty("endSeconds", 5);
		second.addProperty("rid", "vr2");
		second.addProperty("startSeconds", 5);
		second.getAsJsonObject("videoPlay").getAsJsonArray("definitions").get(0).getAsJsonObject()
				.addProperty("playurl", server.url("/video/clip.mp4?id=vr2"));
		clips.add(second);
		start();
		CameraCardView card = (CameraCardView) ((ViewGroup) view(R.id.transition_video)).getChildAt(0);
		TextureView vrView = (TextureView) card.findViewById(R.id.card_texturevideo);
		vrView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);

		playTo(4000);
		IMajorVideoHelper vr = ReflectionHelpers.getField(card, "mVrHelper");
		assertTrue(card.isVr() && vr.isPlaying() && main().isPlaying());
		assertEquals(server.url("/video/clip.mp4?id=v2"), proxiedUrl(vr));
		assertNotNull(ReflectionHelpers.getField(vr.exoPlayer, "surface"));
		assertTrue(vr.isSoundOn());
		assertFalse(main().isSoundOn());
		assertEquals(View.VISIBLE, card.findViewById(R.id.card_gesture).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.playGesture).getVisibility());
		assertNotNull(guide(VRGestureGuideView.class));

		playTo(6000);
		vr = ReflectionHelpers.getField(card, "mVrHelper");
		assertEquals(server.url("/video/clip.mp4?id=vr2"), proxiedUrl(vr));
		assertTrue(vr.isPlaying() && main().isPlaying());
		assertTrue(vr.isSoundOn());
		assertFalse(main().isSoundOn());

		playTo(8500);
		assertFalse(card.isVr());
		assertTrue(main().isPlaying() && main().isSoundOn());
		assertEquals(View.GONE, card.findViewById(R.id.card_gesture).getVisibility());
		assertEquals(View.GONE, view(R.id.playGesture).getVisibility());
	}

	/**
	 * The channel "VR 专场" of the channel list plays its VR video in a VR card on the VR
	 * library's surface, with the buttons of its modes; on a phone with a gyroscope the motion
	 * guide shows, once.
	 */
	@Test
	public void aVrChannelPlaysInAVrCardWithItsModesAndItsGuideOnce() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
		ChannelDetail show = new ChannelDetail();
		show.showid = "s2";
		show.videoid = "s2";
		start(show);
		assertEquals("第一期 VR", text(R.id.playTitle));
		CameraCardView card = (CameraCardView) ((ViewGroup) view(R.id.transition_video)).getChildAt(0);
		assertTrue(card instanceof VRCardView);
		TextureView vrView = (TextureView) card.findViewById(R.id.card_texturevideo);
		vrView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
		assertNotNull(ReflectionHelpers.getField(main().exoPlayer, "surface"));
		advance(1000);
		assertTrue(main().isPlaying());
		VrMotionGuideView guide = guide(VrMotionGuideView.class);
		assertEquals(View.VISIBLE, guide.getVisibility());
		// Its four arrows sit at the middle of their sides: top, right, bottom, left.
		final View motion = guide.getChildAt(0);
		final List<RectF> arrows = new ArrayList<RectF>();
		motion.draw(new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
				RectF arrow = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
				matrix.mapRect(arrow);
				arrows.add(arrow);
			}
		});
		assertEquals(motion.getWidth() / 2f, arrows.get(0).centerX(), 1);
		assertEquals(motion.getHeight() / 2f, arrows.get(1).centerY(), 1);
		assertEquals(motion.getWidth() / 2f, arrows.get(2).centerX(), 1);
		assertEquals(motion.getHeight() / 2f, arrows.get(3).centerY(), 1);
		tap(guide);
		advance(1000);
		assertNull(guide(VrMotionGuideView.class));

		// Motion with touch, then motion, touch and motion with touch again; normal and glass.
		ImageView gesture = view(R.id.playGesture);
		ImageView glass = view(R.id.playGlass);
		assertEquals(View.VISIBLE, gesture.getVisibility());
		gesture.performClick();
		assertEquals(R.drawable.icon_vr_motion, shadowOf(gesture.getDrawable()).getCreatedFromResId());
		gesture.performClick();
		gesture.performClick();
		assertEquals(R.drawable.icon_vr_motionlock, shadowOf(gesture.getDrawable()).getCreatedFromResId());
		glass.performClick();
		assertEquals(R.drawable.icon_vr_glassoff, shadowOf(glass.getDrawable()).getCreatedFromResId());
		glass.performClick();
		assertEquals(R.drawable.icon_vr_glasson, shadowOf(glass.getDrawable()).getCreatedFromResId());

		view(R.id.playBack).performClick();
		start(show);
		advance(1000);
		assertNull(guide(VrMotionGuideView.class));
	}

	/**
	 * The info cards come one at a time: the vote card after the quiz that overlaps it. A vote
	 * goes to the server and the card shows each option's share; the card folds and closes.
	 */
	@Test
	public void aVoteCardVotesAndShowsTheResult() throws Exception {
		data.getAsJsonObject("multiCamera").remove("v1");
		data.getAsJsonObject("vrTimeline").remove("v1");
		start();
		ViewGroup cards = view(R.id.card_root);
		playTo(5500);
		assertEquals("猜一猜", text(cards, R.id.card_qa_title));
		playTo(6200);
		View card = cards.getChildAt(cards.getChildCount() - 1);
		assertEquals("投票", text(card, R.id.card_vote_title));

		card.findViewById(R.id.card_vote_collapse).performClick();
		assertEquals(View.GONE, card.findViewById(R.id.card_vote_root).getVisibility());
		card.findViewById(R.id.card_vote_collapse).performClick();
		assertEquals(View.VISIBLE, card.findViewById(R.id.card_vote_root).getVisibility());

		// 4, 2 and 1 votes before; this one for 结尾.
		ViewGroup options = (ViewGroup) card.findViewById(R.id.card_vote);
		options.getChildAt(1).performClick();
		final TextView ratio = (TextView) options.getChildAt(1).findViewById(R.id.label_ratio);
		until(() -> ratio.getVisibility() == View.VISIBLE);
		advance(1000);
		assertEquals("37%", ratio.getText().toString());
		assertEquals("50%", text(options.getChildAt(0), R.id.label_ratio));
		VoteProgressBar bar = (VoteProgressBar) options.getChildAt(1).findViewById(R.id.progressBar);
		assertEquals(0.37f, bar.getPercent(), 0.001f);
		assertTrue(bar.isSelected());
		Map<String, Map<String, String>> votes = ReflectionHelpers.getField(server.server().getRouter(), "mVotes");
		assertEquals("[o4]", votes.get("r3").values().toString());

		card.findViewById(R.id.card_vote_close).performClick();
		advance(1000);
		assertEquals(-1, cards.indexOfChild(card));
	}

	/**
	 * The goods of 2 s to 7 s: its hotspot opens the goods cards; a goods favoured flies into the
	 * favourites list, one favoured twice leaves it again, and the cart shows the favourites at
	 * the end; a goods card opens the goods page.
	 */
	@Test
	public void aGoodsHotspotAddsToFavouritesAndTheCartShowsThemAtTheEnd() throws Exception {
		data.getAsJsonObject("multiCamera").remove("v1");
		data.getAsJsonObject("vrTimeline").remove("v1");
		start();
		ViewGroup goods = view(R.id.goods_root);
		assertNull(find(goods, "同款外套：同款 1，点我看看"));
		playTo(2500);
		find(goods, "同款外套：同款 1，点我看看").performClick();
		final TextView favorOne = (TextView) goodsCard(goods, "同款 1").findViewById(R.id.card_goods_favor);
		final TextView favorTwo = (TextView) goodsCard(goods, "同款 2").findViewById(R.id.card_goods_favor);
		favorOne.performClick();
		until(() -> "已收藏".equals(favorOne.getText().toString()));
		favorTwo.performClick();
		until(() -> "已收藏".equals(favorTwo.getText().toString()));
		advance(1000);
		assertEquals(View.VISIBLE, view(R.id.list_tool).getVisibility());
		assertEquals("2", text(R.id.list_badge));
		favorTwo.performClick();
		until(() -> "收藏".equals(favorTwo.getText().toString()));
		assertEquals("1", text(R.id.list_badge));
		Map<String, List<String>> favourites = ReflectionHelpers.getField(server.server().getRouter(), "mFavorites");
		assertTrue(favourites.values().contains(Arrays.asList("g1")));

		goodsCard(goods, "同款 1").performClick();
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(server.url("/page/goods-g1"), page.getStringExtra("WEB_URL"));

		playTo(7500);
		assertNull(find(goods, "同款外套：同款 1，点我看看"));
		playTo(10000);
		advance(1000);
		assertEquals(View.VISIBLE, view(R.id.favor_cart).getVisibility());
		assertEquals("我的收藏 (1)", text(R.id.cart_title));
		assertNotNull(find(view(R.id.cart_list), "同款 1"));
	}

	/** The goods card (layout_card_goods) with this title. */
	private static View goodsCard(ViewGroup goods, String title) {
		return (View) find(goods, title).getParent().getParent();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private <T extends View> T guide(Class<T> type) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		for (int i = 0; i < decor.getChildCount(); i++) {
			if (type.isInstance(decor.getChildAt(i))) {
				return type.cast(decor.getChildAt(i));
			}
		}
		return null;
	}

	/**
	 * Plays on until the main video has reached ms; while it waits (for a VR clip to load) the
	 * clock creeps with the real time. Fails when it falls 3 s of the clock behind.
	 */
	private void playTo(long ms) throws Exception {
		long clock = ms - main().getCurrentProgress() + 3000;
		for (long t = 0; t < clock && main().getCurrentProgress() < ms; ) {
			long step = main().isPlaying() ? 100 : 10;
			Thread.sleep(step == 100 ? 2 : 10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			t += step;
		}
		assertTrue("stuck at " + main().getCurrentProgress(), main().getCurrentProgress() >= ms);
	}

	private static String proxiedUrl(IMajorVideoHelper helper) {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(helper, "mediaServer"), "url");
	}

	private CameraCardView card(String title) {
		ViewGroup cameras = view(R.id.transition_video);
		for (int i = 0; i < cameras.getChildCount(); i++) {
			TextView des = (TextView) cameras.getChildAt(i).findViewById(R.id.card_des);
			if (title.equals(des.getText().toString())) {
				return (CameraCardView) cameras.getChildAt(i);
			}
		}
		return null;
	}

	private static IMajorVideoHelper helper(CameraCardView card) {
		return ReflectionHelpers.getField(card, "mHelper");
	}

	private IMajorVideoHelper main() {
		return ReflectionHelpers.getField(activity, "mMajorVideoHelper");
	}

	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** Starts the player on v1 of the server's data. */
	private void start() throws Exception {
		start(new Gson().fromJson(data.getAsJsonArray("videos").get(0), ChannelDetail.class));
	}

	/** Starts the player on the channel, gives it the focus and waits till it plays. */
	private void start(ChannelDetail channel) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class)
				.putExtra(PlayActivity.CHANNEL_ITEM, channel);
		ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class, intent).setup();
		activity = controller.get();
		controller.windowFocusChanged(true);
		until(() -> view(R.id.videoDuration) != null && !"00:00".equals(text(R.id.videoDuration)));
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T view(int id) {
		return (T) activity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
