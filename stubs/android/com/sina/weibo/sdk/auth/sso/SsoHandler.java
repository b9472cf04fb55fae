// Stand-in for the Sina Weibo SDK: signing in through the installed Weibo app. It never signs in by
// itself: authorize asks the Weibo app (package com.sina.weibo) for a token with startActivityForResult,
// and authorizeCallBack hands the token that app sent back in the result Intent to the listener.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

public class SsoHandler {
	/** The request code of the Weibo app's sign-in activity. */
	public static final int REQUEST_CODE_SSO_AUTH = 0x7a11;
	private static final String ACTION_SSO = "com.sina.weibo.sdk.action.SSO";

	private final Activity mActivity;
	private final AuthInfo mAuthInfo;
	private WeiboAuthListener mListener;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		mActivity = activity;
		mAuthInfo = authInfo;
	}

	public void authorize(WeiboAuthListener listener) {
		mListener = listener;
		Intent intent = new Intent(ACTION_SSO).setPackage(Utility.WEIBO_PACKAGE)
				.putExtra("appKey", mAuthInfo.getAppKey())
				.putExtra("redirectUri", mAuthInfo.getRedirectUrl())
				.putExtra("scope", mAuthInfo.getScope());
		if (!Utility.isWeiboAppInstalled(mActivity)) {
			listener.onWeiboException(new WeiboException("the Weibo app is not installed"));
			return;
		}
		try {
			mActivity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
		} catch (ActivityNotFoundException e) {
			listener.onWeiboException(new WeiboException("the Weibo app takes no sign-in request"));
		}
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_SSO_AUTH || mListener == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null) {
			mListener.onComplete(data.getExtras());
		} else {
			mListener.onCancel();
		}
	}
}
