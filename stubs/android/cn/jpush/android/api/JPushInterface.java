// Stand-in for the JPush SDK: it only logs and keeps whether push is stopped. The push service's
// broadcasts (a registration id, an opened notification) use the action and extra names below.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	/** The notification's own data: the app's push parameters. */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static final String TAG = "JPush";
	private static boolean sStopped;

	public static void setDebugMode(boolean debug) {
		Log.d(TAG, "debug mode " + debug);
	}

	public static void init(Context context) {
		Log.d(TAG, "init " + context.getPackageName());
	}

	public static void resumePush(Context context) {
		sStopped = false;
		Log.d(TAG, "push resumed");
	}

	public static void stopPush(Context context) {
		sStopped = true;
		Log.d(TAG, "push stopped");
	}

	public static boolean isPushStopped(Context context) {
		return sStopped;
	}
}
