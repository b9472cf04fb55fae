// Stand-in for the Sina Weibo SDK: the access token the Weibo app hands back after signing in.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	/** The keys of the Bundle the Weibo app sends back; expires_in is in seconds. */
	public static final String KEY_UID = "uid";
	public static final String KEY_ACCESS_TOKEN = "access_token";
	public static final String KEY_EXPIRES_IN = "expires_in";

	private String mUid = "";
	private String mToken = "";
	private long mExpiresTime;

	/** An empty, invalid token when the Bundle holds none. */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		if (values != null) {
			token.setUid(values.getString(KEY_UID, ""));
			token.setToken(values.getString(KEY_ACCESS_TOKEN, ""));
			String expiresIn = values.getString(KEY_EXPIRES_IN);
			if (!TextUtils.isEmpty(expiresIn)) {
				token.setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
			}
		}
		return token;
	}

	/** Valid while it has a token and has not expired. */
	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mToken) && System.currentTimeMillis() < mExpiresTime;
	}

	public String getUid() {
		return mUid;
	}

	public void setUid(String uid) {
		mUid = uid;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		mExpiresTime = expiresTime;
	}
}
