package com.dravidor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.dravidor.activity.PluginLoader;
import com.dravidor.control.DataManager;
import com.dravidor.guide.GuideConstants;
import com.dravidor.net.OpenApi;
import com.dravidor.server.StandInServer;
import com.dravidor.share.WeiboUtil;
import com.dravidor.utils.ServerSwitchUtil;
import com.dravidor.video.MessageHelper;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.telmetor.bnf.dl.PluginPackageManager;
import com.telmetor.bnf.net.CommonDataLoader;
import com.telmetor.bnf.net.PluginPkgLoader;
import com.telmetor.bnf.statesync.ActorStateAsyncHelper;
import com.telmetor.bnf.utils.SharedPrefUtil;
import com.telmetor.bnf.utils.UserUtil;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the stand-in server for one test and points the app at it the way a debug build is
 * pointed: the router URL in the preference API_PATH, and in OpenApi (the application has read
 * the preference before the test starts). Afterwards it stops the server and drops the app's
 * process-wide loaders, login and the singletons that keep a screen or the application of a test,
 * so the next test starts clean.
 */
public class StandInServerRule extends ExternalResource {

	private final File mPluginsDir;
	private StandInServer mServer;
	/** The screens a test leaves open; closed afterwards, so that no timer of theirs fires in the next test. */
	private final List<Activity> mOpen = new ArrayList<Activity>();
	private final Application.ActivityLifecycleCallbacks mTracker = new Application.ActivityLifecycleCallbacks() {
		public void onActivityCreated(Activity activity, Bundle state) { mOpen.add(activity); }
		public void onActivityDestroyed(Activity activity) { mOpen.remove(activity); }
		public void onActivityStarted(Activity activity) {}
		public void onActivityResumed(Activity activity) {}
		public void onActivityPaused(Activity activity) {}
		public void onActivityStopped(Activity activity) {}
		public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
	};

	/** A server without plug-in packages. */
	public StandInServerRule() {
		this(null);
	}

	/** A server that lists the plug-in packages found in pluginsDir. */
	public StandInServerRule(File pluginsDir) {
		mPluginsDir = pluginsDir;
	}

	@Override
	protected void before() throws Throwable {
		File plugins = mPluginsDir != null ? mPluginsDir : Files.createTempDirectory("plugins").toFile();
		mServer = new StandInServer(0, plugins, null).start();
		Context app = RuntimeEnvironment.getApplication();
		SharedPrefUtil.getInstance(app).putString("API_PATH", mServer.getRouterUrl());
		OpenApi.setRouter(mServer.getRouterUrl());
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(mTracker);
	}

	@Override
	protected void after() {
		RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(mTracker);
		for (Activity activity : new ArrayList<Activity>(mOpen))
			InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
		mServer.stop();
		release(CommonDataLoader.class);
		release(PluginPkgLoader.class);
		UserUtil.clearData(RuntimeEnvironment.getApplication());
		drop(PluginLoader.class, "mInstance");
		drop(PluginPackageManager.class, "mInstance");
		drop(DLPluginManager.class, "sInstance");
		drop(ServerSwitchUtil.class, "mInstance");
		drop(WeiboUtil.class, "mInstance");
		drop(ActorStateAsyncHelper.class, "instance");
		drop(DataManager.class, "mInstance");
		drop(MessageHelper.class, "mInstance");
		drop(GuideConstants.class, "mPreferencesManager");
		drop(AubeApplication.class, "mHandler");
	}

	public StandInServer server() {
		return mServer;
	}

	/** A URL on the server, e.g. url("/img/photo.png"). */
	public String url(String path) {
		return mServer.getBaseUrl() + path;
	}

	/** Runs the player's clock on by ms, in steps that let the proxies and the server answer. */
	public static void advance(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 100) {
			Thread.sleep(2);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/**
	 * Runs the main looper until done holds, the clock creeping on with the real time (answers
	 * come over the network); fails after 10 s.
	 */
	public static void until(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("not within 10 s");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/** Runs the main looper (where answers are delivered) until done holds; fails after 10 s. */
	public static void idleUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no answer within 10 s");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Forgets a singleton that keeps a screen, the application or the last server's answers of a test. */
	private static void drop(Class<?> owner, String field) {
		try {
			Field instance = owner.getDeclaredField(field);
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stops and drops a loader singleton (its static mInstance) when one was made. */
	private static void release(Class<?> loader) {
		try {
			Field field = loader.getDeclaredField("mInstance");
			field.setAccessible(true);
			Object instance = field.get(null);
			if (instance != null) {
				loader.getMethod("stop").invoke(instance);
				loader.getMethod("release").invoke(instance);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
