package com.dravidor;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The aapt-built resource package answers the ids of the committed R.java. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcePackageTest {

	@Test
	public void pinnedIdsResolveToTheirResources() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("取消", context.getString(R.string.cancel));
		assertEquals("cancel", context.getResources().getResourceEntryName(R.string.cancel));
		assertEquals("AlertDialog", context.getResources().getResourceEntryName(R.style.AlertDialog));
	}
}
