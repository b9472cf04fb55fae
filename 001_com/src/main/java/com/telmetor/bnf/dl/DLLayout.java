/*
 * FrameLayout base for plugin-provided views. injectPluginPackage stores the plugin package and
 * then runs the subclass's initViews. Because getResources is overridden, any resource lookup in
 * initViews or later resolves against the plugin. The update, setTheme and attachViews hooks are
 * empty by default, and onBackPressed declines by default. Subclasses must supply initViews,
 * fillData and the IPositionListener methods.
 */
package com.telmetor.bnf.dl;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telmetor.bnf.OnHostClickListener;
import com.ryg.dynamicload.internal.DLPluginPackage;

public abstract class DLLayout extends FrameLayout implements IPositionListener{

	protected Context context;
	private DLPluginPackage mPluginPackage;
	protected OnHostClickListener mHostClickListener;
	
	public DLLayout(Context context) {
        // Both shorter constructors chain to the three-argument one, so the context field is
        // always set.
        this(context, null);
    }

    public DLLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DLLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

	public void injectPluginPackage(DLPluginPackage pluginPackage){
		this.mPluginPackage = pluginPackage;
		// initViews runs after the package is stored, so it already sees plugin resources;
		// injecting again runs initViews again.
		this.initViews();
	}
	
	@Override
	public Resources getResources(){
		// Returns the host resources until a package is injected.
		return (mPluginPackage == null) ? super.getResources() : mPluginPackage.resources;
	}
	
	public void attachViews(View... views){
		
	}
	
	public void update(){
		
	}
	
	public void update(Object data){
		
	}
	
	public void setTheme(int colorTheme){
		
	}
	
	public void setOnHostClickListener(OnHostClickListener clickListener){
		this.mHostClickListener = clickListener;
	}
	
	public DLPluginPackage getDLPluginPackage(){
		return this.mPluginPackage;
	}
	
	public abstract void initViews();
	
	public abstract void fillData(Object data);
	
	/**
	 * Returning false tells the caller the back press was not consumed; subclasses override to
	 * claim it.
	 */
	public boolean onBackPressed(){
		return false;
	}
	
	public View inflate(LayoutInflater inflater ,int resId, ViewGroup root, boolean attachToRoot){
		// Layouts are parsed through the overridden getResources, so ids resolve in the plugin
		// package.
		XmlResourceParser parser = getResources().getLayout(resId);
		try{
			return inflater.inflate(parser, root, attachToRoot);
		}finally{
			// Closed in finally so the parser is released even if inflation throws.
			parser.close();
		}
	}
	
}
