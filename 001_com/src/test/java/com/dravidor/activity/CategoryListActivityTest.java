package com.dravidor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravidor.R;
import com.dravidor.StandInServerRule;
import com.telmetor.bnf.model.CategorySimple;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The "more" list of a category, paged by lastId from model.data. */
@RunWith(RobolectricTestRunner.class)
public class CategoryListActivityTest {

	@Rule
	public StandInServerRule server = new StandInServerRule();

	@Test
	public void listsPagesOneAndTwoUnderTheTitleAndHeaderPicture() throws Exception {
		// The actors of show s1: 11 entries, so page 1 holds 10 and page 2 the last one.
		CategorySimple cate = new CategorySimple();
		cate.modelCode = "actorlist";
		cate.templateType = "index";
		cate.relatedId = "s1";
		cate.subModelCode = "main";
		cate.modelName = "演员";
		Intent intent = new Intent().putExtra(CategoryListActivity.CATEGORY, cate);
		ActivityController<CategoryListActivity> controller =
				Robolectric.buildActivity(CategoryListActivity.class, intent).setup();
		CategoryListActivity activity = controller.get();
		final RecyclerView list = (RecyclerView) activity.findViewById(R.id.detail_list);
		ViewGroup topbar = (ViewGroup) activity.findViewById(R.id.parallax_topbar);
		final ImageView header = (ImageView) activity.findViewById(R.id.detail_header_real);

		// Page 1: the blank head row plus 10 rows, and the modelHead picture in the header.
		StandInServerRule.idleUntil(() -> list.getAdapter() != null && header.getDrawable() != null);
		assertEquals(11, list.getAdapter().getItemCount());
		assertEquals("演员", ((TextView) topbar.getChildAt(1)).getText().toString());
		assertNotNull(((BitmapDrawable) header.getDrawable()).getBitmap());

		// Rows are the plug-in's list items: none installed here, so they stay empty.
		// A drag that ends with the last row in sight loads page 2 (lastId = the 10th entry).
		drag(list);
		StandInServerRule.idleUntil(() -> list.getAdapter().getItemCount() == 12);

		// The last page came without a lastid: no further request.
		drag(list);
		Thread.sleep(300);
		StandInServerRule.idleUntil(() -> true);
		assertEquals(12, list.getAdapter().getItemCount());

		// The top bar's back button closes the screen.
		topbar.getChildAt(0).performClick();
		assertTrue(activity.isFinishing());
	}

	/** A finger drag up the list and release. */
	private static void drag(RecyclerView list) {
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		float y = list.getHeight() * 3 / 4f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - 200, 0));
	}
}
