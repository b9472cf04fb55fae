// Stand-in for DynamicLoadApk's DLPluginPackage: one loaded plug-in package, its class loader and its
// own compiled resources.
package com.ryg.dynamicload.internal;

import android.content.res.AssetManager;
import android.content.res.Resources;

public class DLPluginPackage {

	public String packageName;
	public ClassLoader classLoader;
	public AssetManager assetManager;
	public Resources resources;

	public DLPluginPackage(String packageName, ClassLoader classLoader, AssetManager assetManager,
			Resources resources) {
		this.packageName = packageName;
		this.classLoader = classLoader;
		this.assetManager = assetManager;
		this.resources = resources;
	}
}
