// Stand-in for the Sina Weibo SDK: creates the line to the Weibo app. Nothing here shares by itself: a
// request goes to the Weibo app (package com.sina.weibo) in an Intent, and only what that app sends back
// in an Intent (BaseResponse.EXTRA) reaches the app's handler. The supported API level is the installed
// Weibo app's version code.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.utils.LogUtil;
import com.sina.weibo.sdk.utils.Utility;

import java.io.Serializable;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new WeiboShareAPI(context.getApplicationContext(), appKey);
	}

	private static class WeiboShareAPI implements IWeiboShareAPI {
		private static final String ACTION_SHARE = "com.sina.weibo.sdk.action.SHARE";
		private final Context mContext;
		private final String mAppKey;

		WeiboShareAPI(Context context, String appKey) {
			mContext = context;
			mAppKey = appKey;
		}

		@Override
		public boolean registerApp() {
			return isWeiboAppInstalled();
		}

		@Override
		public boolean isWeiboAppInstalled() {
			return Utility.isWeiboAppInstalled(mContext);
		}

		@Override
		public boolean isWeiboAppSupportAPI() {
			return getWeiboAppSupportAPI() > 0;
		}

		@Override
		public int getWeiboAppSupportAPI() {
			try {
				return mContext.getPackageManager().getPackageInfo(Utility.WEIBO_PACKAGE, 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				return -1;
			}
		}

		@Override
		public boolean sendRequest(Activity activity, BaseRequest request) {
			Intent intent = new Intent(ACTION_SHARE).setPackage(Utility.WEIBO_PACKAGE)
					.putExtra("appKey", mAppKey).putExtra(BaseRequest.EXTRA, request);
			try {
				activity.startActivity(intent);
				return true;
			} catch (ActivityNotFoundException e) {
				LogUtil.e("WeiboShare", "the Weibo app takes no request");
				return false;
			}
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			Serializable response = intent.getSerializableExtra(BaseResponse.EXTRA);
			if (response instanceof BaseResponse) {
				handler.onResponse((BaseResponse) response);
				return true;
			}
			return false;
		}
	}
}
