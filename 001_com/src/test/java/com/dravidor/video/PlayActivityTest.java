package com.dravidor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.dravidor.StandInServerRule.advance;
import static com.dravidor.StandInServerRule.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.BasicNetwork;
import com.dravidor.R;
import com.dravidor.StandInServerRule;
import com.dravidor.control.IMajorVideoHelper;
import com.dravidor.guide.GuideConstants;
import com.dravidor.guide.views.DragGuideView;
import com.dravidor.guide.views.SwitchGuideView;
import com.dravidor.guide.views.VRGestureGuideView;
import com.dravidor.guide.views.VrMotionGuideView;
import com.dravidor.guide.views.ZoomInGuideView;
import com.dravidor.model.VideoHighlightItem;
import com.dravidor.views.PlayerSeekBar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telmetor.bnf.model.ChannelDetail;
import com.telmetor.bnf.utils.SharedPrefUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;

/**
 * The player, its local proxy and its scale guide: channel v1 of the stand-in
 * server played through the proxy into the player stand-in, the clock run on by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

	@Rule
	public StandInServerRule server = new StandInServerRule();

	private JsonObject data;
	private PlayActivity activity;
	private ActivityController<PlayActivity> controller;

	@Before
	public void setUp() {
		data = server.server().getRouter().getData();
	}

	/** Without its multi-camera and VR pieces, which belong to their own jobs. */
	private void singleCamera() {
		data.getAsJsonObject("multiCamera").remove("v1");
		data.getAsJsonObject("vrTimeline").remove("v1");
	}

	/**
	 * With the multi-camera piece (1 s to 9 s, cameras c1 and c2) but not the VR one; its guides
	 * count as seen (the switch guide breathes for ever, which keeps the looper busy).
	 */
	private void multiCamera() {
		data.getAsJsonObject("vrTimeline").remove("v1");
		GuideConstants.switchGuidePerformed(RuntimeEnvironment.getApplication());
		GuideConstants.dragGuidePerformed(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// Back ends the player, its proxy and its helpers.
		if (activity != null && !activity.isFinishing()) {
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
	}

	@Test
	public void aChannelPlaysToItsEnd() throws Exception {
		singleCamera();
		// Goods kept as favourites by an earlier playback.
		SharedPrefUtil.getInstance(RuntimeEnvironment.getApplication()).putString("favor_goods",
				"[" + data.getAsJsonArray("goods").get(0) + "]");
		install("com.tencent.mm");
		start();
		TextView played = view(R.id.playDuration);
		final PlayerSeekBar seekBar = view(R.id.skbProgress);
		assertEquals("第一期 幕后", text(R.id.playTitle));
		assertEquals("00:10", text(R.id.videoDuration));
		assertTrue(seekBar.isEnabled());
		until(() -> (int) ReflectionHelpers.getField(seekBar, "mBuffer") == 100);

		// The tool bar hides by itself; a tap brings it back.
		advance(5500);
		assertEquals(View.GONE, view(R.id.playerTopLayout).getVisibility());
		view(R.id.root).performClick();
		advance(500);
		assertEquals(View.VISIBLE, view(R.id.playerTopLayout).getVisibility());

		// Pause holds the position, and play goes on from it.
		view(R.id.playController).performClick();
		String at = played.getText().toString();
		long paused = player().getCurrentProgress();
		// Nor do a dialog over it or the share sheet opened and closed start it.
		activity.onWindowFocusChanged(false);
		activity.onWindowFocusChanged(true);
		assertFalse(player().isPlaying());
		view(R.id.playShare).performClick();
		advance(500);
		view(R.id.share_layout).performClick();
		advance(500);
		assertFalse(player().isPlaying());
		advance(2000);
		assertEquals(at, played.getText().toString());
		view(R.id.playController).performClick();
		advance(500);
		assertTrue(player().getCurrentProgress() < paused + 1000);
		view(R.id.playSound).performClick();
		assertFalse(player().isSoundOn());

		// The share sheet pauses; WeChat gets the channel's page.
		view(R.id.playShare).performClick();
		advance(500);
		assertEquals(View.VISIBLE, view(R.id.share_layout).getVisibility());
		assertFalse(player().isPlaying());
		view(R.id.share_wechat).performClick();
		until(() -> view(R.id.share_layout).getVisibility() == View.GONE
				&& shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent wechat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.tencent.mm", wechat.getPackage());
		SendMessageToWX.Req req = (SendMessageToWX.Req) wechat.getSerializableExtra(BaseReq.EXTRA);
		assertEquals(server.url("/page/v1"), ((WXVideoObject) req.message.mediaObject).videoUrl);
		assertTrue(player().isPlaying());

		advance(10000);
		assertEquals("00:10", played.getText().toString());
		assertEquals(seekBar.getMax(), seekBar.getProgress());
		assertEquals(View.VISIBLE, view(R.id.favor_cart).getVisibility());
		assertEquals("我的收藏 (1)", text(R.id.cart_title));

		// Back ends the player and its proxy.
		IMajorVideoHelper player = player();
		ServerSocket proxy = ReflectionHelpers.getField(ReflectionHelpers.getField(player, "mediaServer"), "mServerSocket");
		view(R.id.playBack).performClick();
		assertTrue(activity.isFinishing());
		assertNull(player.exoPlayer);
		assertTrue(proxy.isClosed());
	}

	@Test
	public void theSystemClosingThePlayerEndsItsVideo() throws Exception {
		singleCamera();
		start();
		IMajorVideoHelper player = player();
		ServerSocket proxy = ReflectionHelpers.getField(ReflectionHelpers.getField(player, "mediaServer"), "mServerSocket");
		controller.pause().stop().destroy();
		assertNull(player.exoPlayer);
		assertTrue(proxy.isClosed());
	}

	@Test
	public void aPushedChannelPlaysTheServersCopy() throws Exception {
		singleCamera();
		// A push names just the video.
		ChannelDetail pushed = new ChannelDetail();
		pushed.videoid = "v1";
		// The window has the focus before video.info answers (the router answers one at a time).
		synchronized (server.server().getRouter()) {
			start(pushed, false);
			// A tap then has no tools to show or hide.
			view(R.id.root).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		until(() -> view(R.id.videoDuration) != null && !"00:00".equals(text(R.id.videoDuration)));
		assertEquals("第一期 幕后", text(R.id.playTitle));

		// Back before video.info answers closes the player.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		synchronized (server.server().getRouter()) {
			start(pushed, false);
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
		assertTrue(activity.isFinishing());

		PlayActivity none = Robolectric.buildActivity(PlayActivity.class).setup().get();
		assertTrue(none.isFinishing());
	}

	@Test
	public void theServersCopyBringsItsWeiboPicture() throws Exception {
		singleCamera();
		// A list's copy of the channel with an older Weibo picture, loaded before video.info answers.
		ChannelDetail channel = new Gson().fromJson(data.getAsJsonArray("videos").get(0), ChannelDetail.class);
		final String picture = channel.weiboPic;
		channel.weiboPic = picture + "&old";
		synchronized (server.server().getRouter()) {
			start(channel, false);
			until(() -> weiboPicPath() != null);
		}
		until(() -> BasicNetwork.newImgFile(picture).getPath().equals(weiboPicPath()));
	}

	private String weiboPicPath() {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mPlayController"), "weiboPicPath");
	}

	@Test
	public void seekingSnapsToHighlights() throws Exception {
		singleCamera();
		// Two more at 0 s and 1 s, whose bubbles overlap at 5 %.
		JsonArray highlights = data.getAsJsonObject("highlights").getAsJsonArray("v1");
		for (String time : new String[] {"0", "1"}) {
			JsonObject highlight = new JsonParser().parse(highlights.get(0).toString()).getAsJsonObject();
			highlight.addProperty("time", time);
			highlights.add(highlight);
		}
		start();
		// Bubbles of the highlights at 2 s and 6 s over the seek bar.
		final View strip = view(R.id.video_highlight_group);
		until(() -> strip.findViewWithTag("TAG_SMALL_2") != null && strip.findViewWithTag("TAG_SMALL_6") != null);

		// A swipe across the picture shows where it goes, and let go near a highlight lands on it.
		long now = SystemClock.uptimeMillis();
		View cameras = view(R.id.transition_video);
		float dx = (6100 - player().getCurrentProgress()) * cameras.getWidth() / 90000f;
		cameras.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
		cameras.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10 + dx / 2, 100, 0));
		cameras.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 10 + dx, 100, 0));
		assertEquals("00:06 / 00:10", ((TextView) activity.findViewById(R.id.progress_txt)).getText().toString());
		cameras.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 10 + dx, 100, 0));
		assertEquals(6000, player().getCurrentProgress());

		// So does a drag of the seek bar.
		PlayerSeekBar seekBar = view(R.id.skbProgress);
		float x = seekBar.getWidth() * 0.22f;
		seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
		seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, 5, 0));
		assertEquals(2000, player().getCurrentProgress());

		// Dragged back to 5 %, between the overlapping 0 s and 1 s, the leftward drag picks 0 s: its
		// bubble gives way to its tip, 1 s keeps its bubble.
		seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, seekBar.getWidth() * 0.085f, 5, 0));
		seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, seekBar.getWidth() * 0.055f, 5, 0));
		assertEquals(0, strip.findViewWithTag("TAG_SMALL_0").getAlpha(), 0);
		assertEquals(1, strip.findViewWithTag("TAG_SMALL_1").getAlpha(), 0);

		// An empty list takes the points off the bar.
		shadowOf(seekBar).clearWasInvalidated();
		seekBar.showHighlightPoints(new ArrayList<VideoHighlightItem>(), 10);
		assertTrue(shadowOf(seekBar).wasInvalidated());

		// A swipe the system cancels leaves the next one to start from where the video then is.
		swipe(cameras, now + 200);
		cameras.dispatchTouchEvent(MotionEvent.obtain(now + 200, now + 300, MotionEvent.ACTION_CANCEL, 10, 100, 0));
		advance(2000);
		swipe(cameras, now + 2500);
		float ratio = ReflectionHelpers.getField(activity.findViewById(R.id.progress_view), "mCurrentRatio");
		assertEquals(player().getCurrentProgress() / 10000f, ratio, 0.05);
	}

	private static void swipe(View view, long at) {
		view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_MOVE, 10 + view.getWidth() / 10, 100, 0));
	}

	@Test
	public void danmakuHistoryShowsAndASentMessageReachesTheServer() throws Exception {
		singleCamera();
		start();
		until(() -> danmakus().containsAll(Arrays.asList("开播了", "开场好看", "这段拍得好", "期待下期")));
		view(R.id.playDanmu).performClick();
		assertFalse(view(R.id.danmu).isShown());
		view(R.id.playDanmu).performClick();
		assertTrue(view(R.id.danmu).isShown());

		// Writing asks for a login first: here through the Weibo app.
		view(R.id.playTalk).performClick();
		advance(400);
		assertEquals(View.VISIBLE, view(R.id.operation_login).getVisibility());
		view(R.id.login_confirm).performClick();
		advance(500);
		install("com.sina.weibo");
		activity.findViewById(R.id.login_weibo).performClick();
		Intent weibo = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(weibo, Activity.RESULT_OK, new Intent()
				.putExtra("uid", "1001").putExtra("access_token", "wb-token").putExtra("expires_in", "3600"));
		until(() -> view(R.id.chat_layout).getVisibility() == View.VISIBLE);

		TextView chat = view(R.id.chat_txt);
		chat.setText("好看");
		view(R.id.chat_send).performClick();
		advance(500);
		view(R.id.playController).performClick();
		until(() -> messages().contains("好看"));
		assertTrue(danmakus().contains("好看"));

		// What others write later comes in where the viewer seeks to, also past parts already loaded.
		PlayerSeekBar seekBar = view(R.id.skbProgress);
		for (int time : new int[] {9500, 9900}) {
			String text = "后来的 " + time;
			JsonObject message = new JsonObject();
			message.addProperty("content", text);
			message.addProperty("videoTime", time);
			synchronized (server.server().getRouter()) {
				ReflectionHelpers.<Map<String, JsonArray>>getField(server.server().getRouter(), "mMessages").get("v1").add(message);
			}
			long now = SystemClock.uptimeMillis();
			float x = seekBar.getWidth() * (time - 500) / 10000f;
			seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
			seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, 5, 0));
			until(() -> danmakus().contains(text));
		}
	}

	@Test
	public void aResolutionChangePlaysTheChosenDefinition() throws Exception {
		singleCamera();
		start();
		TextureView texture = ReflectionHelpers.getField(player(), "mTexture");
		texture.setSurfaceTexture(new SurfaceTexture(0));
		advance(2000);
		view(R.id.playSetting).performClick();
		advance(500);
		ViewGroup selector = view(R.id.definition_selector);
		assertEquals(View.VISIBLE, selector.getVisibility());
		long position = player().getCurrentProgress();
		find(selector, "高清").performClick();
		advance(500);
		until(() -> player().isPrepared());
		assertEquals(server.url("/video/clip.mp4?hd=1"), ReflectionHelpers.getField(
				ReflectionHelpers.getField(player(), "mediaServer"), "url"));
		assertTrue(player().getCurrentProgress() >= position);
		advance(1000);
		assertNotEquals("00:00", text(R.id.playDuration));

		// Back to 标清, the player draws into the same surface of its view.
		Object surface = ReflectionHelpers.getField(player().exoPlayer, "surface");
		view(R.id.playSetting).performClick();
		advance(500);
		find(selector, "标清").performClick();
		advance(500);
		until(() -> player().isPrepared());
		assertSame(surface, ReflectionHelpers.getField(player().exoPlayer, "surface"));
	}

	@Test
	public void theProxiesRelayTheServersVideoWithRanges() throws Exception {
		multiCamera();
		start();
		final ViewGroup cameras = view(R.id.transition_video);
		// Each video's proxy relays the whole clip, as its log shows.
		final byte[] file = read(new URL(server.url("/video/clip.mp4")).openStream());
		final int kb = 3 * file.length / 1024;
		until(() -> cameras.getChildCount() == 3 && text(R.id.proxy_log).contains("received " + kb + "KB/" + kb + "KB"));
		String log = text(R.id.proxy_log);
		for (String video : new String[] {"v1", "c1", "c2"}) {
			assertTrue(log, log.contains(video + ": cached 100.0 loaded " + file.length + ".0"));
		}

		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + proxyPort() + "/index.html").openConnection();
		connection.setRequestProperty("Range", "bytes=100-1099");
		assertEquals(206, connection.getResponseCode());
		assertEquals("bytes 100-1099/" + file.length, connection.getHeaderField("Content-Range"));
		assertTrue(Arrays.equals(Arrays.copyOfRange(file, 100, 1100), read(connection.getInputStream())));

		// An upstream answer in gzip comes whole, and one of over 2 GB comes with its length.
		byte[] plain = new byte[100000];
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(zipped);
		gzip.write(plain);
		gzip.close();
		upstream("Content-Encoding: gzip\r\nContent-Length: " + zipped.size(), zipped.toByteArray());
		assertTrue(Arrays.equals(plain, read(new URL("http://127.0.0.1:" + proxyPort() + "/index.html").openStream())));
		upstream("Content-Length: 3000000000", plain);
		connection = (HttpURLConnection) new URL("http://127.0.0.1:" + proxyPort() + "/index.html").openConnection();
		assertEquals(200, connection.getResponseCode());
		assertEquals("3000000000", connection.getHeaderField("Content-Length"));
		connection.disconnect();
	}

	/** Points the proxy at a server that answers one request with the headers and the body. */
	private void upstream(final String headers, final byte[] body) throws Exception {
		final ServerSocket upstream = new ServerSocket(0);
		new Thread(() -> {
			try (ServerSocket listening = upstream; Socket socket = listening.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				while (!in.readLine().isEmpty()) {
				}
				OutputStream out = socket.getOutputStream();
				out.write(("HTTP/1.1 200 OK\r\n" + headers + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
				out.write(body);
			} catch (Exception e) {
				// the proxy went away
			}
		}).start();
		ReflectionHelpers.setField(ReflectionHelpers.getField(player(), "mediaServer"), "url",
				"http://127.0.0.1:" + upstream.getLocalPort() + "/");
	}

	@Test
	public void theScaleGuideShowsOnceOnFullScreen() throws Exception {
		multiCamera();
		start();
		final ViewGroup cameras = view(R.id.transition_video);
		until(() -> cameras.getChildCount() == 3 && cameras.getChildAt(1).getTranslationX() == 0);
		advance(500);
		tap(cameras.getChildAt(1));
		advance(1000);
		ZoomInGuideView guide = guide();
		assertEquals(View.VISIBLE, guide.getVisibility());
		assertEquals(View.VISIBLE, view(R.id.playZoom).getVisibility());
		tap(guide);
		advance(1000);
		assertNull(guide());

		view(R.id.playZoom).performClick();
		advance(500);
		tap(cameras.getChildAt(1));
		advance(1000);
		assertEquals(View.VISIBLE, view(R.id.playZoom).getVisibility());
		assertNull(guide());

		// Guides built not to go on a touch stay till their time is up.
		View target = cameras.getChildAt(1);
		View[] guides = {
				new ZoomInGuideView.Builder(activity).setTarget(target).setUsageId("T1").dismissOnTouch(false).setCanAudoDismiss(5000).show(),
				new SwitchGuideView.Builder(activity).setTarget(target).setUsageId("T2").dismissOnTouch(false).setCanAudoDismiss(5000).show(),
				new DragGuideView.Builder(activity).setTarget(target).setMainView(target).setUsageId("T3").dismissOnTouch(false).setCanAudoDismiss(5000).show(),
				new VRGestureGuideView.Builder(activity).setTarget(target).setUsageId("T4").dismissOnTouch(false).setCanAudoDismiss(5000).show(),
				new VrMotionGuideView.Builder(activity).setTarget(target).setUsageId("T5").dismissOnTouch(false).setCanAudoDismiss(5000).show()};
		advance(500);
		for (View other : guides) {
			tap(other);
		}
		advance(1000);
		for (View other : guides) {
			assertNotNull(other.getParent());
		}
		advance(5000);
		for (View other : guides) {
			assertNull(other.getParent());
		}
	}

	private ZoomInGuideView guide() {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		for (int i = 0; i < decor.getChildCount(); i++) {
			if (decor.getChildAt(i) instanceof ZoomInGuideView) {
				return (ZoomInGuideView) decor.getChildAt(i);
			}
		}
		return null;
	}

	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	private void start() throws Exception {
		start(new Gson().fromJson(data.getAsJsonArray("videos").get(0), ChannelDetail.class), true);
	}

	/** Starts the player on the channel and gives it the focus; then waits till it plays. */
	private void start(ChannelDetail channel, boolean untilPlaying) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class)
				.putExtra(PlayActivity.CHANNEL_ITEM, channel);
		controller = Robolectric.buildActivity(PlayActivity.class, intent).setup();
		activity = controller.get();
		controller.windowFocusChanged(true);
		if (untilPlaying) {
			until(() -> !"00:00".equals(text(R.id.videoDuration)));
		}
	}

	private IMajorVideoHelper player() {
		return ReflectionHelpers.getField(activity, "mMajorVideoHelper");
	}

	private int proxyPort() {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(player(), "mediaServer"), "mPort");
	}

	private static void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T view(int id) {
		return (T) activity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The first TextView under group that shows text, or null. */
	static View find(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
				return child;
			} else if (child instanceof ViewGroup && find((ViewGroup) child, text) != null) {
				return find((ViewGroup) child, text);
			}
		}
		return null;
	}

	/** The texts the danmaku view was given. */
	private List<String> danmakus() {
		List<String> texts = new ArrayList<String>();
		Danmakus danmakus = ReflectionHelpers.getField(view(R.id.danmu), "mDanmakus");
		for (BaseDanmaku danmaku : danmakus.subList(Long.MIN_VALUE, Long.MAX_VALUE)) {
			texts.add(String.valueOf(danmaku.text));
		}
		return texts;
	}

	/** The texts of v1's messages on the server. */
	private List<String> messages() {
		Map<String, JsonArray> all = ReflectionHelpers.getField(server.server().getRouter(), "mMessages");
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < all.get("v1").size(); i++) {
			texts.add(all.get("v1").get(i).getAsJsonObject().get("content").getAsString());
		}
		return texts;
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
