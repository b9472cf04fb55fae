/*
 * Works through the ucenter plug-in inside PluginMainActivity against the rule's server. Each test
 * first waits until the plug-in's view is added to the user-centre layout. It then logs in by
 * sending the broadcast that carries a WeChat auth code, and waits for the user name to change.
 * The first test pages the favourites by scrolling to the end of the list and opens a goods page.
 * It also checks that back closes the favourites before the user centre, and that reopening starts
 * from the first page. The second test covers the login prompt, about, feedback, sharing, cache
 * clearing, rating and logout.
 */
package com.telmetor.pluginuser;

import static com.telmetor.pluginuser.HomeScreenTest.pressBack;
import static com.telmetor.pluginuser.HomeScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dravidor.StandInServerRule;
import com.dravidor.activity.PluginMainActivity;
import com.dravidor.activity.WapActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

	@Rule
	public StandInServerRule server = new StandInServerRule(new File("target"));

	@Test
	public void favouritesPageByLastIdAndOpenTheGoodsPage() throws Exception {
		final PluginMainActivity home = Robolectric.buildActivity(PluginMainActivity.class).setup().get();
		final ViewGroup userCentre = (ViewGroup) home.findViewById(com.dravidor.R.id.usercenter_layout);
		// The plug-in is downloaded and installed before its views exist, so every lookup in
		// userCentre depends on this wait.
		StandInServerRule.idleUntil(() -> userCentre.getChildCount() > 0);

		// the login the WeChat entry activity hands over reaches the user centre
		home.sendBroadcast(new Intent("AUTH_SUCCESS_FROM_WX").putExtra("AUTH_CODE", "wx-code-1"));
		StandInServerRule.idleUntil(() -> "小明".equals(text(userCentre, R.id.user_name)));

		home.findViewById(com.dravidor.R.id.usercenter_img).performClick();
		idle(1000);
		userCentre.findViewById(R.id.user_collecion).performClick();
		// The title counts the rows loaded so far: 10 after the first page.
		StandInServerRule.idleUntil(() -> "收藏夹 (10)".equals(text(userCentre, R.id.collection_topbar_title)));

		// scrolling to the last row asks for the next page after its lastId
		RecyclerView list = (RecyclerView) userCentre.findViewById(R.id.collections_list);
		// Scrolling to the last of the 10 rows leads to the request for the next page after that
		// row's lastId.
		list.smoothScrollToPosition(9);
		// Smooth scrolling runs on the main looper, so each poll advances it by 100 ms; the title
		// reaches 12 when two more rows arrive.
		StandInServerRule.idleUntil(() -> {
			idle(100);
			return "收藏夹 (12)".equals(text(userCentre, R.id.collection_topbar_title));
		});
		assertEquals(12, list.getAdapter().getItemCount());

		// Jumps back and idles so layout places row 0, because findViewByPosition returns null for
		// rows not laid out.
		list.scrollToPosition(0);
		idle(100);
		View first = list.getLayoutManager().findViewByPosition(0);
		assertEquals("同款 1", text(first, R.id.goods_title));
		first.findViewById(R.id.goods_operator).performClick();
		Intent wap = shadowOf(home).getNextStartedActivity();
		assertEquals(WapActivity.class.getName(), wap.getComponent().getClassName());
		assertEquals(server.url("/page/goods-g1"), wap.getStringExtra("WEB_URL"));
		// The goods page opens as a POST, unlike the about page in the other test.
		assertTrue(wap.getBooleanExtra("WEB_POST", false));

		// back closes the favourites first, then the user centre
		pressBack(home);
		assertEquals(View.GONE, userCentre.findViewById(R.id.user_collecion_layout).getVisibility());
		assertEquals(View.VISIBLE, userCentre.getVisibility());
		// opened again, the favourites start over from the first page
		userCentre.findViewById(R.id.user_collecion).performClick();
		// Reopening resets paging, so the count is 10 again, not 12.
		StandInServerRule.idleUntil(() -> "收藏夹 (10)".equals(text(userCentre, R.id.collection_topbar_title)));
		assertEquals(10, list.getAdapter().getItemCount());
		// Three backs in turn: the favourites close, then the user centre, then the app.
		pressBack(home);
		pressBack(home);
		assertEquals(View.GONE, userCentre.getVisibility());
		pressBack(home);
	}

	@Test
	public void settingsShareAndLogout() throws Exception {
		final PluginMainActivity home = Robolectric.buildActivity(PluginMainActivity.class).setup().get();
		final ViewGroup userCentre = (ViewGroup) home.findViewById(com.dravidor.R.id.usercenter_layout);
		StandInServerRule.idleUntil(() -> userCentre.getChildCount() > 0);
		home.findViewById(com.dravidor.R.id.usercenter_img).performClick();
		idle(1000);

		// not logged in: the name asks for a login
		userCentre.findViewById(R.id.user_name).performClick();
		idle(500);
		assertEquals(View.VISIBLE, home.findViewById(com.dravidor.R.id.login_wechat).getVisibility());
		pressBack(home);
		home.sendBroadcast(new Intent("AUTH_SUCCESS_FROM_WX").putExtra("AUTH_CODE", "wx-code-1"));
		StandInServerRule.idleUntil(() -> "小明".equals(text(userCentre, R.id.user_name)));

		// about and feedback open their pages from the loading screen's data
		userCentre.findViewById(R.id.user_about).performClick();
		Intent about = shadowOf(home).getNextStartedActivity();
		assertEquals(server.url("/page/about"), about.getStringExtra("WEB_URL"));
		assertFalse(about.getBooleanExtra("WEB_POST", true));
		userCentre.findViewById(R.id.user_feedback).performClick();
		Intent feedback = shadowOf(home).getNextStartedActivity();
		assertEquals(server.url("/page/feedback"), feedback.getStringExtra("WEB_URL"));
		assertTrue(feedback.getBooleanExtra("WEB_POST", false));

		// recommend: the share panel; a channel sends the app's share page to WeChat
		shadowOf(home.getPackageManager()).installPackage(wechat());
		userCentre.findViewById(R.id.user_recommend).performClick();
		idle(500);
		assertEquals(View.VISIBLE, userCentre.findViewById(R.id.user_share_layout).getVisibility());
		userCentre.findViewById(R.id.share_wechat).performClick();
		// The request is started through the application, so its shadow records the start rather
		// than home's.
		final ShadowApplication app = shadowOf(home.getApplication());
		StandInServerRule.idleUntil(() -> app.peekNextStartedActivity() != null);
		SendMessageToWX.Req req = (SendMessageToWX.Req) app.getNextStartedActivity().getSerializableExtra(BaseReq.EXTRA);
		assertEquals(server.url("/page/share"), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		pressBack(home);
		assertEquals(View.GONE, userCentre.findViewById(R.id.user_share_layout).getVisibility());

		// settings: the size of the picture cache, clearing it, rating in the market, logout
		userCentre.findViewById(R.id.user_setting).performClick();
		idle(500);
		// Pictures loaded so far leave the cache non-empty; clearing it must bring it to 0 B and
		// show a toast.
		assertNotEquals("0 B", text(userCentre, R.id.cache_size));
		userCentre.findViewById(R.id.to_managecache).performClick();
		assertEquals("缓存清理完成", ShadowToast.getTextOfLatestToast());
		assertEquals("0 B", text(userCentre, R.id.cache_size));
		userCentre.findViewById(R.id.to_praiseus).performClick();
		assertEquals("market://details?id=com.dravidor", shadowOf(home).getNextStartedActivity().getDataString());
		// Logout returns the name to the login prompt, hides the exit button and closes the
		// settings.
		userCentre.findViewById(R.id.to_exit).performClick();
		idle(500);
		assertEquals("点击登录", text(userCentre, R.id.user_name));
		assertEquals(View.GONE, userCentre.findViewById(R.id.to_exit).getVisibility());
		assertEquals(View.GONE, userCentre.findViewById(R.id.user_setting_layout).getVisibility());
		pressBack(home);
		pressBack(home);
		assertTrue(home.isFinishing());
	}

	/**
	 * Only the package name is set; the share step needs nothing more.
	 */
	private static PackageInfo wechat() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.tencent.mm";
		return info;
	}

	/**
	 * Advances the main-looper clock by ms, running every task that falls due in that time.
	 */
	static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
