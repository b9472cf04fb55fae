/*
 * Plain View base for plugin-drawn widgets, following the same pattern as DLLayout but without the
 * data or inflate hooks. Injecting a plugin package stores it and immediately calls the subclass's
 * initViews. From then on the overridden getResources returns the plugin's resources.
 */
package com.telmetor.bnf.dl;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import com.telmetor.bnf.OnHostClickListener;
import com.ryg.dynamicload.internal.DLPluginPackage;

public abstract class DLView extends View{

	protected Context context;
	private DLPluginPackage mPluginPackage;
	protected OnHostClickListener mHostClickListener;
	
	public DLView(Context context) {
        // Shorter constructors chain here so the context field is always set.
        this(context, null);
    }

    public DLView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DLView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

	public void injectPluginPackage(DLPluginPackage pluginPackage){
		this.mPluginPackage = pluginPackage;
		// Runs after the package is stored, so initViews already reads plugin resources.
		this.initViews();
	}
	
	@Override
	public Resources getResources(){
		// Until injection, the host resources are returned.
		return (mPluginPackage == null) ? super.getResources() : mPluginPackage.resources;
	}
	
	public void setOnHostClickListener(OnHostClickListener clickListener){
		this.mHostClickListener = clickListener;
	}
	
	public DLPluginPackage getDLPluginPackage(){
		return this.mPluginPackage;
	}
	
	public abstract void initViews();
	
}
