/*
 * Creates plugin objects by name. Each method loads the class through the plugin package's class
 * loader, calls its public constructor taking exactly one Context, and casts the result. The three
 * view factories then inject the package, which triggers initViews. Any failure is caught,
 * printed, and turned into a null return, so callers must check for null. Such failures include a
 * missing class, no matching constructor, a failed cast, an exception in initViews, or a null
 * package.
 */
package com.telmetor.bnf.dl;

import android.content.Context;

import com.telmetor.bnf.dl.video.DLVideoLayout;
import com.ryg.dynamicload.internal.DLPluginPackage;

import java.lang.reflect.Constructor;

public class DynamicLoaderHelper {
	
	public static DLLayout loadTargetLayout(Context context, DLPluginPackage pluginPackage,String targetClass) {
		DLLayout layoutView = null ;
		try {
			Class<?> clazz = pluginPackage.classLoader.loadClass(targetClass);
			// getConstructor only finds a public constructor whose single parameter type is
			// Context.
			Constructor<?> constructor = clazz
					.getConstructor(new Class[] { Context.class });
			Object instance = constructor.newInstance(new Object[] { context });
			// A class of the wrong type throws ClassCastException here, which ends in null.
			layoutView = (DLLayout) instance;
			// Injection runs initViews, so an exception thrown there also yields null.
			layoutView.injectPluginPackage(pluginPackage);
		}catch (Exception e) {
			e.printStackTrace();
			layoutView = null;
		}
		return layoutView;
	}

	public static DLVideoLayout loadVideoLayout(Context context,
			DLPluginPackage pluginPackage, String targetClass) {
		DLVideoLayout layoutView = null ;
		try {
			Class<?> clazz = pluginPackage.classLoader.loadClass(targetClass);
			Constructor<?> constructor = clazz
					.getConstructor(new Class[] { Context.class });
			Object instance = constructor.newInstance(new Object[] { context });
			layoutView = (DLVideoLayout) instance;
			layoutView.injectPluginPackage(pluginPackage);
		}catch (Exception e) {
			e.printStackTrace();
			layoutView = null;
		}
		return layoutView;
	}
	
	
	public static DLClassInflate loadTargetClass(Context context, DLPluginPackage pluginPackage,String targetClass){
		DLClassInflate dlClassInflate = null;
		try {
			Class<?> clazz = pluginPackage.classLoader.loadClass(targetClass);
			Constructor<?> constructor = clazz
					.getConstructor(new Class[] { Context.class });
			Object instance = constructor
					.newInstance(new Object[] { context });
			// No package is injected here, because DLClassInflate has no injection hook.
			dlClassInflate = (DLClassInflate) instance;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dlClassInflate;
	}
	
	public static DLView loadTargetView(Context context, DLPluginPackage pluginPackage,String targetClass){
		DLView dlView = null;
		try {
			Class<?> clazz = pluginPackage.classLoader.loadClass(targetClass);
			Constructor<?> constructor = clazz.getConstructor(new Class[] { Context.class });
			Object instance = constructor.newInstance(new Object[] { context });
			dlView = (DLView) instance;
			// As with the layouts, injecting runs initViews and any failure falls through to null.
			dlView.injectPluginPackage(pluginPackage);
		} catch (Exception e) {
			e.printStackTrace();
			dlView = null;
		}
		return dlView;
	}
}
