/*
 * Checks how PluginLoader treats a package already on disk while it loads the module list. A cache
 * file whose contents differ from the served package ends up replaced by the download, and the
 * loader reports itself updatable. When the listed version is 0.9, the package appears in the
 * cache after the first load and is left untouched by a second load. loadModules drives one load
 * and waits for its answer.
 */
package com.telmetor.pluginuser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dravidor.StandInServerRule;
import com.dravidor.activity.PluginLoader;
import com.dravidor.model.HomeCategoryModel;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** How PluginLoader gets each listed plug-in package: local file, else assets, else download. */
@RunWith(RobolectricTestRunner.class)
public class PluginRulesTest {

	@Rule
	public StandInServerRule server = new StandInServerRule(new File("target"));

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aLocalPackageWithAnotherMd5IsDeletedAndDownloadedAgain() throws Exception {
		// The cache path the loader saves ucenter version 1.0 to, filled with bytes other than the
		// served package.
		File local = new File(app.getCacheDir(), "plugin/com_dravidor_ucenter_1.0.apk");
		local.getParentFile().mkdirs();
		Files.write(local.toPath(), "an older download".getBytes());

		PluginLoader loader = loadModules();
		assertTrue(loader.isUpdatable());
		assertNotNull(loader.getModule("ucenter"));
		// Equal to the package the server hands out, so the local file was replaced by a fresh
		// download.
		assertArrayEquals(Files.readAllBytes(new File("target/ucenter.apk").toPath()), Files.readAllBytes(local.toPath()));
	}

	@Test
	public void thePackageInAssetsIsCopiedAndThenInstalledFromTheVerifiedCopy() throws Exception {
		// the server lists the version the app carries in its assets (ucenter_0.9.apk)
		((JsonObject) server.server().getRouter().getData().getAsJsonArray("modules").get(0)).addProperty("version", "0.9");
		File local = new File(app.getCacheDir(), "plugin/com_dravidor_ucenter_0.9.apk");

		PluginLoader loader = loadModules();
		assertTrue(local.isFile());
		assertNotNull(loader.getModule("ucenter"));
		long copied = local.lastModified();

		// Set back a minute, so any second copy would show up as a changed modification time.
		local.setLastModified(copied - 60000);
		loadModules();
		// An unchanged time shows the second load neither copied nor downloaded the file again.
		assertEquals(copied - 60000, local.lastModified());
		assertNotNull(loader.getModule("ucenter"));
		assertFalse(loader.isUpdatable());
	}

	/** Asks for the module list as the home screen does and waits until the plug-ins and the index are in. */
	private PluginLoader loadModules() throws Exception {
		final AtomicReference<HomeCategoryModel> index = new AtomicReference<>();
		PluginLoader loader = PluginLoader.getmInstance(app);
		// deliverNoAccessPermissionError does nothing here, so only deliverResponse ends the wait
		// below.
		loader.getHomeModules(new PluginLoader.IModuleStateListener() {
			@Override
			public void deliverResponse(HomeCategoryModel model) {
				index.set(model);
			}

			@Override
			public void deliverNoAccessPermissionError() {
			}
		});
		StandInServerRule.idleUntil(() -> index.get() != null);
		return loader;
	}
}
