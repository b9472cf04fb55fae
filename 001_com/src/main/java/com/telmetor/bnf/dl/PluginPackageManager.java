/*
 * Lazily created singleton mapping module codes to loaded plugin packages, and holding the current
 * theme. The map only exists after the first putModule, so the lookups treat a missing map as
 * empty. Loading a plugin layout takes two reflective steps. First a DLClassInflate named by type
 * is built, and it supplies either its widget or its list-item class name. Then that class is
 * built as a DLLayout with the package injected.
 */
package com.telmetor.bnf.dl;

import android.content.Context;

import com.telmetor.bnf.model.ThemeModel;
import com.telmetor.bnf.utils.StringUtils;
import com.ryg.dynamicload.internal.DLPluginPackage;

import java.util.HashMap;

/**
 * 插件(.apk)的管理类。
 * mModulePkgMaps 保存着模块号和DLPluginPackage之间的对应关系
 */
public class PluginPackageManager {
	
	private static PluginPackageManager mInstance;
	private HashMap<String, DLPluginPackage> mModulePkgMaps;
	private ThemeModel mTheme;
	
	private PluginPackageManager() {}

	/**
	 * Synchronized so concurrent first calls create only one instance; the map itself is not
	 * synchronized.
	 */
	public static synchronized PluginPackageManager getInstance() {
		if (mInstance == null) {
			mInstance = new PluginPackageManager();
		}
		return mInstance;
	}

	public boolean hasModule(String moduleCode) {
		// Before any putModule this returns false.
		return (mModulePkgMaps == null) ? false : mModulePkgMaps
				.containsKey(moduleCode);
	}
	
	public DLPluginPackage getModule(String moduleCode) {
		// Returns null both for an unknown code and before any module is stored.
		return (mModulePkgMaps != null) ? mModulePkgMaps.get(moduleCode) : null;
	}

	public void putModule(String moduleCode, DLPluginPackage pluginPackage) {
		if (mModulePkgMaps == null) {
			mModulePkgMaps = new HashMap<String, DLPluginPackage>();
		}
		// A second put with the same code replaces the earlier package.
		mModulePkgMaps.put(moduleCode, pluginPackage);
	}

	/**
	 * 根据模块号和type(ListWidget)加载视图
	 * @param context
	 * @param moduleCode
	 * @param type
	 * @param isWidget true ： 加载ListWidget视图
	 * 			       false :加载ListItem视图
	 */
	public DLLayout inflatePluginLayout(Context context,String moduleCode,
			String type, boolean isWidget) {
		DLLayout dlLayout = null;
		try {
			// A blank module code or type returns null without touching the class loader.
			if (StringUtils.isBlank(moduleCode) || StringUtils.isBlank(type)){
				return dlLayout;
			}
			
			// An unknown code gives a null package; loadTargetClass then fails, catches it, and
			// returns null, so the result is null.
			DLPluginPackage pluginPackage = getModule(moduleCode);
			DLClassInflate dlClassInflate = DynamicLoaderHelper.loadTargetClass(context, pluginPackage, type);
			if (null != dlClassInflate) {
				// For example, isWidget true uses getWidgetClass's name, and false uses
				// getListItemClass's name.
				String inflateClass = isWidget ? dlClassInflate.getWidgetClass() : dlClassInflate.getListItemClass() ;
				dlLayout = DynamicLoaderHelper.loadTargetLayout(context,pluginPackage, inflateClass);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dlLayout;
	}

	/**
	 * 根据插件和type(ListWidget) 加载视图
	 * @param context
	 * @param pluginPackage
	 * @param type
	 * @param isWidget true ： 加载ListWidget视图
	 * 			       false :加载ListItem视图
	 */
	public DLLayout inflatePluginLayout(Context context,
			DLPluginPackage pluginPackage, String type, boolean isWidget) {
		DLLayout dlLayout = null;
		try {
			// Unlike the module-code overload, this one does not check type for blankness first.
			DLClassInflate dlClassInflate = DynamicLoaderHelper.loadTargetClass(context, pluginPackage, type);
			if (null != dlClassInflate) {
				String inflateClass = isWidget ? dlClassInflate.getWidgetClass() : dlClassInflate.getListItemClass() ;
				dlLayout = DynamicLoaderHelper.loadTargetLayout(context,pluginPackage, inflateClass);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dlLayout;
	}
	
	public ThemeModel getTheme() {
		return mTheme;
	}

	public void updateTheme(ThemeModel newTheme) {
		// The theme is replaced wholesale; getTheme returns null until the first update.
		this.mTheme = newTheme;
	}
	
}
