/*
 * Starts the WeChat SDK authorization request and posts an authorization code to the app server
 * for login. The two static methods share only Constant.APP_ID and are called independently.
 */
package com.dravidor.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.Response;
import com.dravidor.net.GewaraJSONRequest;
import com.telmetor.bnf.model.WXLoginModel;
import com.telmetor.bnf.net.CommonDataLoader;
import com.telmetor.bnf.utils.Constant;
import com.telmetor.bnf.utils.Utils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class WxUtil {
	/**
	 * 微信登录请求
	 * @param context
	 */
	public static void wxLoginRequest(Context context) {
		try {
			// If the com.tencent.mm package is present but disabled, a toast is shown and no
			// request is made. If it is absent, the lookup throws, the exception is printed, and
			// the isWXAppInstalled check below decides.
			PackageInfo info = context.getPackageManager().getPackageInfo(
					"com.tencent.mm", 0);
			if (!info.applicationInfo.enabled) {
				Utils.showToast(context, "您未安装最新版微信！");
				return;
			}
		} catch (PackageManager.NameNotFoundException e) {
			
			e.printStackTrace();
		}
		// Asks for the snsapi_userinfo scope with the fixed state "none". The API object is
		// registered with APP_ID before sendReq is called.
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "none";
		req.openId = Constant.APP_ID;
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		IWXAPI api = WXAPIFactory
				.createWXAPI(context, Constant.APP_ID, false);
		api.registerApp(Constant.APP_ID);
		if (api.isWXAppInstalled()) {
			api.sendReq(req);
		} else {
			Utils.showToast(context, "您未安装最新版微信！");
		}
	}
	
	/**
	 *微信登陆
	 * @param context
	 * @param code
	 * @param listener
	 */
	public static void doWechatLogin(final Context context,String code,Response.Listener<WXLoginModel> listener) {

	
		// Sends the code unchanged with the login method name, and the caller's listener receives
		// the parsed WXLoginModel.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("code", code);
		params.put("method", "com.dravidor.ucenter.weixin.login");
		GewaraJSONRequest<WXLoginModel> request = new GewaraJSONRequest<WXLoginModel>(
				WXLoginModel.class, params, listener);
		CommonDataLoader.getInstance(context).startCacheLoader("", request, true);
	}
}
