// Stand-in for the WeChat SDK (libammsdk): creates the line to the WeChat app. Nothing here signs in or
// shares by itself: a request goes to the WeChat app (package com.tencent.mm) in an Intent, and only what
// that app sends back in an Intent (BaseResp.EXTRA) reaches the app's handler.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.io.Serializable;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context.getApplicationContext(), appId);
	}

	private static class WXApi implements IWXAPI {
		private static final String WECHAT_PACKAGE = "com.tencent.mm";
		private static final String ACTION_REQUEST = "com.tencent.mm.sdk.REQUEST";
		private final Context mContext;
		private String mAppId;

		WXApi(Context context, String appId) {
			mContext = context;
			mAppId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			mAppId = appId;
			return isWXAppInstalled();
		}

		@Override
		public boolean isWXAppInstalled() {
			try {
				mContext.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!isWXAppInstalled()) {
				return false;
			}
			Intent intent = new Intent(ACTION_REQUEST).setPackage(WECHAT_PACKAGE)
					.putExtra("appId", mAppId).putExtra(BaseReq.EXTRA, req)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				mContext.startActivity(intent);
				return true;
			} catch (ActivityNotFoundException e) {
				Log.w("WXAPI", "the WeChat app takes no request", e);
				return false;
			}
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Serializable resp = intent.getSerializableExtra(BaseResp.EXTRA);
			if (resp instanceof BaseResp) {
				handler.onResp((BaseResp) resp);
				return true;
			}
			return false;
		}
	}
}
