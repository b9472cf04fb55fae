// Stand-in for DynamicLoadApk's DLPluginManager (a working replacement). A plug-in package here is the
// zip that aapt writes (AndroidManifest.xml, resources.arsc, res/) with the plug-in's JVM classes
// added at their paths, so the file itself is the class path of its loader.
package com.ryg.dynamicload.internal;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;

public class DLPluginManager {

	public static final String EXTRA_PACKAGE = "extra.package";
	public static final String EXTRA_CLASS = "extra.class";

	private static DLPluginManager sInstance;
	private final Context mContext;
	private final HashMap<String, DLPluginPackage> mPackages = new HashMap<String, DLPluginPackage>();

	private DLPluginManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized DLPluginManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DLPluginManager(context);
		}
		return sInstance;
	}

	/**
	 * Loads the package file: its classes through a loader whose parent is the host's, so the host
	 * types it uses are the host's own; its resources through an AssetManager on the file. Returns
	 * null when the file cannot be loaded. A later load of the same package replaces the earlier.
	 */
	public synchronized DLPluginPackage loadApk(String apkPath) {
		try {
			AssetManager assetManager = new AssetManager();
			if (assetManager.addAssetPath(apkPath) == 0) {
				return null;
			}
			Resources host = mContext.getResources();
			Resources resources = new Resources(assetManager, host.getDisplayMetrics(), host.getConfiguration());
			ClassLoader classLoader = new URLClassLoader(new URL[] { new File(apkPath).toURI().toURL() },
					mContext.getClassLoader());
			DLPluginPackage pluginPackage = new DLPluginPackage(readPackageName(assetManager), classLoader,
					assetManager, resources);
			mPackages.put(pluginPackage.packageName, pluginPackage);
			return pluginPackage;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String readPackageName(AssetManager assetManager) throws Exception {
		XmlResourceParser parser = assetManager.openXmlResourceParser("AndroidManifest.xml");
		try {
			while (parser.next() != XmlPullParser.START_TAG) {
			}
			return parser.getAttributeValue(null, "package");
		} finally {
			parser.close();
		}
	}

	public synchronized DLPluginPackage getPackage(String packageName) {
		return mPackages.get(packageName);
	}

	/**
	 * Starts the proxy activity, which shows the intent's plug-in class from its loaded package.
	 */
	public void startPluginActivity(Context context, DLIntent dlIntent, Class<? extends Activity> proxy) {
		dlIntent.setClass(context, proxy);
		dlIntent.putExtra(EXTRA_PACKAGE, dlIntent.getPluginPackage());
		dlIntent.putExtra(EXTRA_CLASS, dlIntent.getPluginClass());
		if (!(context instanceof Activity)) {
			dlIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(dlIntent);
	}
}
