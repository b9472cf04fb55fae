/*
 * Fragment that draws resources and assets from an injected plugin package instead of its own. The
 * fallback to its own applies when none has been injected. Layouts are inflated from XML parsed
 * out of those resources, so a plugin's layout ids resolve against the plugin rather than the
 * host. Call injectPlugin before inflate for plugin ids to work.
 */
package com.telmetor.bnf.dl;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telmetor.bnf.OnHostClickListener;
import com.ryg.dynamicload.internal.DLPluginPackage;

public class DLFragment extends Fragment {

	private DLPluginPackage mPluginPackage;
	protected OnHostClickListener mHostClickListener;
	
	public DLFragment() {
	}

	public void injectPlugin(DLPluginPackage pluginPackage){
		this.mPluginPackage = pluginPackage;
	}
	
	public Resources getDLResources(){
		// With no package injected this uses Fragment.getResources, which needs the fragment to be
		// attached.
		return ( mPluginPackage == null ) ? getResources() :
			 mPluginPackage.resources;
	}
	
	public AssetManager getAssertManager(){
		return ( mPluginPackage == null ) ? getResources().getAssets() :
			 mPluginPackage.assetManager;
	}
	
	public View inflate(LayoutInflater inflater ,int resId, ViewGroup root, boolean attachToRoot){
		// Parsing the layout from the plugin resources avoids the inflater looking up resId in the
		// host's own resources.
		XmlResourceParser parser = getDLResources().getLayout(resId);
		try{
			return inflater.inflate(parser, root, attachToRoot);
		}finally{
			// The parser is closed in finally so it is released even when inflation throws.
			parser.close();
		}
	}
	
	public DLPluginPackage getDLPluginPackage(){
		return mPluginPackage;
	}
	
	public void setOnHostClickListener(OnHostClickListener clickListener){
		this.mHostClickListener = clickListener;
	}
	
}
