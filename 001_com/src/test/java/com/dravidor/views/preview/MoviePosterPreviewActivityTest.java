/*
 * Robolectric tests of the picture preview screen reached from the character gallery, and of the
 * GIF view on its own. The first test opens the gallery through its own test's helper, taps a
 * thumbnail, and hands the recorded start intent to a new preview activity, then walks through
 * paging, saving, sharing and closing in that order. Between steps it waits with
 * StandInServerRule.idleUntil until the screen shows the effect. The second test checks the GIF
 * view's failure callback and its measured height after a bitmap is set. Two helpers read the
 * process's open file descriptors and find a pager fragment by its picture URL.
 */
package com.dravidor.views.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravidor.R;
import com.dravidor.StandInServerRule;
import com.dravidor.activity.CharacterGalleryActivity;
import com.dravidor.activity.CharacterGalleryActivityTest;
import com.fenletor.gifmoviewview.widget.GifMovieView;
import com.telmetor.bnf.net.CommonDataLoader;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

/** The picture preview opened from the gallery. */
@RunWith(RobolectricTestRunner.class)
public class MoviePosterPreviewActivityTest {

	@Rule
	public StandInServerRule server = new StandInServerRule();

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void opensAtTheTappedPictureSavesAndSharesIt() throws Exception {
		CharacterGalleryActivity gallery = CharacterGalleryActivityTest.openGallery();
		ImageView tapped = (ImageView) ((GalleryListView) gallery.findViewById(R.id.detail_list)).getChildAt(3);
		// Kept so the zoom view can be checked to show this same bitmap instance, not a reloaded
		// one.
		Bitmap thumb = ((BitmapDrawable) tapped.getDrawable()).getBitmap();
		tapped.performClick();
		// Under Robolectric the click only records the intent; building the preview from it gives
		// the preview the extras the gallery put in.
		Intent intent = shadowOf(app).getNextStartedActivity();
		MoviePosterPreviewActivity preview = Robolectric.buildActivity(MoviePosterPreviewActivity.class, intent)
				.setup().get();

		// The third picture of 20; its thumbnail has zoomed in from where it was, and the pager shows.
		MyViewPager pager = (MyViewPager) preview.findViewById(R.id.big_image_viewpager);
		ImageView zoom = (ImageView) preview.findViewById(R.id.big_image_img);
		// Child 3 of the gallery list is expected to open pager item 2, which the tip shows as
		// 3/20.
		assertEquals(2, pager.getCurrentItem());
		assertEquals("3/20", ((TextView) preview.findViewById(R.id.preview_tip)).getText().toString());
		assertSame(thumb, ((BitmapDrawable) zoom.getDrawable()).getBitmap());
		assertEquals(View.VISIBLE, pager.getVisibility());

		// A page dropped before its picture arrives takes the picture without its screen.
		pager.setCurrentItem(4, false);
		// The fragment for adapter index 5 exists once item 4 is current; its view is held so it
		// can be checked after the pager moves back.
		View dropped = page(preview, 5).getView();
		pager.setCurrentItem(3, false);
		// Its mask going GONE shows that the picture load still finished on the held view.
		StandInServerRule.idleUntil(() -> dropped.findViewById(R.id.maskimg).getVisibility() == View.GONE);

		// Save: the full-size picture is written into the camera folder.
		File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		preview.findViewById(R.id.preview_save).performClick();
		// The save is asynchronous; the latest toast is null until one shows, hence the null check
		// first.
		StandInServerRule.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().startsWith("图片已保存至"));
		File[] saved = camera.listFiles();
		// Exactly one file means the camera folder held nothing before and the save wrote once.
		assertEquals(1, saved.length);
		assertTrue(saved[0].length() > 0);
		// as the JPEG its name says, and the file is let go
		byte[] bytes = Files.readAllBytes(saved[0].toPath());
		// 0xFF 0xD8 is the JPEG start-of-image marker.
		assertTrue(saved[0].getName().endsWith(".jpg") && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8);
		assertFalse(isOpen(saved[0]));

		// Share to the WeChat timeline: the picture goes to the WeChat app.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Installing a package with this name lets the share path find the app as present.
		shadowOf(app.getPackageManager()).installPackage(wechat);
		preview.findViewById(R.id.preview_share).performClick();
		preview.findViewById(R.id.share_timeline).performClick();
		final Intent[] sent = new Intent[1];
		// The one-slot array lets the lambda store the intent, since getNextStartedActivity
		// removes it from the queue.
		StandInServerRule.idleUntil(() -> (sent[0] = shadowOf(app).getNextStartedActivity()) != null);
		SendMessageToWX.Req req = (SendMessageToWX.Req) sent[0].getSerializableExtra(BaseReq.EXTRA);
		assertEquals("com.tencent.mm", sent[0].getPackage());
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertTrue(req.message.mediaObject instanceof WXImageObject);

		// Close: the picture zooms back and the screen finishes.
		preview.findViewById(R.id.preview_close).performClick();
		// 300 ms lets the zoom-back run before finishing is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(preview.isFinishing());
	}

	@Test
	public void aGifViewTellsOfBytesItCannotPlayAndSizesABitmap() throws Exception {
		GifMovieView view = new GifMovieView(app);
		final String[] told = new String[1];
		// Records only the last outcome; onStart is not needed here.
		view.addGifLoadingListener(new GifMovieView.IGifLoadingListener() {
			public void onSuccess() { told[0] = "success"; }
			public void onFail() { told[0] = "fail"; }
			public void onStart() {}
		});
		// a png where a gif was asked for
		view.setURL(CommonDataLoader.getInstance(app), server.url("/img/photo.png?gif"));
		StandInServerRule.idleUntil(() -> told[0] != null);
		assertEquals("fail", told[0]);

		// a 100x50 bitmap in a 400 px wide view without minHeight: 400x200, laid out anew
		int width = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
		// AT_MOST leaves the height to the view: 400 wide with a 100x50 bitmap gives 400 * 50 /
		// 100 = 200.
		int height = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST);
		view.measure(width, height);
		// Laying out first means the request flag checked below can only come from setBitmap.
		view.layout(0, 0, 400, view.getMeasuredHeight());
		view.setBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
		assertTrue(view.isLayoutRequested());
		view.measure(width, height);
		assertEquals(200, view.getMeasuredHeight());
	}

	/** Whether this process still holds file open. */
	private static boolean isOpen(File file) throws IOException {
		// toRealPath resolves links so the path compares equal to the targets that the descriptor
		// links point to.
		Path path = file.toPath().toRealPath();
		for (File fd : new File("/proc/self/fd").listFiles()) {
			// A descriptor can close between listing and reading its link; that one is skipped.
			try {
				if (Files.readSymbolicLink(fd.toPath()).equals(path)) {
					return true;
				}
			} catch (IOException e) {
				// closed meanwhile
			}
		}
		return false;
	}

	/** The pager's page at index. */
	private static ViewPagerFragmentBase page(MoviePosterPreviewActivity preview, int index) {
		ImgPreviewVPAdapter adapter = (ImgPreviewVPAdapter) ((MyViewPager) preview.findViewById(R.id.big_image_viewpager)).getAdapter();
		for (android.support.v4.app.Fragment fragment : preview.getSupportFragmentManager().getFragments()) {
			// Matches the adapter's URL at index against each fragment's mUrl instead of relying
			// on the fragment manager's order.
			if (fragment instanceof ViewPagerFragmentBase
					&& adapter.getResources().get(index).equals(((ViewPagerFragmentBase) fragment).mUrl)) {
				return (ViewPagerFragmentBase) fragment;
			}
		}
		// Thrown when no fragment for that index is currently held.
		throw new AssertionError("no page " + index);
	}
}
