/*
 * Runs the home screen's upgrade check through UpgradeUtil against the "upgrade" object in the
 * server's router data. upgrade() returns that object so tests can edit it before building a
 * screen. Tests set curAppVersion, forceUpd and Constant.APP_VERSION so the check finds a newer
 * version. They then follow the dialog into DownloadManager and the ACTION_DOWNLOAD_COMPLETE
 * receiver, faking download status and network state through Robolectric shadows. A successful
 * download ends in an install Intent; a failed one unregisters the receiver and starts nothing;
 * cancelling a forced upgrade on Wi-Fi finishes the screen.
 */
package com.dravidor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.android.volley.cache.ACache;
import com.dravidor.StandInServerRule;
import com.dravidor.activity.PluginMainActivity;
import com.google.gson.JsonObject;
import com.telmetor.bnf.utils.Constant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The home screen's upgrade check against the server's app.upgrade. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

	@Rule
	public StandInServerRule server = new StandInServerRule();

	private final Application app = RuntimeEnvironment.getApplication();

	private JsonObject upgrade() {
		// The object returned is the router's own data, so addProperty on it changes what the
		// server answers to later checks.
		return server.server().getRouter().getData().getAsJsonObject("upgrade");
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		// the check is the home screen's first request, the splash's theme (saved to the cache) a later one
		PluginMainActivity first = Robolectric.buildActivity(PluginMainActivity.class).setup().get();
		// The cached entry appears only after the later request, so by then the first screen's
		// upgrade check has answered and the absence of a dialog is meaningful.
		StandInServerRule.idleUntil(() -> ACache.get(app).getAsObject("BASIC_SHARE_DETAIL") != null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// asked with the toast, the check says the app is current
		new UpgradeUtil().upGrade(first, true);
		StandInServerRule.idleUntil(() -> "已经是最新版".equals(ShadowToast.getTextOfLatestToast()));

		Constant.APP_VERSION = "1.9.0"; // 1.10.0 is newer by its numbers
		upgrade().addProperty("curAppVersion", "1.10.0");
		// A new home screen is built so that its check reads the edited version data.
		Robolectric.buildActivity(PluginMainActivity.class).setup();
		StandInServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The dialog text and the negative button label are expected to match the server's upgrade
		// data and the app's texts.
		assertEquals("播放更流畅", shadowOf(dialog).getMessage().toString());
		assertEquals("以后再说", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// Accepting the dialog queues the download; running the main looper lets that happen
		// before the checks below.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager shadow = shadowOf(downloads);
		// Exactly one download request is expected, for the APK URL from the server's data.
		assertEquals(1, shadow.getRequestCount());
		Cursor cursor = downloads.query(new DownloadManager.Query());
		cursor.moveToFirst();
		long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
		assertEquals(server.url("/plugins/aube.apk"), cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)));
		// The download is marked successful on the shadow before the completion broadcast is sent
		// with its id, because the receiver is expected to look up that status.
		shadowOf(shadow.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// Success starts an ACTION_VIEW Intent with the Android package MIME type, meaning the APK
		// is handed to the installer.
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void forcedUpgradeOnWifiClosesTheAppWhenCancelled() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is reported as connected before the screen is built, so the upgrade check sees
		// that network state.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		upgrade().addProperty("curAppVersion", "1.1.0");
		// With forceUpd set to Y the dialog offers no way to defer: its negative button is hidden.
		upgrade().addProperty("forceUpd", "Y");
		ActivityController<PluginMainActivity> home = Robolectric.buildActivity(PluginMainActivity.class).setup();
		StandInServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

		// Cancelling the dialog, not pressing one of its buttons, is expected to finish the home
		// screen when the upgrade is forced.
		dialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.get().isFinishing());
		home.pause().stop().destroy(); // as the system takes the finished screen down
	}

	@Test
	public void aFailedDownloadLetsGoOfItsReceiver() throws Exception {
		upgrade().addProperty("curAppVersion", "1.1.0");
		Robolectric.buildActivity(PluginMainActivity.class).setup();
		StandInServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// Accepting the dialog registers a receiver for download completion; the test checks that
		// it exists before the failure.
		assertTrue(shadowOf(app).hasReceiverForIntent(complete));

		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor cursor = downloads.query(new DownloadManager.Query());
		cursor.moveToFirst();
		long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
		// Marking the download failed makes the completion broadcast below take the failure path.
		shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
		app.sendBroadcast(new Intent(complete).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		// After a failed download the receiver is unregistered and no install activity is started.
		assertFalse(shadowOf(app).hasReceiverForIntent(complete));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
