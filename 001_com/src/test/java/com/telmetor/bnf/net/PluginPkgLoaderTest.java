/*
 * Requests the module list through CommonDataLoader, takes the first item it names, then hands
 * that item's download address and file name to PluginPkgLoader and waits for the saved path. A
 * single shared list, got, collects both answers and errors, and each wait polls it until it is no
 * longer empty. The list answer is removed before the second wait for that reason. The saved file
 * must match the item's md5, the last progress value must be 1, and one appended byte must break
 * the match.
 */
package com.telmetor.bnf.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.dravidor.StandInServerRule;
import com.dravidor.model.ModuleData;
import com.dravidor.model.ModuleItem;
import com.dravidor.net.GewaraJSONRequest;
import com.telmetor.bnf.utils.FileMD5Verify;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The module list names a plug-in package; it downloads into the plug-in file and passes its md5 check, damaged it fails. */
@RunWith(RobolectricTestRunner.class)
public class PluginPkgLoaderTest {

	/**
	 * Created in a field initializer because the rule's initializer below needs it, so this line
	 * has to stay above the rule.
	 */
	private final File pluginsDir = Files.createTempDirectory("plugins").toFile();

	@Rule
	public StandInServerRule server = new StandInServerRule(pluginsDir);

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Exists only to declare throws Exception: the temporary-folder initializer can throw a
	 * checked IOException, which every constructor must then declare.
	 */
	public PluginPkgLoaderTest() throws Exception {
	}

	@Test
	public void listedPackageDownloadsAndVerifies() throws Exception {
		// The package is written into the folder given to the server rule before any request is
		// made.
		FileOutputStream out = new FileOutputStream(new File(pluginsDir, "ucenter.apk"));
		out.write(new byte[50000]);
		out.close();
		final List<Object> got = new ArrayList<Object>();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "com.dravidor.app.module.android.list");
		CommonDataLoader.getInstance(app).startHttpLoader(new GewaraJSONRequest<ModuleData>(ModuleData.class, params,
				new Listener<ModuleData>(got)));
		StandInServerRule.idleUntil(() -> !got.isEmpty());
		// Removed rather than read, so got is empty again and the next wait ends only on the
		// plug-in answer.
		ModuleItem item = ((ModuleData) got.remove(0)).data.get(0);
		assertEquals("ucenter", item.modelCode);

		final List<Float> progress = new ArrayList<Float>();
		PluginPkgLoader.getInstance(app).startPluginLoader(item.download, item.getFileName(), false,
				new Listener<String>(got), new Response.ProgressListener() {
					@Override
					public void onProgress(float part) {
						progress.add(part);
					}
				});
		StandInServerRule.idleUntil(() -> !got.isEmpty());

		String path = (String) got.get(0);
		assertEquals(BasicNetwork.newPluginFile("com_dravidor_ucenter_1.0.apk").getPath(), path);
		assertTrue(FileMD5Verify.md5sum(path, item.md5));
		assertEquals(1f, progress.get(progress.size() - 1), 0f);
		// Opened in append mode, so one byte is added to the end and the md5 check below must now
		// fail.
		FileOutputStream damage = new FileOutputStream(path, true);
		damage.write(1);
		damage.close();
		assertFalse(FileMD5Verify.md5sum(path, item.md5));

		// releasing the loader ends its queue threads
		long threads = CommonDataLoaderImageTest.volleyThreads();
		PluginPkgLoader.getInstance(app).release();
		PluginPkgLoader.getInstance(app);
		StandInServerRule.until(() -> CommonDataLoaderImageTest.volleyThreads() == threads);
	}

	/** Puts the answer, or the error, into got. */
	static class Listener<T> implements Response.Listener<T> {
		/**
		 * Shared with the test, which polls it. Errors land here too, so a failed request still
		 * ends a wait, and the later cast fails instead of the test hanging.
		 */
		private final List<Object> got;

		Listener(List<Object> got) {
			this.got = got;
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onResponse(T response) {
			got.add(response);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			got.add(error);
		}
	}
}
