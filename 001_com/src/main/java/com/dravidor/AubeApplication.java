/*
 * Application class whose startup work runs only in the app's main process; other processes of the
 * same package skip it. In that process, onCreate sets up the disk cache, fills the device and
 * version fields in Constant, restores the saved user, and applies a debug-only API route
 * override. It then registers for push through MiPush when the phone model check says so, and
 * through JPush otherwise. A single static AubePushHandler is created for push code to post to: it
 * either opens PluginMainActivity or announces a successful registration.
 */
package com.dravidor;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.dravidor.activity.PluginMainActivity;
import com.dravidor.net.OpenApi;
import com.dravidor.push.PushPhoneModel;
import com.dravidor.push.PushSetting;
import com.dravidor.share.ShareUtil;
import com.telmetor.bnf.BaseApplication;
import com.telmetor.bnf.utils.AppUtil;
import com.telmetor.bnf.utils.Constant;
import com.telmetor.bnf.utils.SharedPrefUtil;
import com.telmetor.bnf.utils.StorageUtil;
import com.telmetor.bnf.utils.StringUtils;
import com.telmetor.bnf.utils.UserUtil;
import com.umeng.analytics.MobclickAgent;

import unnamed.LogCallback;
import unnamed.LogHelper;

public class AubeApplication extends BaseApplication {
	protected final static String TAG = "AubeApplication";

	public static Context appContext;
	private static AubePushHandler mHandler = null;

	public static long RECEIVED_DATA_SIZE = 0;
	public static long SENDED_DATA_SIZE = 0;
	public static long receivedDataSize = 0;

	/**
	 * Filled by registMiPush(String, String) whether or not push is on, so BaseActivity.tooglePush
	 * can later register again with the same id and key.
	 */
	private String MI_PUSH_ID = "";
	private String MI_PUSH_KEY = "";

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
		String pkgName = this.getApplicationInfo().packageName;
		// Application.onCreate runs in every process of the app. If getCurProcessName finds no
		// match it returns null, the comparison is false, and setup is skipped.
		boolean isMainProcess = pkgName.equals(getCurProcessName(getApplicationContext()));
		if (isMainProcess) {
			StorageUtil.initDiskCacheDir(this);
			initAppArgs();
			UserUtil.restoreIntance(appContext);
			MobclickAgent.setDebugMode(false);

			// Debug builds only: a non-blank route saved under API_PATH replaces the router, so a
			// test server can be chosen without a rebuild.
			if (Constant.DEBUG) {
				String path = SharedPrefUtil.getInstance(appContext).getString("API_PATH");
				if(StringUtils.isNotBlank(path)) OpenApi.setRouter(path);
			}

			ShareUtil.initContext(this);

			if (PushPhoneModel.getInstance(this).isXiaomi()) {
				registMiPush();
			} else {
				setupJPush();
			}

			// The static field survives repeated onCreate calls in the process; created here on
			// the main thread, the handler uses the main looper.
			if (mHandler == null) {
				mHandler = new AubePushHandler(getApplicationContext());
			}
		}
	}

	/**
	 * Finds the current process name by matching this process id against the running app
	 * processes; returns null when none matches.
	 */
	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}

	/**
	 * Message contract: what == 1 carries a Bundle of extras for PluginMainActivity. Any other
	 * what carries a registration id String, and a non-empty id sends the PUSH_REGIST_SUCCESS
	 * broadcast.
	 */
	public class AubePushHandler extends Handler {

		private Context context;

		public AubePushHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Bundle bundle = (Bundle) msg.obj;
				startActivity(context, bundle);
			} else {
				String regId = (String) msg.obj;
				if (!TextUtils.isEmpty(regId)) {
					context.sendBroadcast(new Intent("PUSH_REGIST_SUCCESS"));
				}
			}
		}
	}

	private void initAppArgs() {
		// One try block covers every assignment, so an exception (for example from getPackageInfo)
		// leaves APP_VERSION and APP_IMEI unset.
		try {
			Constant.APP_MOBILETYPE = android.os.Build.MODEL;
			Constant.APP_DEVICEID = AppUtil.getDeviceId(this);
			Constant.APP_SOURCE = AppUtil.getMetaData(this);
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			Constant.APP_VERSION = pinfo.versionName;
			Constant.APP_IMEI = AppUtil.getIMEI(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void registMiPush() {
		registMiPush(MI_PUSH_ID, MI_PUSH_KEY);
	}

	public void registMiPush(String miPushId, String miPushKey) {
		MI_PUSH_ID = miPushId;
		MI_PUSH_KEY = miPushKey;
		// Registration happens only while the user's push setting is on. The log callback below is
		// installed either way.
		if (PushSetting.isPushOn(this)) {
			PushSetting.registMiPush(this, miPushId, miPushKey);
		}
		LogHelper.setLogCallback(this, new LogCallback() {
			public void setTag(String tag) {
			}

			@Override
			public void log(String content, Throwable t) {
				Log.d(TAG, content, t);
			}

			@Override
			public void log(String content) {
				Log.d(TAG, content);
			}
		});
	}

	public void setupJPush() {
		setupJPush(this);
	}

	/**
	 * JPush is always initialised; the saved setting then decides between resuming and stopping,
	 * so a user's earlier opt-out holds after a restart.
	 */
	public void setupJPush(Context context) {
		// init jpush
		if (Constant.DEBUG) {
			JPushInterface.setDebugMode(true);
		} else {
			JPushInterface.setDebugMode(false);
		}

		JPushInterface.init(context); // 初始化 JPush
		if (PushSetting.isPushOn(context)) {
			JPushInterface.resumePush(context);
		} else {
			JPushInterface.stopPush(context);
		}
	}

	public String getMiPushId() {
		return MI_PUSH_ID;
	}

	public String getMiPushKey() {
		return MI_PUSH_KEY;
	}

	public static AubePushHandler getHandler() {
		return mHandler;
	}

	public void startActivity(Context context, Bundle bundle) {
		Intent intent = new Intent(context, PluginMainActivity.class).putExtras(bundle);
		// NEW_TASK is needed because the caller may pass a non-activity context such as the
		// application. SINGLE_TOP reuses an instance already on top.
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}

	@Override
	public int getDefaultRes() {
		return R.drawable.bk_default;
	};
}
