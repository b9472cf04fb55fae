// Stand-in for DynamicLoadApk's DLProxyFragmentActivity: the host activity (declared in the host's
// manifest) that shows a plug-in's Fragment class with the plug-in package's resources.
package com.ryg.dynamicload;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.dynamicload.internal.DLPluginPackage;

public class DLProxyFragmentActivity extends FragmentActivity {

	private DLPluginPackage mPluginPackage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window and theme are already set up with the host's resources; from here on the
		// activity answers with the plug-in's, and getSuperResources() gives the host's.
		mPluginPackage = DLPluginManager.getInstance(this).getPackage(
				getIntent().getStringExtra(DLPluginManager.EXTRA_PACKAGE));
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			try {
				Fragment fragment = (Fragment) mPluginPackage.classLoader.loadClass(
						getIntent().getStringExtra(DLPluginManager.EXTRA_CLASS)).newInstance();
				fragment.setArguments(getIntent().getExtras());
				getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	public Resources getResources() {
		return mPluginPackage == null ? super.getResources() : mPluginPackage.resources;
	}

	@Override
	public AssetManager getAssets() {
		return mPluginPackage == null ? super.getAssets() : mPluginPackage.assetManager;
	}

	@Override
	public ClassLoader getClassLoader() {
		return mPluginPackage == null ? super.getClassLoader() : mPluginPackage.classLoader;
	}

	public Resources getSuperResources() {
		return super.getResources();
	}
}
