/*
 * Opens the debug settings from the home screen's proxy view and checks the server switch and the
 * player switch. Picking the first server and confirming writes its router address to
 * SharedPrefUtil under API_PATH, sets it on OpenApi and logs the member out; the label updates
 * once the window regains focus. The player toggle flips both
 * IMajorVideoHelper.ENABLE_EXOPLAYER_MODE and its checkbox. A second settings screen, built from
 * the same intent, must own the next server dialog.
 */
package com.dravidor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dravidor.R;
import com.dravidor.StandInServerRule;
import com.dravidor.control.IMajorVideoHelper;
import com.dravidor.net.OpenApi;
import com.telmetor.bnf.model.MemberModel;
import com.telmetor.bnf.utils.SharedPrefUtil;
import com.telmetor.bnf.utils.UserUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The debug settings, opened from the home screen's proxy view. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceActivityTest {

	/**
	 * The router address chosen by the first server entry; the test expects it in the preferences,
	 * in OpenApi and in the label.
	 */
	private static final String ONLINE = "http://api.prod.example/router/rest2";

	@Rule
	public StandInServerRule server = new StandInServerRule();

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void switchesTheServerAndThePlayerSwitches() throws Exception {
		// Saves a member first, so the logout caused by switching servers can be seen.
		UserUtil.saveInstance(app, new MemberModel());
		PluginMainActivity home = Robolectric.buildActivity(PluginMainActivity.class).setup().get();
		home.findViewById(R.id.proxy_view).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		// Built from the very intent the proxy view started, as the app would open it.
		PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class, open).setup().get();
		TextView router = (TextView) settings.findViewById(R.id.menu_switch_server_toggle);
		// The label starts out showing this rule's router address.
		assertEquals(server.server().getRouterUrl(), router.getText().toString());

		settings.findViewById(R.id.menu_switch_server).performClick();
		// Item 0 selects the first server, and the positive button confirms the choice.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the confirm click's posted work before the preferences and OpenApi are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ONLINE, SharedPrefUtil.getInstance(app).getString("API_PATH"));
		assertEquals(ONLINE, OpenApi.getRouter());
		assertFalse(UserUtil.isUserLogin());
		// The label refreshes on window focus, so focus is passed in by hand before it is read.
		settings.onWindowFocusChanged(true);
		assertEquals(ONLINE, router.getText().toString());

		CompoundButton exo = (CompoundButton) settings.findViewById(R.id.menu_toggle_exo_toggle);
		// ExoPlayer mode starts on; each click flips both the static flag and the checkbox, so two
		// clicks leave it on again.
		assertTrue(exo.isChecked());
		settings.findViewById(R.id.menu_toggle_exo).performClick();
		assertFalse(IMajorVideoHelper.ENABLE_EXOPLAYER_MODE);
		assertFalse(exo.isChecked());
		settings.findViewById(R.id.menu_toggle_exo).performClick();
		assertTrue(IMajorVideoHelper.ENABLE_EXOPLAYER_MODE);

		// Closed and opened again: the server choice comes up on the new screen.
		settings.finish();
		// Same intent, new activity: the dialog's context must wrap this new screen, not the
		// finished one.
		PreferenceActivity again = Robolectric.buildActivity(PreferenceActivity.class, open).setup().get();
		again.findViewById(R.id.menu_switch_server).performClick();
		assertSame(again, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
	}
}
