/*
 * Covers login from PluginMainActivity, with the rule's server answering. The WeChat test installs
 * the WeChat package, taps its button and checks the outgoing auth request. It then builds
 * WXEntryActivity with a SendAuth response carrying a code, and waits for UserUtil to hold member
 * m1 and for the success toast. The Weibo test installs Weibo, returns a token through the
 * screen's activity result and expects the same member. The third test saves a member with an
 * expired token and sends a member-only request through exeHttpRequest, expecting the login to be
 * dropped and a toast shown.
 */
package com.dravidor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravidor.R;
import com.dravidor.StandInServerRule;
import com.dravidor.wxapi.WXEntryActivity;
import com.telmetor.bnf.dl.video.model.GoodsFavorListModel;
import com.telmetor.bnf.model.MemberModel;
import com.telmetor.bnf.utils.UserUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/**
 * The home screen's login overlay: a WeChat or Weibo sign-in (what the outside app sends back is
 * sent here the way it would send it) ends in the server's member; a login the server no longer
 * knows (6100) is logged out.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * The server that exchanges the WeChat code or the Weibo token for member m1 and rejects the
	 * expired token.
	 */
	@Rule
	public StandInServerRule server = new StandInServerRule();

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Each test builds its own home screen; setup() runs create, start and resume so the login
	 * buttons exist.
	 */
	private PluginMainActivity home() {
		return Robolectric.buildActivity(PluginMainActivity.class).setup().get();
	}

	/**
	 * Registers the package with the shadow package manager, so the app sees that client as
	 * installed.
	 */
	private void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = 10351;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Test
	public void weChatLogin() throws Exception {
		install("com.tencent.mm");
		PluginMainActivity home = home();
		// Starts logged out, so the tap below must run the whole login flow.
		assertFalse(home.isUserLogin());
		// only this app can send the home screen its login broadcasts
		for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers())
			if (receiver.intentFilter.hasAction("AUTH_SUCCESS_FROM_WX"))
				assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags);
		home.findViewById(R.id.login_wechat).performClick();

		// The WeChat request is started on the application rather than the screen, so it is read
		// from the app's shadow.
		Intent request = shadowOf(app).getNextStartedActivity();
		assertEquals("com.tencent.mm", request.getPackage());
		assertEquals("snsapi_userinfo", ((SendAuth.Req) request.getSerializableExtra(BaseReq.EXTRA)).scope);

		// What WeChat would hand back: a response with an auth code, delivered by creating
		// WXEntryActivity with it in the intent.
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = "wx-code-1";
		Robolectric.buildActivity(WXEntryActivity.class,
				new Intent(app, WXEntryActivity.class).putExtra(BaseResp.EXTRA, resp)).setup();
		// Polled because the code is exchanged with the server off the main thread; m1 is the
		// member the server answers with.
		StandInServerRule.idleUntil(() -> UserUtil.isUserLogin());
		assertEquals("m1", UserUtil.getMember().memberId);
		StandInServerRule.idleUntil(() -> "登陆成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void weiboLogin() throws Exception {
		install("com.sina.weibo");
		PluginMainActivity home = home();
		home.isUserLogin();
		home.findViewById(R.id.login_weibo).performClick();

		// Weibo is started for a result from the screen, so its answer comes back through
		// receiveResult with uid, access_token and expires_in extras.
		Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals("com.sina.weibo", request.getPackage());
		shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent()
				.putExtra("uid", "1001").putExtra("access_token", "wb-token").putExtra("expires_in", "3600"));
		// The token is exchanged for the same member m1 as in the WeChat test.
		StandInServerRule.idleUntil(() -> UserUtil.isUserLogin());
		assertEquals("m1", UserUtil.getMember().memberId);
		StandInServerRule.idleUntil(() -> "登陆成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void expiredLoginLogsOut() throws Exception {
		// A saved member whose token the server rejects.
		MemberModel member = new MemberModel();
		member.memberId = "m1";
		member.memberToken = "tk-expired";
		UserUtil.saveInstance(app, member);
		PluginMainActivity home = home();

		// a member-only request, as the user centre's favourites list sends it
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "com.dravidor.goods.favoritesGoodsList");
		// The listener does nothing; the test watches UserUtil and the toast instead.
		home.exeHttpRequest(params, GoodsFavorListModel.class, null, new Response.Listener<GoodsFavorListModel>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onResponse(GoodsFavorListModel response) {
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		// Polled until the saved login is gone; the latest toast must then be the expiry message.
		StandInServerRule.idleUntil(() -> !UserUtil.isUserLogin());
		assertEquals("您的登陆信息已失效,请重新登陆", ShadowToast.getTextOfLatestToast());
	}
}
