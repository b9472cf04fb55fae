/*
 * Base FragmentActivity that reports Umeng page and session events from onResume and onPause,
 * keyed by the concrete class name. It wires Weibo SSO: onCreate builds the handler,
 * onActivityResult forwards results to it, and onNewIntent forwards Weibo responses. It also owns
 * a lazily made login overlay and a back-key chain: the overlay is offered the key first, then
 * each registered CanCloseLayout, and the first to consume it stops default handling.
 */
package com.dravidor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravidor.share.WeiboConstants;
import com.dravidor.share.WeiboUtil;
import com.dravidor.utils.ForceLoginHelper;
import com.telmetor.bnf.CanCloseLayout;
import com.telmetor.bnf.model.WXLoginModel;
import com.telmetor.bnf.utils.StringUtils;
import com.telmetor.bnf.utils.UserUtil;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BaseFragmentActivity extends FragmentActivity{

	private SsoHandler mSsoHandler;
	protected final String TAG = getClass().getSimpleName();
	private AuthInfo mAuthInfo;
	private ForceLoginHelper mLoginHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SsoHandler is made here, so weiboLogin and onActivityResult depend on onCreate
		// having run.
		mAuthInfo = new AuthInfo(this, WeiboConstants.APP_KEY, "http://m.video-host.example", "email");
		mSsoHandler = new SsoHandler(this, mAuthInfo);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);// umeng统计
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);// umeng统计
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		WeiboUtil.getInstance(this).handleWeiboResponse(intent);
	}

	/**
	 * A blank label records the event without a label.
	 */
	public void reportUmengEvent(String eventId, String label) {
		if (StringUtils.isNotBlank(label)) {
			MobclickAgent.onEvent(this, eventId, label);
		} else {
			MobclickAgent.onEvent(this, eventId);
		}
	}

	public void reportUmengEvent(String eventId) {
		MobclickAgent.onEvent(this, eventId);
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

	public void weiboLogin() {
		WeiboUtil.getInstance(this).authorize(this, mSsoHandler, new Response.Listener<WXLoginModel>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onResponse(WXLoginModel t) {
				// Only a non-null successful response is saved and broadcast as LOGIN_SUCCESS;
				// errors and failed responses are ignored.
				if(t!=null && t.success()){
					UserUtil.saveInstance(BaseFragmentActivity.this, t.data);
					sendBroadcast(new Intent("LOGIN_SUCCESS"));
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
	}

	public View getBaseRootView() {
		return null;
	}

    public void showLoginLayout(){
		if(getBaseRootView()!=null){
	    	// The helper is built once, bound to the root view returned on the first call, and
	    	// reused afterwards.
	    	if(mLoginHelper ==null) mLoginHelper = new ForceLoginHelper(this, getBaseRootView());
	    	mLoginHelper.showLoginLayout();
		}
    }

    public boolean dismissLoginHelper(){
		if(mLoginHelper!=null){
			return mLoginHelper.dismissLayout();
		}
		return false;
	}

	/**
	 * Joins labels with commas and no trailing comma, e.g. ("a","b","c") gives "a,b,c". A null or
	 * empty array gives "", and a null element appears as "null".
	 */
	public static String appendLabels(String... labels){
		String output = "";
		if(labels!=null && labels.length!=0){
			StringBuffer sbf = new StringBuffer();
			for(int i=0;i<labels.length;i++){
				sbf.append(labels[i]);
				if(i!=labels.length-1)sbf.append(",");
			}
			output = new String(sbf);
		}
		return output;
	}

	private List<CanCloseLayout> mCanCloseLayoutGroup;

	/**
	 * Null layouts are ignored; the list is created on first use and accepts duplicates.
	 */
	public void registToGroup(CanCloseLayout layout){
		if(layout!=null){
			if(mCanCloseLayoutGroup==null) {
				mCanCloseLayoutGroup = new ArrayList<CanCloseLayout>();
			}
			mCanCloseLayoutGroup.add(layout);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// A consumed back press returns true, which skips the default handling that would finish
		// the activity.
		if(keyCodeBackPressed(keyCode, event)){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only KEYCODE_BACK is handled. Every other key returns false and reaches super.onKeyDown.
	 */
	public boolean keyCodeBackPressed(int keyCode, KeyEvent event){
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if(dismissLoginHelper()){
					return true;
				}
				if(mCanCloseLayoutGroup!=null){
					for(CanCloseLayout layout:mCanCloseLayoutGroup){
						if(layout.onKeyDownEvent(keyCode, event)) {
							return true;
						}
					}
				}
				break;
		}
		return false;
	}

}
