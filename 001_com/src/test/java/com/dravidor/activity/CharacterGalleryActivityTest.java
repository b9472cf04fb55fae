package com.dravidor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravidor.R;
import com.dravidor.StandInServerRule;
import com.dravidor.views.preview.GalleryListView;
import com.dravidor.views.preview.MoviePosterPreviewActivity;
import com.telmetor.bnf.model.CategorySimple;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The stage-photo gallery, 20 pictures a page from model.data. */
@RunWith(RobolectricTestRunner.class)
public class CharacterGalleryActivityTest {

	@Rule
	public StandInServerRule server = new StandInServerRule();

	/** The gallery of show s1's stage photos (25 pictures), as onClickToGallery opens it. */
	public static CharacterGalleryActivity openGallery() throws Exception {
		CategorySimple cate = new CategorySimple();
		cate.modelCode = "stagephoto";
		cate.templateType = "index";
		cate.relatedId = "s1";
		cate.subModelCode = "main";
		cate.modelName = "剧照";
		CharacterGalleryActivity activity = Robolectric.buildActivity(CharacterGalleryActivity.class,
				new Intent().putExtra(CharacterGalleryActivity.GALLERY, cate)).setup().get();
		final GalleryListView gallery = (GalleryListView) activity.findViewById(R.id.detail_list);
		// Child 0 is the header spacer; page 1's first picture shows once loaded.
		StandInServerRule.idleUntil(() -> gallery.getChildCount() > 1 && shown((ImageView) gallery.getChildAt(1)));
		return activity;
	}

	/** The server's picture (96 px), not the 32 px placeholder. */
	static boolean shown(ImageView view) {
		Drawable d = view.getDrawable();
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 96;
	}

	@Test
	public void showsThePicturesAndLoadsTheNextPageAtTheEnd() throws Exception {
		CharacterGalleryActivity activity = openGallery();
		final GalleryListView gallery = (GalleryListView) activity.findViewById(R.id.detail_list);
		assertEquals(21, gallery.getChildCount());
		ViewGroup topbar = (ViewGroup) activity.findViewById(R.id.parallax_topbar);
		assertEquals("剧照", ((TextView) topbar.getChildAt(1)).getText().toString());

		// Scrolled to the end: page 2 (the last 5) follows, and its pictures show as they come in.
		drag(gallery, 3000);
		StandInServerRule.idleUntil(() -> gallery.getChildCount() == 26);
		drag(gallery, 3000);
		StandInServerRule.idleUntil(() -> shown((ImageView) gallery.getChildAt(25)));

		// A tap on a picture opens the preview at that picture, with all 25.
		gallery.getChildAt(25).performClick();
		Intent preview = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MoviePosterPreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(24, preview.getIntExtra("intent_index_origin", -1));
		assertEquals(25, ((List<?>) preview.getSerializableExtra("intent_picture_list")).size());
	}

	/** A finger drag up the grid by distance px, then release. */
	static void drag(GalleryListView gallery, int distance) {
		long t = SystemClock.uptimeMillis();
		float x = gallery.getWidth() / 2f;
		float y = gallery.getHeight() - 10;
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 30; i++) {
			gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y - i * distance / 30f, 0));
		}
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, x, y - distance, 0));
	}
}
