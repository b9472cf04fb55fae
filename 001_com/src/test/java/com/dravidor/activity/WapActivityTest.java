/*
 * Opens WapActivity with a title, a server URL and WEB_POST set. It checks that the web view
 * loaded the URL and that the title shows. With WeChat installed, it then checks that the share
 * action sends WeChat a web-page message carrying the same title and URL. Views are found by
 * walking the decor view: collect gathers every view and find returns the first match of a type
 * and, optionally, a text.
 */
package com.dravidor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dravidor.R;
import com.dravidor.StandInServerRule;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WapActivityTest {

	@Rule
	public StandInServerRule server = new StandInServerRule();

	@Test
	public void showsTheTitleLoadsTheUrlAndSharesThePage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WapActivity.class)
				.putExtra("WEB_TITLE", "意见反馈").putExtra("WEB_URL", server.url("/page/feedback"))
				.putExtra("WEB_POST", true);
		WapActivity page = Robolectric.buildActivity(WapActivity.class, intent).setup().get();
		// Gathered once, before sharing; the share panel's buttons are reached by id instead.
		List<View> views = new ArrayList<>();
		collect(page.getWindow().getDecorView(), views);
		// With null text, find returns the first WebView in the tree.
		assertEquals(server.url("/page/feedback"), shadowOf(find(views, WebView.class, null)).getLastLoadedUrl());
		// Only the title's presence is checked, since find fails the test when no TextView has
		// this text.
		find(views, TextView.class, "意见反馈");

		// WEB_POST pages carry a share action: the channel panel, then WeChat gets the page
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// WeChat must look installed for the share to reach it.
		shadowOf(page.getPackageManager()).installPackage(wechat);
		find(views, TextView.class, "分享").performClick();
		// Half a second of looper time lets the channel panel finish appearing before its WeChat
		// button is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		page.findViewById(R.id.share_wechat).performClick();
		// The WeChat request is started on the application, so it is read from the application's
		// shadow.
		Intent sent = shadowOf(page.getApplication()).getNextStartedActivity();
		SendMessageToWX.Req req = (SendMessageToWX.Req) sent.getSerializableExtra(BaseReq.EXTRA);
		assertEquals("意见反馈", req.message.title);
		assertEquals(server.url("/page/feedback"), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
	}

	/**
	 * Adds the view and then, depth first, every descendant, so parents come before their
	 * children.
	 */
	private static void collect(View view, List<View> views) {
		views.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), views);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(List<View> views, Class<T> type, String text) {
		for (View view : views) {
			// The cast to TextView happens only when text is given, so the type asked for must
			// then be a TextView or a subclass.
			if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
				return (T) view;
			}
		}
		// No match fails the test and names the type and text that were sought.
		throw new AssertionError("no " + type.getSimpleName() + " " + text);
	}
}
