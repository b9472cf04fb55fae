/*
 * FrameLayout base for video views whose resources may come from a plugin package.
 * injectPluginPackage stores the package and then calls the subclass's initViews, so views are
 * built after getResources has switched to the plugin's resources. inflate reads layouts through
 * that same getResources. Subclasses also get the host click listener and the constructing
 * context.
 */
package com.telmetor.bnf.dl.video;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telmetor.bnf.OnHostClickListener;
import com.telmetor.bnf.dl.IPositionListener;
import com.ryg.dynamicload.internal.DLPluginPackage;

public abstract class DLVideoLayout extends FrameLayout implements IPositionListener {

    protected OnHostClickListener mHostClickListener;

    protected Context context;

    private DLPluginPackage mPluginPackage;

    public DLVideoLayout(Context context) {
        this(context, null);
    }

    public DLVideoLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DLVideoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * The package is stored before initViews so that any inflation inside initViews already
     * resolves against plugin resources.
     */
    public void injectPluginPackage(DLPluginPackage pluginPackage){
        this.mPluginPackage = pluginPackage;
        initViews();
    }

    public void setTheme(int themeColor) {}

    @Override
    public Resources getResources() {
        // Falls back to the view's normal resources until a plugin package is injected.
        return mPluginPackage == null ? super.getResources() : mPluginPackage.resources;
    }

    public DLPluginPackage getDLPluginPackage() {
        return mPluginPackage;
    }

    public void setOnHostClickListener(OnHostClickListener listener) {
        this.mHostClickListener = listener;
    }

    public abstract void initViews();


    public View inflate(LayoutInflater inflater, int resource,
                        ViewGroup root, boolean attachToRoot) {
        Resources res = getResources();
        // The layout id is looked up in whatever getResources returns, so it must exist in the
        // plugin's resources once one is injected; finally closes the parser even when inflation
        // throws.
        XmlResourceParser parser = res.getLayout(resource);
        try {
            return inflater.inflate(parser, root, attachToRoot);
        } finally {
            parser.close();
        }
    }
}
