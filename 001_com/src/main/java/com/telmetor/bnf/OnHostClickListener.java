/*
 * Contract that the host implements for plugin code, which holds it as mHostClickListener in
 * DLFragment, DLLayout and DLView. Through it, plugin views ask the host to open screens, check or
 * start login, run HTTP requests, and report events. They also use it to toggle push, show sharing
 * UI, preview pictures and get the host root view.
 */
package com.telmetor.bnf;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.telmetor.bnf.model.CategorySimple;
import com.telmetor.bnf.model.ChannelDetail;
import com.telmetor.bnf.model.Picture;
import com.telmetor.bnf.share.ShareModule;
import com.ryg.dynamicload.internal.DLIntent;

import java.util.HashMap;
import java.util.List;

public interface OnHostClickListener {

	/**
	 * Each of these string constants has its own name as its value.
	 */
	public static final String ITEM_CHANNEL = "ITEM_CHANNEL";
	public static final String ITEM_CLAZZ = "ITEM_CLAZZ";
	public static final String ITEM_TYPE = "ITEM_TYPE";
	
	/* 开启宿主的插件Activity */
	void openPluginActivity(DLIntent dlIntent);
	
	/* 通过频道打开详情的插件Activity */
	void onClickToList(CategorySimple channel);
	
	/* 通过频道打开图集的插件Activity */
	void onClickToGallery(CategorySimple channel);
	
	/* 打开角色 */
	void onClickToCharacter(com.telmetor.bnf.model.Character info);
	
	/* 打开视频 */
	void onClickToVideo(ChannelDetail channel);
	
	boolean isUserLogin();
	
	void doUserLogin();
	
	/**
	 * The caller supplies the request parameters, the target URL, a class object and a Volley
	 * listener, and receives results through the listener.
	 */
	void exeHttpRequest(HashMap<String, String> params,final Class clazz, String url , Response.Listener listener);
	
	/**
	 * The host is handed a CanCloseLayout, whose onKeyDownEvent it can then call with key events.
	 */
	void registToReceiveKeyBackGroup(CanCloseLayout layout);
	
	void reportUmengEvent(String id , String key);
	
	boolean isWxInstalled();
	
	boolean isPushOn();
	void tooglePush();
	void endGuide();
	
	/**
	 * The boolean decides whether a share action is offered while showing the given title and URL.
	 */
	void onClickToWap(String title, String url ,boolean showShareOnAction);

	/**
	 * The chosen option comes back as an int through OnShareChannelSelected.onSelected.
	 */
	void showShareLayout(OnShareChannelSelected callback);
    
    View getRootView();
    
    /* 图片预览 isCached:是否有缓存 */
    void onCLickToPreview(ImageView v , List<Picture> imgData , int position , boolean isCached);
    
    /* 分享微博 */
    void shareWeiboVideo(String content , String url , Bitmap bitmap);
    
    /* 分享微博 */
    void shareWeiboImg(String content , String url);
    
    void doShare(ShareModule share);
}
