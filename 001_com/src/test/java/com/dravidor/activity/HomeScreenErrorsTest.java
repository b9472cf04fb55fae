/*
 * Runs PluginMainActivity under Robolectric in two failure setups. In the first, a plug-in package
 * is written into the folder given to the server rule, while the cache's plugin path is a plain
 * file and external storage points beneath a regular file. The test expects the permission dialog,
 * then the app settings screen and a finishing activity, and finally checks that any Timer thread
 * the screen started has ended. In the second, the router points at a page with no data. The test
 * expects the progress view after about three seconds, null answers to the module list and home
 * data listeners, and back to close the screen.
 */
package com.dravidor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.dravidor.R;
import com.dravidor.StandInServerRule;
import com.dravidor.model.HomeCategoryModel;
import com.dravidor.net.OpenApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The home screen when the plug-ins can't be stored or the server doesn't answer. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenErrorsTest {

	/**
	 * Created when JUnit builds the test instance, before the rules, because the server rule below
	 * is given this folder; the checked exception from createTempDirectory is why the constructor
	 * declares throws Exception.
	 */
	private final File plugins = Files.createTempDirectory("plugins").toFile();

	/**
	 * Supplies a regular file; with sdcard appended, its path names something under a file, which
	 * can never be a directory.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * This rule takes the plug-in folder made above, and the first test writes its package into
	 * it.
	 */
	@Rule
	public StandInServerRule server = new StandInServerRule(plugins);

	/**
	 * Declared only so the throwing initializer of plugins compiles.
	 */
	public HomeScreenErrorsTest() throws Exception {
	}

	@Test
	public void noStorageForThePluginsAsksForTheStoragePermission() throws Exception {
		// a listed plug-in, and neither the app's cache nor external storage can take it
		Files.write(new File(plugins, "ucenter.apk").toPath(), "a package".getBytes());
		// An empty regular file named plugin in the cache directory, so no plugin directory can be
		// made there.
		Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "plugin").toPath(), new byte[0]);
		ShadowEnvironment.setExternalStorageDirectory(folder.newFile().toPath().resolve("sdcard"));
		// Records the threads alive before the screen starts, so the final check looks only at
		// threads created after this point.
		Set<Thread> threads = new HashSet<Thread>(Thread.getAllStackTraces().keySet());

		ActivityController<PluginMainActivity> controller = Robolectric.buildActivity(PluginMainActivity.class).setup();
		// Polled for rather than checked after one looper idle, since the dialog appears only
		// after the storage attempts finish.
		StandInServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("为了更好的体验, 请打开本应用<存储>权限", shadowOf(dialog).getTitle().toString());

		// confirm opens the app's settings and closes the app
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the click's posted work before the started intent and the finishing state are read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		// The data URI names the app's own package, so the settings screen opens on this app.
		assertEquals("package:com.dravidor", settings.getDataString());
		assertTrue(controller.get().isFinishing());
		// Drives the finished activity through pause, stop and destroy before the thread check, so
		// its teardown has run.
		controller.pause().stop().destroy();

		// the closed screen's splash timer (whose toast would come at 20 s) has stopped
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().startsWith("Timer-") && !threads.contains(thread)) {
				// Each new thread named Timer- (the default name of java.util.Timer threads) gets
				// up to a second to end; one still alive fails the test.
				thread.join(1000);
				assertFalse(thread.isAlive());
			}
	}

	@Test
	public void waitingProgressAfterThreeSecondsWithoutAnAnswer() throws Exception {
		// Points the router at a path that returns no data, so every request from the home screen
		// fails.
		OpenApi.setRouter(server.url("/page/nothing"));
		long start = System.currentTimeMillis();
		PluginMainActivity home = Robolectric.buildActivity(PluginMainActivity.class).setup().get();
		final View progress = home.findViewById(R.id.plugin_loading);
		// The progress view starts hidden and is shown only after the wait.
		assertEquals(View.GONE, progress.getVisibility());
		StandInServerRule.idleUntil(() -> progress.getVisibility() == View.VISIBLE);
		// At least 2900 ms must have passed, a small margin under three seconds.
		assertTrue(System.currentTimeMillis() - start >= 2900);

		// the failed module list and home data requests still answer their listeners, with no model
		final List<HomeCategoryModel> got = new ArrayList<HomeCategoryModel>();
		// Collects whatever model each call delivers, including null.
		PluginLoader.IModuleStateListener listener = new PluginLoader.IModuleStateListener() {
			@Override
			public void deliverResponse(HomeCategoryModel model) {
				got.add(model);
			}

			@Override
			public void deliverNoAccessPermissionError() {
			}
		};
		PluginLoader.getmInstance(home).getHomeModules(listener);
		PluginLoader.getmInstance(home).getData(null, listener);
		// Waits for both calls to answer; two null entries show that a failed request still calls
		// its listener, passing null instead of a model.
		StandInServerRule.idleUntil(() -> got.size() == 2);
		assertEquals(Arrays.asList(null, null), got);

		// back while waiting closes the app (and stops the splash timer, whose toast would come at 20 s)
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key on the waiting screen finishes the activity.
		assertTrue(home.isFinishing());
	}
}
