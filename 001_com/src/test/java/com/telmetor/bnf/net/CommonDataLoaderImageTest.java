package com.telmetor.bnf.net;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.android.volley.toolbox.BasicNetwork;
import com.dravidor.R;
import com.dravidor.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A picture loads over HTTP into a view and is kept in memory, and on disk for when the server is gone. */
@RunWith(RobolectricTestRunner.class)
public class CommonDataLoaderImageTest {

	@Rule
	public StandInServerRule server = new StandInServerRule();

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void pictureIsKeptInMemoryAndOnDisk() throws Exception {
		String url = server.url("/img/photo.png?id=p1");
		assertSame(loadInto(new ImageView(app), url), CommonDataLoader.getInstance(app).getCachedBitmapLoader(url));
		assertTrue(BasicNetwork.newImgFile(url).isFile());

		// a picture that can't be had shows the error image, not the placeholder
		final ImageView missing = new ImageView(app);
		CommonDataLoader.getInstance(app).startImageLoaderWithDefaultImg(missing, server.url("/img/none.png"),
				R.drawable.icon_play, R.drawable.icon_pause);
		StandInServerRule.idleUntil(() -> shadowOf(missing.getDrawable()).getCreatedFromResId() == R.drawable.icon_pause);

		server.server().stop();
		CommonDataLoader.getInstance(app).stop();
		CommonDataLoader.getInstance(app).release();
		loadInto(new ImageView(app), url);

		// releasing a loader ends its queue threads
		long threads = volleyThreads();
		CommonDataLoader.getInstance(app).release();
		CommonDataLoader.getInstance(app);
		StandInServerRule.until(() -> volleyThreads() == threads);
	}

	static long volleyThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("volley-")).count();
	}

	/** Loads url into view through a loader and returns the picture the view then shows. */
	private Bitmap loadInto(ImageView view, final String url) throws Exception {
		final CommonDataLoader loader = CommonDataLoader.getInstance(app);
		loader.startImageLoader(view, url);
		StandInServerRule.idleUntil(() -> loader.getCachedBitmapLoader(url) != null);
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertSame(loader.getCachedBitmapLoader(url), shown);
		return shown;
	}
}
