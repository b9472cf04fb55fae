/*
 * Checks that PluginMainActivity.tooglePush flips the setting kept by PushSetting and stops or
 * resumes JPushInterface to match, starting from push on. It then checks that a registration-id
 * broadcast leads the app to broadcast PUSH_REGIST_SUCCESS.
 */
package com.dravidor.push;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dravidor.StandInServerRule;
import com.dravidor.activity.PluginMainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** The push switch a plug-in toggles through the home screen, and the registration with the push service. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Rule
	public StandInServerRule server = new StandInServerRule();

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void toggleAndRegistration() throws Exception {
		PluginMainActivity home = Robolectric.buildActivity(PluginMainActivity.class).setup().get();
		assertTrue(home.isPushOn());
		// A single toggle turns the stored setting off and stops the push service. The second
		// toggle below restores both.
		home.tooglePush();
		assertFalse(PushSetting.isPushOn(app));
		assertTrue(JPushInterface.isPushStopped(app));
		home.tooglePush();
		assertTrue(home.isPushOn());
		assertFalse(JPushInterface.isPushStopped(app));

		app.sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID)
				.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-1"));
		// The registration is handled in the background, so the test waits until the most recent
		// broadcast sent by the application is PUSH_REGIST_SUCCESS.
		StandInServerRule.idleUntil(() -> {
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			return "PUSH_REGIST_SUCCESS".equals(sent.get(sent.size() - 1).getAction());
		});
	}
}
