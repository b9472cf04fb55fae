/*
 * Tests send requests through GewaraJSONRequest and CommonDataLoader.startHttpLoader to the server
 * held by StandInServerRule, and a Calls listener records every callback. The first send helper
 * turns alternating key/value arguments into the parameter map, and the second queues the request
 * and waits until two callbacks have arrived. The tests cover four cases: a parameter changed
 * after the request is built, a login followed by a member-only list, a member-only list with no
 * saved login, and a router address where nothing listens. In the login test the saved user must
 * be stored before the second request.
 */
package com.dravidor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravidor.StandInServerRule;
import com.telmetor.bnf.dl.video.model.GoodsFavorListModel;
import com.telmetor.bnf.model.BaseModel;
import com.telmetor.bnf.model.WXLoginModel;
import com.telmetor.bnf.net.CommonDataLoader;
import com.telmetor.bnf.utils.UserUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Signed router requests through GewaraJSONRequest and CommonDataLoader to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GewaraJSONRequestTest {

	@Rule
	public StandInServerRule server = new StandInServerRule();

	private final Context app = RuntimeEnvironment.getApplication();

	/** What a Listener was told, in order. */
	static class Calls<T> implements Response.Listener<T> {
		/**
		 * Callback names in the order they arrived. send stops waiting at two entries, so a normal
		 * run reads as start followed by either response or error.
		 */
		final List<String> events = new ArrayList<String>();
		/**
		 * Stays null unless onResponse ran; tests on the error path read error instead.
		 */
		T response;
		VolleyError error;

		@Override
		public void onStart() {
			events.add("start");
		}

		@Override
		public void onResponse(T response) {
			events.add("response");
			this.response = response;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			events.add("error");
			this.error = error;
		}
	}

	/**
	 * Arguments are read in pairs, so ("method", "x", "maxnum", "10") becomes {method=x,
	 * maxnum=10}. An odd count throws on the last key, and a repeated key keeps its later value.
	 */
	private <T extends BaseModel> Calls<T> send(Class<T> clazz, String... params) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < params.length; i += 2) {
			map.put(params[i], params[i + 1]);
		}
		Calls<T> calls = new Calls<T>();
		// The same Calls object is both the request's listener and the value returned, so the
		// caller reads exactly what the request reported.
		return send(new GewaraJSONRequest<T>(clazz, map, calls), calls);
	}

	private <T extends BaseModel> Calls<T> send(GewaraJSONRequest<T> request, final Calls<T> calls) throws Exception {
		CommonDataLoader.getInstance(app).startHttpLoader(request);
		// The wait ends only after two events, so a request that never reports an outcome leaves
		// the test waiting here.
		StandInServerRule.idleUntil(() -> calls.events.size() == 2);
		return calls;
	}

	@Test
	public void paramsChangedAfterSigningAreRefused() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "com.dravidor.app.screen.loading");
		Calls<BaseModel> calls = new Calls<BaseModel>();
		GewaraJSONRequest<BaseModel> request = new GewaraJSONRequest<BaseModel>(BaseModel.class, params, calls);
		// The parameter is added through getParams after the request was built from params. The
		// server is expected to answer code 9001, and that answer comes through onResponse rather
		// than as an error.
		request.getParams().put("appVersion", "9.9");

		assertEquals("9001", send(request, calls).response.code);
	}

	@Test
	public void loggedInMemberGetsMemberOnlyAnswers() throws Exception {
		Calls<WXLoginModel> login = send(WXLoginModel.class, "method", "com.dravidor.ucenter.weixin.login",
				"code", "wx-code-1");
		assertEquals("[start, response]", login.events.toString());
		assertTrue(login.response.success());
		// Storing the login data lets the next request count as a member's. The expired-login test
		// below sends the same request without this step and gets the login error code.
		UserUtil.saveInstance(app, login.response.data);

		Calls<GoodsFavorListModel> favorites = send(GoodsFavorListModel.class,
				"method", "com.dravidor.goods.favoritesGoodsList", "maxnum", "10");
		assertTrue(favorites.response.success());
		// With maxnum 10 the server returns ten goods, and the last id is the tenth, g10.
		assertEquals(10, favorites.response.getSize());
		assertEquals("g10", favorites.response.getLastId());
	}

	@Test
	public void expiredLoginAnswers6100AndIsBroadcast() throws Exception {
		// No user is saved in this test, so the member-only method answers
		// OpenApi.ERROR_CODE_FOR_LOGIN and the app is expected to broadcast MEMBERENCODE_ILLEGAL.
		Calls<GoodsFavorListModel> favorites = send(GoodsFavorListModel.class,
				"method", "com.dravidor.goods.favoritesGoodsList", "maxnum", "10");

		assertEquals(OpenApi.ERROR_CODE_FOR_LOGIN, favorites.response.code);
		assertFalse(favorites.response.success());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("MEMBERENCODE_ILLEGAL", sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void unreachableRouterGivesNetworkError() throws Exception {
		// Port 0 lets the system pick a free port. Closing the socket afterwards leaves a router
		// address that refuses connections.
		ServerSocket socket = new ServerSocket(0);
		OpenApi.setRouter("http://127.0.0.1:" + socket.getLocalPort() + "/router/rest2");
		socket.close();

		Calls<BaseModel> calls = send(BaseModel.class, "method", "com.dravidor.app.screen.loading");

		// A connection failure reaches onErrorResponse after onStart. The error carries the
		// underlying cause and the app's network-error message.
		assertEquals("[start, error]", calls.events.toString());
		assertNotNull(calls.error.getCause());
		assertEquals("网络异常", calls.error.getMessage());
	}
}
