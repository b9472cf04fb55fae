/*
 * Runs AubeApplication.onCreate twice under Robolectric. The first run is the main process, after
 * a cached member, the push switch "N", writable storage and an installed WeChat package have been
 * seeded. The second run is a process named "<package>:pushcore". The rule has already stored the
 * server's router URL in API_PATH, so the first run must replace the online router with it. The
 * second run must leave the router and the push state as they are.
 */
package com.dravidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Process;

import com.android.volley.cache.ACache;
import com.dravidor.net.OpenApi;
import com.dravidor.share.ShareUtil;
import com.telmetor.bnf.model.MemberModel;
import com.telmetor.bnf.utils.Constant;
import com.telmetor.bnf.utils.SharedPrefUtil;
import com.telmetor.bnf.utils.UserUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

/**
 * The application's start, run again after the test has left what an earlier run of the app left:
 * the router preference, a saved login, the push switch turned off.
 */
@RunWith(RobolectricTestRunner.class)
public class AubeApplicationTest {

	@Rule
	public StandInServerRule server = new StandInServerRule();

	private final AubeApplication app = (AubeApplication) RuntimeEnvironment.getApplication();

	@Test
	public void startSetsUpTheMainProcessOnly() {
		MemberModel member = new MemberModel();
		member.memberId = "m1";
		// The member is cached under UserUtil.FEED_MEMBER so that start can restore the login from
		// it; the memberId assertion below checks this.
		ACache.get(app).put(UserUtil.FEED_MEMBER, member);
		SharedPrefUtil.getInstance(app).putString("PUSH_SWITCH", "N");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(weChat);
		// Setting the online router first proves that onCreate read API_PATH rather than keeping
		// the router it found.
		OpenApi.setRouter(OpenApi.ROUTER_ONLINE);

		app.onCreate();
		assertEquals(server.server().getRouterUrl(), OpenApi.getRouter());
		assertEquals("1.0.0", Constant.APP_VERSION);
		assertEquals("aube", Constant.APP_SOURCE);
		assertEquals("m1", UserUtil.getMember().memberId);
		assertTrue(new File(Environment.getExternalStorageDirectory(), Constant.getPluginDir()).isDirectory());
		assertTrue(ShareUtil.isWXAppInstalled());
		assertTrue(JPushInterface.isPushStopped(app));

		// another process of the app (a push service's) sets nothing up
		ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName() + ":pushcore", Process.myPid(), null);
		ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// With only the :pushcore entry listed for this pid, onCreate sees itself running outside
		// the main process.
		shadowOf(activityManager).setProcesses(Collections.singletonList(other));
		OpenApi.setRouter(OpenApi.ROUTER_ONLINE);
		// The switch is turned to "Y": had this process set up push, the stopped check below would
		// fail.
		SharedPrefUtil.getInstance(app).putString("PUSH_SWITCH", "Y");
		app.onCreate();
		assertEquals(OpenApi.ROUTER_ONLINE, OpenApi.getRouter());
		assertTrue(JPushInterface.isPushStopped(app));
	}
}
