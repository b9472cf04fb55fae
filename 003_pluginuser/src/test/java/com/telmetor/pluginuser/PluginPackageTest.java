package com.telmetor.pluginuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.dynamicload.internal.DLPluginPackage;
import com.telmetor.bnf.dl.DLClassInflate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The built ucenter package loads as the host loads it (the plug-in's classes are not on the test
 * class path, only in the package file).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginPackageTest {

	@Test
	public void packageLoadsItsClassesUnderTheHostAndInflatesItsOwnLayouts() throws Exception {
		Context host = RuntimeEnvironment.getApplication();
		DLPluginPackage pkg = DLPluginManager.getInstance(host).loadApk(System.getProperty("plugin.apk"));
		assertEquals("com.telmetor.pluginuser", pkg.packageName);

		Class<?> entry = pkg.classLoader.loadClass("com.telmetor.pluginuser.UserCenterInflate");
		assertSame(pkg.classLoader, entry.getClassLoader());
		assertSame(host.getClassLoader(), pkg.classLoader.getParent());
		DLClassInflate inflate = (DLClassInflate) entry.getConstructor(Context.class).newInstance(host);
		assertEquals("com.telmetor.pluginuser.WidgetUserCenter", inflate.getWidgetClass());

		// inflated by the host, as DLLayout.inflate does, from the package's resources
		View root = LayoutInflater.from(host).inflate(pkg.resources.getLayout(R.layout.layout_usercenter), null);
		assertTrue(root.findViewById(R.id.user_layout) instanceof LinearLayout);
		assertTrue(root.findViewById(R.id.collections_list) instanceof RecyclerView);
		assertEquals(View.GONE, root.findViewById(R.id.user_collecion_layout).getVisibility());
		assertEquals("关于我们", ((TextView) root.findViewById(R.id.user_about)).getText().toString());
		assertEquals(48, pkg.resources.getDrawable(R.drawable.icon_wechat).getIntrinsicWidth());
	}
}
