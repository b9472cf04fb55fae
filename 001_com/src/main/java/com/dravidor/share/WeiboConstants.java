package com.dravidor.share;

/**
 * The app's registration with Weibo: its key, the redirect page of the sign-in and the scope asked
 * for.
 */
public class WeiboConstants {
	public static final String APP_KEY = "aube_weibo_app";
	public static final String REDIRECT_URL = "http://m.video-host.example";
	public static final String SCOPE = "email";
}
